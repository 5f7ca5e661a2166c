/*
 * Keeps a Mosby restorable view state for the geofence details view as one integer flag, changed
 * by setStateLoading and setStateNothing.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GeoFenceDetailsState : RestorableViewState<GeoFenceDetailsContract.ContractView> {
    private var state = STATE_DO_NOTHING

    companion object {
        private const val STATE_DO_NOTHING: Int = 0
        private const val STATE_SHOW_LOADING: Int = 1
    }

    /**
     * Both flag values map to Unit, so apply makes no call on the view.
     */
    override fun apply(view: GeoFenceDetailsContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> Unit
            STATE_SHOW_LOADING -> Unit
        }
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    /**
     * Returns this for any non-null bundle and null otherwise. Nothing is read here, and
     * saveInstanceState writes nothing, so the flag is not carried across.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<GeoFenceDetailsContract.ContractView>? {
        return bundle?.let {
            return@let this
        }
    }

    override fun saveInstanceState(out: Bundle) {

    }

}
