/*
 * Mutable holder pairing x and y coordinates with a Long radius.
 */
package com.jalberix.wialon.domain.entities.geofences

data class GeoFencePoint(var x: Double, var y: Double, var radius: Long)
