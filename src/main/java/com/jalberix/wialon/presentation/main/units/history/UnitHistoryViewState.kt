/*
 * Satisfies Mosby's restorable view-state contract while keeping nothing: saving writes no bundle
 * data, restoring returns this instance, and apply leaves the view untouched.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitHistoryViewState : RestorableViewState<UnitHistoryContract.ContractView> {
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<UnitHistoryContract.ContractView> {
        return this
    }

    override fun apply(contractView: UnitHistoryContract.ContractView?, retained: Boolean) {
    }

    override fun saveInstanceState(out: Bundle) {
    }

}
