/*
 * Keeps the video screen's unit list, active flag and a state code, and carries them across
 * recreation through a Bundle. restoreInstanceState returns null for a missing bundle, so the
 * caller gets no restored state; otherwise it fills the fields and returns the same instance.
 */
package com.jalberix.wialon.presentation.video.unitvideo

import android.os.Bundle
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitVideoState : RestorableViewState<UnitVideoContract.ContractView> {
    companion object {
        /**
         * Keys are prefixed with the class name to keep them distinct from other entries in the
         * same Bundle.
         */
        private val KEY_UNITS = UnitVideoState::class.java.name + "KeyUnits"
        private val KEY_STATE = UnitVideoState::class.java.name + "KeyState"
        private const val STATE_SHOW_DATA = 2
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    private var isActive = false
    private var state = STATE_DO_NOTHING
    private var units: ArrayList<UnitModel> = ArrayList()

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean("KEY_STATE_S", isActive)
    }

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<UnitVideoContract.ContractView>? {
        if (savedState == null) {
            return null
        }
        // A missing list becomes empty rather than null.
        units = savedState.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        // A missing state code falls back to STATE_DO_NOTHING.
        state = savedState.getInt(KEY_STATE, STATE_DO_NOTHING)
        isActive = savedState.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun apply(view: UnitVideoContract.ContractView?, retained: Boolean) {

    }

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        // Setting units also marks the state as having data to show.
        state = STATE_SHOW_DATA
    }

    fun setisActive(isActive: Boolean) {
        this.isActive = isActive
    }

}
