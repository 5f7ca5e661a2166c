/*
 * Keeps the geofence groups screen's view state in a Bundle: a state code, the selected list
 * position, and the current geofence and group. The state is written by saveInstanceState and read
 * back by restoreInstanceState. On apply, only the show-data state acts, passing the saved
 * position back to the view. The other two states do nothing.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.os.Bundle
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupsContract.ContractView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GeoFencesGroupsState : RestorableViewState<ContractView> {
    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
        private val KEY_STATE = GeoFencesGroupsState::class.java.name + "KeyState"
        private val KEY_POSITION = GeoFencesGroupsState::class.java.name + "KeyPosition"
        private val KEY_ITEM = GeoFencesGroupsState::class.java.name + "KeyItem"
        private val KEY_GROUP_ITEM = GeoFencesGroupsState::class.java.name + "KeyGroupItem"
    }

    /**
     * Private, and set only by the two setters and by restore, so STATE_SHOW_DATA can come only
     * from a restored bundle.
     */
    private var state = STATE_DO_NOTHING
    /**
     * Starts at -1 before any position is stored.
     */
    var selectedPosition = -1
    var currentItem: GeoFenceWithVisibleState? = null
    var currentGroupItem: GeoFencesGroupModel? = null

    override fun apply(view: ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
            }
            STATE_SHOW_LOADING -> {
            }
            STATE_SHOW_DATA -> view?.onRestored(selectedPosition)
        }
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    override fun restoreInstanceState(state: Bundle?): RestorableViewState<ContractView>? {
        // A null bundle yields null and leaves this instance unchanged.
        if (state == null) {
            return null
        }

        this.state = state.getInt(KEY_STATE, STATE_DO_NOTHING)
        // A missing key reads back as 0, not -1, because getInt's default is 0.
        selectedPosition = state.getInt(KEY_POSITION)
        currentItem = state.getParcelable(KEY_ITEM)
        currentGroupItem = state.getParcelable(KEY_GROUP_ITEM)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
        out.putInt(KEY_POSITION, selectedPosition)
        // Either item may be null. The Bundle stores the null, and restore then reads null back.
        out.putParcelable(KEY_ITEM, currentItem)
        out.putParcelable(KEY_GROUP_ITEM, currentGroupItem)
    }


}
