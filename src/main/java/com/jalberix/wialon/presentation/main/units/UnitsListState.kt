/*
 * Keeps the units list and a display state so the units screen can be rebuilt after recreation.
 * setUnits stores the list and marks the data state. saveInstanceState writes the list, the state
 * and the active flag to a Bundle, and restoreInstanceState reads them back. apply then replays
 * the list onto the view only when the state is the data state.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitsListState : RestorableViewState<UnitsListContract.ContractView> {

    private var units: ArrayList<UnitModel> = ArrayList()
    private var state: Int = STATE_DO_NOTHING
    private var isActive: Boolean = false

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        // Writes STATE_SHOW_DATA whatever the current state is, so after a restore apply delivers
        // the saved list, even an empty one.
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean(KEY_STATE_S, isActive)
    }

    override fun apply(view: UnitsListContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
            }
            STATE_SHOW_LOADING -> view?.hashCode()
            STATE_SHOW_DATA -> view?.onUnitsLoaded(units)
        }
    }

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        state = STATE_SHOW_DATA
    }

    fun setisActive(isActive: Boolean) {
        this.isActive = isActive
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<UnitsListContract.ContractView>? {
        if (bundle == null) {
            // Returning null with no bundle signals that nothing was restored, and the fields keep
            // their current values.
            return null
        }
        // A missing list falls back to an empty one. A missing state key falls back to
        // STATE_DO_NOTHING, so apply leaves the view alone.
        units = bundle.getParcelableArrayList(KEY_UNITS) ?: java.util.ArrayList()
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        isActive = bundle.getBoolean(KEY_STATE_S, false)
        return this
    }

    companion object {
        /**
         * The class name prefix keeps these keys apart from other entries in the same Bundle.
         */
        private val KEY_UNITS: String = UnitsListState::class.java.name + "KeyUnits"
        private val KEY_STATE: String = UnitsListState::class.java.name + "KeyState"
        private const val KEY_STATE_S: String = "KEY_STATE_S"
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
    }

}
