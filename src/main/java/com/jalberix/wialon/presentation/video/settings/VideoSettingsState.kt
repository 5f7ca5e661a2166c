/*
 * Restorable view state holding one of two integer states. apply calls onRestored only in the
 * do-nothing state; the loading state does nothing. Restoring returns this same instance when a
 * bundle is given and null when none is, and saving writes nothing to the bundle.
 */
package com.jalberix.wialon.presentation.video.settings

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class VideoSettingsState : RestorableViewState<VideoSettingsContract.ContractView> {
    companion object {
        private val KEY_STATE = "${VideoSettingsState::class.java.name}KeyState"
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    private var state: Int = STATE_DO_NOTHING

    override fun apply(view: VideoSettingsContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> {
                view?.onRestored()
            }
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

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<VideoSettingsContract.ContractView>? {
        // A null bundle gives no state to restore.
        if (`in` == null) return null

        return this
    }

    override fun saveInstanceState(out: Bundle) {
    }
}
