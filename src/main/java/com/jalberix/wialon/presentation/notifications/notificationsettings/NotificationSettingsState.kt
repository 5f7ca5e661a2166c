/*
 * Mosby view state for the settings screen that holds a single integer mode. When a view is
 * attached again, apply calls onRestored only in the do-nothing mode and does nothing while
 * loading. Nothing is written to the Bundle.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationSettingsState : RestorableViewState<NotificationSettingsContract.ContractView> {
    /**
     * Starts at 0, the same value as STATE_DO_NOTHING, so a view attached before either setter
     * runs still gets onRestored.
     */
    private var state: Int = 0

    override fun apply(view: NotificationSettingsContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_SHOW_LOADING -> {
                // nothing to restore while loading
            }
            STATE_DO_NOTHING -> {
                // A null view gets no callback because of the safe-call operator.
                view?.onRestored()
            }
        }
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    override fun saveInstanceState(out: Bundle) { }

    /**
     * Hands back this same object, with its current mode, whenever a bundle exists; with no bundle
     * it returns null.
     */
    override fun restoreInstanceState(state: Bundle?): RestorableViewState<NotificationSettingsContract.ContractView>? {
        if (state != null) {
            return this
        }
        return null
    }

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
        private val KEY_TEMPLATES =
            NotificationSettingsState::class.java.name + "KeyTemplates"
    }
}
