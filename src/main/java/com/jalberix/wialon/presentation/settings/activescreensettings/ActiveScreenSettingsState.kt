/*
 * A view state that keeps nothing: the setters, apply and saveInstanceState are empty.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import android.os.Bundle

import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ActiveScreenSettingsState : RestorableViewState<ContractView> {

    fun setStateNothing() {

    }

    fun setStateLoading() {

    }

    override fun apply(view: ContractView?, retained: Boolean) {
    }

    override fun saveInstanceState(out: Bundle) {

    }

    /**
     * Returns null when no bundle is given, otherwise this same empty instance.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ContractView>? {
        if (bundle == null) return null

        return this
    }

    companion object
}
