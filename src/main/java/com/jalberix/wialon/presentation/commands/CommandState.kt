/*
 * Restorable view state for the command screen that saves and restores a single integer under one
 * key.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class CommandState : RestorableViewState<CommandContract.ContractView> {

    companion object {
        private val KEY_STATE = CommandState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private const val STATE_SHOW_DATA = 2
    }

    private var state = STATE_DO_NOTHING

    /**
     * Writes STATE_DO_NOTHING no matter what the current state is, so a restore always reads that
     * value back.
     */
    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, STATE_DO_NOTHING)
    }

    /**
     * A null bundle returns null; otherwise the saved value, or STATE_DO_NOTHING if the key is
     * absent, becomes the current state.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<CommandContract.ContractView>? {
        if (bundle == null)
            return null

        state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(view: CommandContract.ContractView?, retained: Boolean) {

    }

}
