/*
 * SlidingUpLayout calls it from applyTop on every drag step and animation frame, even when the
 * margin has not changed.
 */
package com.jalberix.wialon.presentation.support

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

/**
 * Told each time a [SlidingUpLayout] moves its panel, with the panel's new top margin and the
 * state the panel is in or heading to.
 */
interface MarginChangeListener {

    fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State)
}
