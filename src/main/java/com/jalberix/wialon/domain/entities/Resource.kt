package com.jalberix.wialon.domain.entities

/**
 * A resource (holder of geofences, notifications and report templates).
 */
data class Resource(val id: Long)
