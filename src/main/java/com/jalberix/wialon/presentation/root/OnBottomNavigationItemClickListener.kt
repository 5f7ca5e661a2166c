/*
 * A plain Kotlin interface, not a fun interface, so Kotlin callers implement it with an object
 * expression rather than a lambda.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.presentation.model.NavigationMenuItemModel

/**
 * Told when an item of the navigation menu is selected, with its adapter position.
 */
interface OnBottomNavigationItemClickListener {
    fun onItemClick(pos: Int, item: NavigationMenuItemModel)
}
