/*
 * Keeps no state for the item picker: apply does nothing, nothing is saved to the Bundle, and
 * restoring returns this same empty instance, so the controller always reloads its items.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import com.jalberix.wialon.presentation.reports.ItemsContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ItemsState: RestorableViewState<ContractView> {
    override fun apply(view: ContractView?, retained: Boolean) {

    }

    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<ContractView> {
        return this
    }

}
