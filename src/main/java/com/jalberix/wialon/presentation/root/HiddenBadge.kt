package com.jalberix.wialon.presentation.root

/**
 * Whether a badged menu item is scrolled out of view to the left or to the right.
 */
data class HiddenBadge(val hiddenLeft: Boolean, val hiddenRight: Boolean)
