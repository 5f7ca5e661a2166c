/*
 * Keeps no state: nothing is saved, restoring returns the same instance, and apply leaves the view
 * unchanged, so the logout screen depends only on its args.
 */
package com.jalberix.wialon.presentation.settings.logout

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class LogoutViewState : RestorableViewState<LogoutContract.ContractView> {
    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(inn: Bundle?): RestorableViewState<LogoutContract.ContractView> {
        return this
    }

    override fun apply(view: LogoutContract.ContractView?, retained: Boolean) {
    }
}
