package com.jalberix.wialon.data.model

/**
 * A section of the navigation menu: its place, whether it is shown, whether the user may hide it
 * and whether the build offers it at all.
 */
data class NavigationMenuItemData(
    val id: Int,
    var position: Int,
    var isVisible: Boolean,
    val isVisibleAvailable: Boolean,
    var isAvailable: Boolean = isVisibleAvailable
)
