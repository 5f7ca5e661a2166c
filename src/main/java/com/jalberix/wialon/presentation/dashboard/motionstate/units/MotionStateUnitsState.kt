/*
 * Mosby restorable view state that keeps a single integer in the Bundle under a class-name-based
 * key and reads it back, defaulting to STATE_DO_NOTHING. apply does nothing, so restoring this
 * state changes nothing on the view.
 */
package com.jalberix.wialon.presentation.dashboard.motionstate.units

import android.os.Bundle
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class MotionStateUnitsState : RestorableViewState<ContractView> {

    companion object {
        private const val STATE_DO_NOTHING = 0
        /**
         * The class-name prefix keeps this key distinct from other entries in the same Bundle.
         */
        private val KEY_STATE = MotionStateUnitsState::class.java.name + "KeyState"
    }

    private var state = 0

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        // A null bundle yields null instead of this, so there is no restored instance.
        if (bundle == null) return null
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(view: ContractView, retained: Boolean) {
    }
}
