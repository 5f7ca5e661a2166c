/*
 * Keeps the loaded group list and a state flag so the groups screen can be rebuilt. setGroups
 * stores data and marks it shown; saveInstanceState and restoreInstanceState move both into and
 * out of a Bundle; apply then hands the list back to a view only when data was marked shown.
 */
package com.jalberix.wialon.presentation.main.groups

import android.os.Bundle

import com.jalberix.wialon.presentation.model.GroupModel
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class GroupsState : RestorableViewState<GroupsContract.ContractView> {

    private var state = STATE_DO_NOTHING
    private var groups = ArrayList<GroupModel>()

    companion object {
        // The keys are prefixed with the class name so they do not clash with other entries in the
        // same Bundle.
        private val KEY_GROUPS = GroupsState::class.java.name + "KeyGroups"
        private val KEY_STATE = GroupsState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_GROUPS, groups)
        out.putInt(KEY_STATE, state)
    }

    override fun apply(view: GroupsContract.ContractView?, retained: Boolean) {
        // A null view or any state other than STATE_SHOW_DATA leaves the view untouched.
        if (state == STATE_SHOW_DATA) view?.onGroupsLoaded(groups)
    }

    fun setGroups(groups: ArrayList<GroupModel>) {
        this.groups = groups
        state = STATE_SHOW_DATA
    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<GroupsContract.ContractView>? {
        // A null bundle returns null, so nothing is restored.
        if (`in` == null) return null
        // A missing list falls back to an empty one.
        groups = `in`.getParcelableArrayList(KEY_GROUPS) ?: ArrayList()
        state = `in`.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

}
