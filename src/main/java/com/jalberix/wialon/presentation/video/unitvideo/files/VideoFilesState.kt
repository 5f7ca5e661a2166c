/*
 * Stores the files screen's unit list, state code and active flag across a Bundle save and
 * restore, typed to VideoFilesContract's view. apply is empty, so a restore updates only these
 * fields and does not touch the view.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.os.Bundle

import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

import java.util.ArrayList

class VideoFilesState : RestorableViewState<VideoFilesContract.ContractView> {

    private var units: ArrayList<UnitModel> = ArrayList()

    private var state: Int = STATE_DO_NOTHING

    private var isActive = false

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean("KEY_STATE_S", isActive)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<VideoFilesContract.ContractView>? {
        bundle?.run {
            // Falls back to an empty list when the key is absent from the bundle.
            units = getParcelableArrayList(KEY_UNITS)
                ?: ArrayList()
            this@VideoFilesState.state = getInt(KEY_STATE, STATE_DO_NOTHING)
            isActive = getBoolean("KEY_STATE_S", false)

            return this@VideoFilesState
        }
        return null
    }

    override fun apply(
        view: VideoFilesContract.ContractView?,
        retained: Boolean) {}

    /**
     * Any call marks the state as STATE_SHOW_DATA, even when the list is empty.
     */
    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        state = STATE_SHOW_DATA
    }

    fun setisActive(isActive: Boolean) {
        this.isActive = isActive
    }

    companion object {
        /**
         * These keys are prefixed with the class name, but the active flag is stored under the
         * bare literal KEY_STATE_S.
         */
        private val KEY_UNITS = VideoFilesState::class.java.name + "KeyUnits"
        private val KEY_STATE = VideoFilesState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0 // default state
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
    }
}
