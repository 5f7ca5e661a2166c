/*
 * Keeps no state, so saving writes nothing, restoring returns the same instance and applying
 * leaves the view untouched.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class CommonLoginViewState : RestorableViewState<CommonLoginContract.ContractView> {

    override fun saveInstanceState(out: Bundle) {
        // Do nothing
    }

    override fun restoreInstanceState(inState: Bundle?): RestorableViewState<CommonLoginContract.ContractView> {
        return this
    }

    override fun apply(view: CommonLoginContract.ContractView?, retained: Boolean) {
        // Do nothing
    }
}
