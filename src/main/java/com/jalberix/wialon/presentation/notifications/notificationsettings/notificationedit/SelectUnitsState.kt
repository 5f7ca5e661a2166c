/*
 * Restorable view state that keeps nothing. apply leaves the view untouched, saving writes nothing
 * to the bundle, and restoring returns the same instance, so a recreated view gets no restored
 * data.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class SelectUnitsState : RestorableViewState<SelectUnitsContract.ContractView> {
    override fun apply(view: SelectUnitsContract.ContractView, retained: Boolean) {}

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<SelectUnitsContract.ContractView> {
        return this
    }
}
