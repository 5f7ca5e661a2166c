/*
 * Remembers whether a login was in progress so that it can be replayed after the view is
 * recreated. setStateLogging marks it, and saveInstanceState and restoreInstanceState move the int
 * through a Bundle. apply calls tryLogin only for the logging state.
 */
package com.jalberix.wialon.presentation.login.account

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class AccountsListState : RestorableViewState<AccountsListContract.ContractView> {
    private var state = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    override fun apply(view: AccountsListContract.ContractView?, retained: Boolean) {
        if (state == STATE_LOGGING) {
            view?.tryLogin()
        }
    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<AccountsListContract.ContractView>? {
        if (`in` == null) {
            return null
        }
        // A missing key falls back to doing nothing, so apply then leaves the view alone.
        state = `in`.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    fun setStateLogging() {
        state = STATE_LOGGING
    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_LOGGING = 1
        private val KEY_STATE = AccountsListState::class.java.name + "KeyState"
    }
}
