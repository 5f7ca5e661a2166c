package com.jalberix.wialon.presentation.map.base.entities

/**
 * Map camera state independent of the map engine: centre, zoom level and bearing in degrees.
 */
data class MapCameraPosition(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var zoom: Float = 0f,
    var bearing: Float = 0f
)
