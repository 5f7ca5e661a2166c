/*
 * Keeps no view state: nothing is written to or read from the Bundle, restore returns this same
 * instance, and apply leaves the view as it is.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitState : RestorableViewState<UnitContract.ContractView> {
    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(`in`: Bundle): RestorableViewState<UnitContract.ContractView> {
        return this
    }

    override fun apply(view: UnitContract.ContractView, retained: Boolean) {

    }
}
