/*
 * Saves and restores one int under KEY_STATE for the unit info screen. saveInstanceState always
 * writes STATE_DO_NOTHING and apply leaves the view untouched, so reloading is done by the
 * controller.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.os.Bundle
import com.jalberix.wialon.presentation.main.units.info.UnitInfoContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitInfoState : RestorableViewState<ContractView> {

    private var state: Int = 0

    /**
     * A null bundle returns null, and a bundle without the key reads as STATE_DO_NOTHING.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        if (bundle == null) return null
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, STATE_DO_NOTHING)
    }

    companion object {

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2

        private val KEY_STATE = UnitInfoState::class.java.name + "KeyState"

    }

    override fun apply(contractView: ContractView, retained: Boolean) {
    }
}
