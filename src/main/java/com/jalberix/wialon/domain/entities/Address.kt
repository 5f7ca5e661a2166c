package com.jalberix.wialon.domain.entities

/**
 * A resolved address or geofence name; [color] is set for a geofence (its fill colour).
 */
data class Address(val name: String, val color: Int?)
