/*
 * A view state that keeps nothing: restoring returns the same instance, saving writes nothing to
 * the bundle, and apply leaves the view untouched. The controller therefore reloads its templates
 * itself.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import com.jalberix.wialon.presentation.reports.TemplatesContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class TemplatesState : RestorableViewState<ContractView> {
    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<ContractView> {
        return this
    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun apply(view: ContractView?, retained: Boolean) {
    }
}
