/*
 * Keeps a single integer screen state that is written to and read back from a Bundle, but the only
 * defined value is STATE_DO_NOTHING, so applying it to the view has no effect.
 */
package com.jalberix.wialon.presentation.settings

import android.os.Bundle

import com.jalberix.wialon.presentation.settings.SettingsContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class SettingsState : RestorableViewState<ContractView> {
    private var state = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    /**
     * A missing bundle yields null rather than this object.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        if (bundle == null) return null
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(view: ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
            }
        }
    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        /**
         * The class name prefix keeps this key distinct from other entries in the same Bundle.
         */
        private val KEY_STATE = SettingsState::class.java.name + "KeyState"
    }
}
