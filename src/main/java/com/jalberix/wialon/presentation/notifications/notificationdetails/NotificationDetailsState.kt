/*
 * Keeps the notification details view state as one of two integer modes. On restore, apply calls
 * the view's onRestored only in the do-nothing mode, and the loading mode does nothing.
 * saveInstanceState writes nothing to the bundle. restoreInstanceState returns this same object
 * for any non-null bundle and null otherwise.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationDetailsState : RestorableViewState<NotificationDetailsContract.ContractView> {

    /**
     * Starts in the do-nothing mode, so a new state calls onRestored when applied.
     */
    private var state: Int = STATE_DO_NOTHING

    companion object {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    override fun apply(view: NotificationDetailsContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> view?.onRestored()
            STATE_SHOW_LOADING -> {}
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

    override fun restoreInstanceState(stateBundle: Bundle?): RestorableViewState<NotificationDetailsContract.ContractView>? {
        if (stateBundle == null) return null
        return this
    }
}
