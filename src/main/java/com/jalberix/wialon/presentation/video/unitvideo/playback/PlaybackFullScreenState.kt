/*
 * Holds Mosby view state for the playback screen so that a file uri survives recreation.
 * saveInstanceState writes the uri into a Bundle, and restoreInstanceState reads it back together
 * with a state code that defaults to doing nothing. apply acts only when that code asks for
 * loading.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class PlaybackFullScreenState : RestorableViewState<PlaybackFullScreenContract.ContractView> {
    companion object {
        private val KEY_FILE_URI = PlaybackFullScreenState::class.java.name + "KeyFileUri"
        private val KEY_STATE = PlaybackFullScreenState::class.java.name + "KeyState"
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    /**
     * Only the file uri is written; the state code is not.
     */
    override fun saveInstanceState(out: Bundle) = with(out) {
        putString(KEY_FILE_URI, fileUri)
        return@with
    }

    override fun apply(view: PlaybackFullScreenContract.ContractView?, retained: Boolean) {
        if (state == STATE_SHOW_LOADING) {
            view?.run {
            }
        }
    }

    /**
     * A null bundle returns null, so Mosby sees no restorable state. A missing state entry falls
     * back to STATE_DO_NOTHING.
     */
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<PlaybackFullScreenContract.ContractView>? = bundle?.run {
        fileUri = getString(KEY_FILE_URI)
        state = getInt(KEY_STATE, STATE_DO_NOTHING)
        return@run this@PlaybackFullScreenState
    }

    /**
     * Takes STATE_DO_NOTHING or STATE_SHOW_LOADING; apply checks it against STATE_SHOW_LOADING.
     */
    private var state: Int = STATE_DO_NOTHING
    var fileUri: String? = null

    /**
     * The uri set here is what the next saveInstanceState call stores.
     */
    fun setFilePath(fileUri: String) {
        this.fileUri = fileUri
    }
}
