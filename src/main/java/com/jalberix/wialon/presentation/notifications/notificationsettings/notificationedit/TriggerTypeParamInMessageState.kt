/*
 * Acts as a view state for the parameter-in-message trigger screen that keeps nothing: saving
 * writes no keys, restoring returns this same instance, and applying leaves the view unchanged.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class TriggerTypeParamInMessageState : RestorableViewState<TriggerTypeParamInMessageContract.ContractView> {

    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<TriggerTypeParamInMessageContract.ContractView> {
        return this
    }

    override fun apply(view: TriggerTypeParamInMessageContract.ContractView?, retained: Boolean) {

    }
}
