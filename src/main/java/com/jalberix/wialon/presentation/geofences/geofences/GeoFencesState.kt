/*
 * Keeps the geofence list screen's state across recreation by writing an integer mode, the
 * selected position and the current item into a Bundle and reading them back. On apply, only the
 * data mode acts, asking the view to restore its selection; the nothing and loading modes leave
 * the view unchanged.
 */
package com.jalberix.wialon.presentation.geofences.geofences

import android.os.Bundle
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GeoFencesState : RestorableViewState<GeoFencesContract.ContractView> {

    private var state = 0
    var selectedPosition = -1
    var currentItem: GeoFenceWithVisibleState? = null

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    override fun apply(view: GeoFencesContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
            }
            STATE_SHOW_LOADING -> {
            }
            STATE_SHOW_DATA -> view?.onRestored(selectedPosition)
        }

    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<GeoFencesContract.ContractView>? {
        // Returns null when there is no bundle. Otherwise, missing keys read as 0, so the mode
        // becomes STATE_DO_NOTHING and selectedPosition becomes 0 rather than -1.
        if (bundle == null) return null
        state = bundle.getInt(KEY_STATE)
        selectedPosition = bundle.getInt(KEY_POSITION)
        currentItem = bundle.getParcelable(KEY_ITEM)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
        out.putInt(KEY_POSITION, selectedPosition)
        out.putParcelable(KEY_ITEM, currentItem)
    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
        /**
         * The keys are prefixed with the class name so they do not clash with other entries in the
         * same Bundle.
         */
        private val KEY_STATE = GeoFencesState::class.java.name + "KeyState"
        private val KEY_POSITION = GeoFencesState::class.java.name + "KeyPosition"
        private val KEY_ITEM = GeoFencesState::class.java.name + "KeyItem"
    }
}
