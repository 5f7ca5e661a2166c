/*
 * Keeps a restorable view state for the notification map screen, whose only effect when applied is
 * calling onRestored while in the do-nothing state.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import android.os.Bundle
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapContract.ContractView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationDetailsMapState : RestorableViewState<ContractView> {
    /**
     * Starts at STATE_DO_NOTHING, so apply calls onRestored unless setStateLoading was called; the
     * loading state applies nothing.
     */
    private var state = STATE_DO_NOTHING

    override fun apply(view: ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> view?.onRestored()
            STATE_SHOW_LOADING -> {
            }
        }
    }

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    override fun saveInstanceState(out: Bundle) {}

    /**
     * Nothing is saved, so restoring returns this instance when a Bundle exists and null when it
     * does not.
     */
    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<ContractView>? {
        if (`in` == null) return null
        return this
    }

    companion object {

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }
}
