/*
 * Keeps the unit list and an active flag for the delete-video-files screen so they outlive
 * recreation. setUnits and setisActive store the values, saveInstanceState writes them to a
 * Bundle, and restoreInstanceState reads them back under the same keys.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files.delete

import android.os.Bundle

import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class DeleteVideoFilesState : RestorableViewState<ContractView> {

    private var units: ArrayList<UnitModel> = arrayListOf()
    /**
     * Holds one of the STATE_ constants from the companion object; setUnits moves it to
     * STATE_SHOW_DATA.
     */
    private var state: Int = STATE_DO_NOTHING
    private var isActive: Boolean = false

    override fun saveInstanceState(out: Bundle) {
        with(out) {
            putParcelableArrayList(KEY_UNITS, units)
            putInt(KEY_STATE, STATE_SHOW_DATA)
            putBoolean(KEY_STATE_S, isActive)
        }
    }

    /**
     * Stores the list reference as given, so later changes by the caller show up in what gets
     * saved.
     */
    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        this.state = STATE_SHOW_DATA
    }

    fun setisActive(isActive: Boolean) {
        this.isActive = isActive
    }

    /**
     * A null bundle returns null, leaving the fields as they were; otherwise each value falls back
     * to a default when its key is absent.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        if (bundle == null) return null
        units = bundle.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        isActive = bundle.getBoolean(KEY_STATE_S, false)
        return this
    }

    override fun apply(view: ContractView, retained: Boolean) {}

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2

        private const val KEY_STATE_S = "KEY_STATE_S"
        /**
         * Prefixed with the class name so these keys do not clash with other entries in a shared
         * Bundle.
         */
        private val KEY_UNITS = DeleteVideoFilesState::class.java.name + "KeyUnits"
        private val KEY_STATE = DeleteVideoFilesState::class.java.name + "KeyState"
    }
}
