/*
 * CheckableConstraintLayout calls it after its toggle, passing itself and the new state.
 */
package com.jalberix.wialon.presentation.support.views

import android.widget.Checkable

/**
 * Told when a click toggles a checkable view, with its new checked state.
 */
interface OnCheckableClickListener {

    fun onCheckableClick(checkable: Checkable, isChecked: Boolean)
}
