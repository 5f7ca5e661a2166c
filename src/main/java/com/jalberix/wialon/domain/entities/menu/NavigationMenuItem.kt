package com.jalberix.wialon.domain.entities.menu

/**
 * One entry of the navigation menu: its [position], whether it is shown, whether the user may hide
 * it ([isVisibleAvailable]) and whether the account offers it at all.
 */
data class NavigationMenuItem(
    val id: Int,
    var position: Int,
    var isVisible: Boolean,
    val isVisibleAvailable: Boolean,
    var isAvailable: Boolean = isVisibleAvailable
)
