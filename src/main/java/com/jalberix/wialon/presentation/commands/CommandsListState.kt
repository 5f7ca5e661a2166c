/*
 * Acts as the restorable view state for the commands screen. It saves and reads back an integer
 * state code in a Bundle under a key built from the class name. Applying it leaves the view
 * unchanged.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class CommandsListState: RestorableViewState<CommandsListContract.ContractView> {

    private val STATE_DO_NOTHING = 0
    private val STATE_SHOW_LOADING = 1
    private val STATE_SHOW_DATA = 2

    /**
     * The key is the class's fully qualified name followed by "KeyState".
     */
    private val KEY_STATE = CommandsListState::class.java.name + "KeyState"

    private var state = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, STATE_DO_NOTHING)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<CommandsListContract.ContractView>? {
        // A null bundle means nothing was restored, so null is returned.
        if (bundle == null) return null
        // If the key is missing, the state falls back to STATE_DO_NOTHING.
        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(contractView: CommandsListContract.ContractView, retained: Boolean) {

    }
}
