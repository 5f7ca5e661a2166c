/*
 * Live-view settings; toMutableList copies the cameras, so edits to camerasList leave the caller's
 * list unchanged.
 */
package com.jalberix.wialon.domain.entities.video

/**
 * What the live view of one unit shows: the main map and which cameras.
 */
class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    cameras: List<StreamCamera> = emptyList()
) {
    val camerasList: MutableList<StreamCamera> = cameras.toMutableList()
}
