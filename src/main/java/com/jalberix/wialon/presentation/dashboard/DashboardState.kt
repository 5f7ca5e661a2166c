/*
 * Saves and restores a single int screen state in a Bundle, under a key built from the class name.
 * Applying the state to the view does nothing.
 */
package com.jalberix.wialon.presentation.dashboard

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class DashboardState : RestorableViewState<DashboardContract.ContractView> {
    private var state: Int = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<DashboardContract.ContractView>? {
        bundle ?: return null

        // A missing key reads as 0, which is the same as STATE_DO_NOTHING.
        state = bundle.getInt(KEY_STATE, 0)

        return this
    }

    override fun apply(view: DashboardContract.ContractView, retained: Boolean) {

    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        private val KEY_STATE = DashboardState::class.java.name + "KeyState"
    }
}
