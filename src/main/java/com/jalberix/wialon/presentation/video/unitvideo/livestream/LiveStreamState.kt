/*
 * Keeps the live-stream view state across recreation: a list of units, a numeric state code and an
 * active flag. saveInstanceState writes them to a Bundle under keys built from the class name, and
 * restoreInstanceState reads them back. setUnits and setisActive change the fields between saves,
 * while apply leaves the view as it is.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.os.Bundle
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class LiveStreamState : RestorableViewState<LiveStreamContract.ContractView> {

    private var state: Int = 0
    private var isActive = false

    /**
     * setUnits stores the caller's list itself, not a copy.
     */
    private var units: ArrayList<UnitModel> = ArrayList()

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, STATE_SHOW_DATA)
        out.putBoolean("KEY_STATE_S", isActive)
    }

    override fun restoreInstanceState(state: Bundle?): RestorableViewState<LiveStreamContract.ContractView>? {
        // A null bundle means there is nothing to restore, so null is returned.
        if (state == null) return null

        // Missing entries fall back to an empty list, STATE_DO_NOTHING and false.
        units = state.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        this.state = state.getInt(KEY_STATE, STATE_DO_NOTHING)
        isActive = state.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun apply(view: LiveStreamContract.ContractView?, retained: Boolean) {
    }

    fun setUnits(units: ArrayList<UnitModel>){
        this.units = units
        state = STATE_SHOW_DATA
    }


    fun setisActive(b: Boolean) {
        isActive = b
    }

    companion object {
        /**
         * The fully qualified class name prefix keeps these keys apart from other entries in the
         * same Bundle.
         */
        private val KEY_UNITS = LiveStreamState::class.java.name + "KeyUnits"
        private val KEY_STATE = LiveStreamState::class.java.name + "KeyState"

        private const val STATE_SHOW_DATA = 2
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_DO_NOTHING = 0
    }

}
