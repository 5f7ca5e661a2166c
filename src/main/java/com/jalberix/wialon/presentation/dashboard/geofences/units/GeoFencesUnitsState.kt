/*
 * Saves and restores one int under a key built from the class name. Because apply does nothing, a
 * restore leaves the view unchanged.
 */
package com.jalberix.wialon.presentation.dashboard.geofences.units

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GeoFencesUnitsState : RestorableViewState<GeoFencesUnitsContract.ContractView> {
    companion object {
        private const val STATE_DO_NOTHING = 0
        private val KEY_STATE = GeoFencesUnitsState::class.java.name
            .plus("KeyState")
    }

    private var state = 0

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    override fun restoreInstanceState(bundle: Bundle?)
            : RestorableViewState<GeoFencesUnitsContract.ContractView>? {
        // A null bundle returns null, so nothing counts as restored.
        return when (bundle) {
            null -> null
            else -> {
                // A missing key falls back to STATE_DO_NOTHING, which is 0.
                state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
                this
            }
        }
    }

    override fun apply(view: GeoFencesUnitsContract.ContractView?, retained: Boolean) {
        /* do nothing */
    }

}
