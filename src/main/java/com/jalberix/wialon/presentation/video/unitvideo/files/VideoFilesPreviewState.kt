/*
 * Keeps the preview screen's unit list, a state code and an active flag so they survive a Bundle
 * save and restore. setUnits and setisActive fill the fields, saveInstanceState writes them out
 * and restoreInstanceState reads them back. apply does nothing, so restored values never reach the
 * view.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.os.Bundle

import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

import java.util.ArrayList

class VideoFilesPreviewState : RestorableViewState<VideoFilesPreviewContract.ContractView> {

    private var units: ArrayList<UnitModel> = ArrayList()

    private var state: Int = STATE_DO_NOTHING

    private var isActive = false

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        // Writes STATE_SHOW_DATA rather than the state field, so any restore reads back that code.
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean("KEY_STATE_S", isActive)
    }

    /**
     * A null bundle returns null; a missing list becomes empty and a missing state code becomes
     * STATE_DO_NOTHING.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<VideoFilesPreviewContract.ContractView>? {
        bundle?.run {
            units = getParcelableArrayList(KEY_UNITS)
                ?: ArrayList()
            this@VideoFilesPreviewState.state = getInt(KEY_STATE, STATE_DO_NOTHING)
            isActive = getBoolean("KEY_STATE_S", false)

            return this@VideoFilesPreviewState
        }
        return null
    }

    override fun apply(
        view: VideoFilesPreviewContract.ContractView?,
        retained: Boolean) {}

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        state = STATE_SHOW_DATA
    }

    fun setisActive(isActive: Boolean) {
        this.isActive = isActive
    }

    companion object {
        private val KEY_UNITS = VideoFilesPreviewState::class.java.name + "KeyUnits"
        private val KEY_STATE = VideoFilesPreviewState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0 // default state
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
    }
}
