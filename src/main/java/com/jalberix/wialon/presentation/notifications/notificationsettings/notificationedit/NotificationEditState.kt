/*
 * Mosby view state for the edit screen that holds a single integer mode. apply acts on that mode.
 * saveInstanceState writes nothing to the bundle, and restoreInstanceState hands back this same
 * object for any non-null bundle, so the mode lasts only as long as this instance is kept.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationEditState: RestorableViewState<ContractView> {

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1

        private val KEY_STATE = NotificationEditState::class.java.name + "KeyState"
    }

    private var state = STATE_DO_NOTHING

    override fun apply(view: ContractView?, retained: Boolean) {
        when(state) {
            // onRestored is called only in the do-nothing mode; the loading mode takes no action
            // on the view.
            STATE_DO_NOTHING -> view?.onRestored()
            STATE_SHOW_LOADING -> {

            }
        }
    }

    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(recreatedBundle: Bundle?): RestorableViewState<ContractView>? {
        // A null bundle returns null, which means no state was restored; any non-null bundle
        // restores this object unchanged.
        return when(recreatedBundle) {
            null -> null
            else -> this
        }
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }
}
