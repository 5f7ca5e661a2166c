package com.jalberix.wialon.data.repository

import com.jalberix.wialon.domain.entities.video.StreamCamera

/**
 * Stored video view settings of a unit: whether the map is shown beside the streams, and its
 * cameras with their visibility.
 */
data class UnitStreamsSettingsData(
    val isMapVisible: Boolean,
    val camerasList: List<StreamCamera>
)
