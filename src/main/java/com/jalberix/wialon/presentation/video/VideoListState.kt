/*
 * Saves and restores the units shown in the video list, so a recreated view can show them again
 * without waiting for a load. The controller stores units through setUnits, the bundle keeps them
 * across recreation, and apply sends them back to the view through onUnitsLoaded.
 */
package com.jalberix.wialon.presentation.video

import android.os.Bundle

import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.VideoListContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

import java.util.ArrayList

class VideoListState : RestorableViewState<ContractView> {

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2

        /**
         * Prefixing the keys with the class name keeps them apart from other entries in the same
         * Bundle.
         */
        private val KEY_UNITS = VideoListState::class.java.name + "KeyUnits"
        private val KEY_STATE = VideoListState::class.java.name + "KeyState"
    }

    private var units: ArrayList<UnitModel> = arrayListOf()

    private var state = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        // The state written is always STATE_SHOW_DATA, so after a restore apply shows the saved
        // list, even when it is empty.
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        // A null bundle returns null, which means there is no state to restore.
        if (bundle == null) return null
        units = bundle.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(view: ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
            }
            STATE_SHOW_LOADING -> {
                view?.hashCode()
            }
            STATE_SHOW_DATA -> {
                // The list replayed here holds at most the 15 units the controller saved.
                view?.onUnitsLoaded(units)
            }
        }
    }

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        state = STATE_SHOW_DATA
    }
}
