/*
 * Keeps a single integer screen state that is saved to and restored from a Bundle. The only value
 * used is STATE_DO_NOTHING, and apply leaves the view unchanged.
 */
package com.jalberix.wialon.presentation.dashboard.geofences

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class DashboardGeoFencesState : RestorableViewState<DashboardGeoFencesContract.ContractView> {
    private var state = STATE_DO_NOTHING

    companion object {
        private val KEY_STATE = DashboardGeoFencesState::class.java.name + "KeyState"
        private const val STATE_DO_NOTHING = 0
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<DashboardGeoFencesContract.ContractView>? {
        // A null bundle returns null, meaning there is no state to restore.
        if (`in` == null) {
            return null
        }
        state = `in`.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(contractView: DashboardGeoFencesContract.ContractView, retained: Boolean) {

    }
}
