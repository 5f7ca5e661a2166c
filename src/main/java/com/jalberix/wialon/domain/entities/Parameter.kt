package com.jalberix.wialon.domain.entities

/**
 * A raw parameter of a unit's last message; [time] is when it was received.
 */
data class Parameter(val name: String, val value: String, val time: Long)
