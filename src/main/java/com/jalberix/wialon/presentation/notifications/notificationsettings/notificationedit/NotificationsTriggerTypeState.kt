/*
 * Keeps a one-field view state for the trigger type screen: an integer mode, set by
 * setStateLoading or setStateNothing, that apply reads when Mosby reattaches the view. Nothing is
 * written to the Bundle, so a restored instance keeps only its default mode.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationsTriggerTypeState : RestorableViewState<NotificationsTriggerTypeContract.ContractView> {
    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    private var state: Int = STATE_DO_NOTHING

    /**
     * Only the do-nothing mode calls back into the view, through onRestored; a null view is
     * skipped.
     */
    override fun apply(view: NotificationsTriggerTypeContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_SHOW_LOADING -> {
            }

            STATE_DO_NOTHING -> {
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

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<NotificationsTriggerTypeContract.ContractView>? {
        // A null bundle yields null, and any other bundle yields this same instance.
        return if (bundle == null) null else this
    }
}
