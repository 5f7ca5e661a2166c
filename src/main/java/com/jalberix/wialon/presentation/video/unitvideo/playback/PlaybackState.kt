/*
 * Holds the playback screen's restorable view state with Mosby: a list of units, a state code and
 * an active flag. The setters record these values, saveInstanceState writes them into a Bundle,
 * and restoreInstanceState reads them back with defaults for missing entries. Restoring pushes
 * nothing back to the view.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Bundle
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import java.util.ArrayList

class PlaybackState : RestorableViewState<PlaybackContract.ContractView> {

    private var state = STATE_DO_NOTHING
    private var isActive: Boolean = false
    private var units = ArrayList<UnitModel>()

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean("KEY_STATE_S", isActive)
    }

    fun setUnits(units : ArrayList<UnitModel>){
        this.units = units
        // Giving the state a unit list also marks it as showing data.
        this.state = STATE_SHOW_DATA
    }

    fun setisActive(isActive : Boolean){
        this.isActive = isActive
    }

    /**
     * A null bundle returns null, meaning there is nothing to restore. A missing list becomes an
     * empty list, a missing code becomes STATE_DO_NOTHING, and a missing flag becomes false.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<PlaybackContract.ContractView>? {
        if (bundle == null) {
            return null
        }

        this.units = bundle.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()
        this.state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        this.isActive = bundle.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun apply(contractView: PlaybackContract.ContractView, retained: Boolean) { }

    companion object {
        private const val STATE_DO_NOTHING = 0

        private const val STATE_SHOW_LOADING = 1

        private const val STATE_SHOW_DATA = 2

        /**
         * The keys are prefixed with the fully qualified class name so they do not collide with
         * other entries in the same Bundle.
         */
        private val KEY_UNITS = PlaybackState::class.java.name + "KeyUnits"

        private val KEY_STATE = PlaybackState::class.java.name + "KeyState"
    }
}
