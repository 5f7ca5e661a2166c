/*
 * Records whether the notifications view is idle or loading so the MVP framework can replay it
 * after the view is recreated. apply calls onRestored only in the idle state, and the loading
 * state replays nothing. Nothing is written to the bundle, so restoreInstanceState returns this
 * same in-memory instance whenever a bundle exists, and null when there is none.
 */
package com.jalberix.wialon.presentation.notifications

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class NotificationState : RestorableViewState<NotificationContract.ContractView> {
    private var state = STATE_DO_NOTHING

    fun setStateLoading() {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing() {
        state = STATE_DO_NOTHING
    }

    override fun apply(view: NotificationContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> view?.onRestored()
            STATE_SHOW_LOADING -> {
            }
        }
    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<NotificationContract.ContractView>? {
        return if (`in` == null) {
            null
        } else {
            this
        }
    }

    companion object {
        private val KEY_TEMPLATES =
            NotificationState::class.java.name + "KeyTemplates"
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }
}
