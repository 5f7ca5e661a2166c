/*
 * Keeps a file URI for the full-screen files screen across saved instance state, using Mosby's
 * restorable view state. saveInstanceState writes the URI into the bundle, and
 * restoreInstanceState reads the URI and a state code back into this same object.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class VideoFilesFullScreenState :
    RestorableViewState<VideoFilesFullScreenContract.ContractView> {

    private var state = STATE_DO_NOTHING
    var fileUri: String? = null

    fun setFilePath(fileUri: String) {
        this.fileUri = fileUri
    }

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun apply(
        view: VideoFilesFullScreenContract.ContractView?,
        retained: Boolean
    ) {
        when (state) {
            STATE_SHOW_LOADING -> view?.hashCode()
        }
    }

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<VideoFilesFullScreenContract.ContractView>? {
        // Returning null tells Mosby there is no saved state to restore from.
        if (`in` == null) {
            return null
        }

        fileUri = `in`.getString(KEY_FILE_URI)
        // If the key is absent, the state falls back to STATE_DO_NOTHING.
        state = `in`.getInt(KEY_STATE, STATE_DO_NOTHING)

        return this
    }

    companion object {
        /**
         * The keys are prefixed with the class name so they do not clash with other entries in the
         * shared bundle.
         */
        private val KEY_FILE_URI = VideoFilesFullScreenState::class.java.name + "KeyFileUri"
        private val KEY_STATE = VideoFilesFullScreenState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }
}
