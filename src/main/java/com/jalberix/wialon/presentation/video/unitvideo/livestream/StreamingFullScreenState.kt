/*
 * Keeps the full-screen streaming view's file URI across recreation by writing it to a Bundle and
 * reading it back under a key built from the class name. setFilePath or the public fileUri
 * property sets the value before a save.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class StreamingFullScreenState : RestorableViewState<StreamingFullScreenContract.ContractView> {

    var fileUri: String? = null

    private var state: Int = 0

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun restoreInstanceState(state: Bundle?): RestorableViewState<StreamingFullScreenContract.ContractView>? {
        // A null bundle means there is nothing to restore, so null is returned.
        if (state == null) return null

        // getString returns null for an absent key, so fileUri then becomes null.
        fileUri = state.getString(KEY_FILE_URI)
        this.state = state.getInt(KEY_STATE, STATE_DO_NOTHING)
        return this
    }

    override fun apply(view: StreamingFullScreenContract.ContractView?, retained: Boolean) {
        if (state == STATE_SHOW_LOADING){
        }
    }

    fun setFilePath(fileUri: String) {
        this.fileUri = fileUri
    }

    companion object {
        private val KEY_FILE_URI = StreamingFullScreenState::class.java.name + "KeyFileUri"
        private val KEY_STATE = StreamingFullScreenState::class.java.name + "KeyState"

        private const val STATE_SHOW_LOADING = 1
        private const val STATE_DO_NOTHING = 0
    }

}
