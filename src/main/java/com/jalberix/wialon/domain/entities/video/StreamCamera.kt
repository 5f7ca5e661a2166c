package com.jalberix.wialon.domain.entities.video

/**
 * One camera (channel) of a unit as shown in the live view: whether it is shown, whether it is
 * enabled on the device (may be called), and whether the map is shown beside it in full screen
 * (null: follow the main map setting).
 */
data class StreamCamera(
    val id: Int,
    val name: String,
    var isVisible: Boolean = true,
    val isCallAllowed: Boolean = true,
    var isMapVisibleOnFullScreen: Boolean? = null
) {
    /** Only enabled cameras are offered for the live view. */
    val isEnabled: Boolean
        get() = isCallAllowed
}
