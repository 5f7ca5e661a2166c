/*
 * Keeps the report file path across controller recreation. saveInstanceState writes only the path.
 * restoreInstanceState reads the path and a state code, with the code defaulting to
 * STATE_DO_NOTHING, and returns null for a null bundle. apply hands the path to the view through
 * onRestored when the code is STATE_DO_NOTHING.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle

import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ReportViewerState : RestorableViewState<ReportViewerContract.ContractView> {

    companion object {

        /**
         * Prefixing the keys with the class name keeps them from clashing with other entries in
         * the shared Bundle.
         */
        private val KEY_FILE_URI = ReportViewerState::class.java.name + "KeyFileUri"
        private val KEY_STATE = ReportViewerState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    /**
     * This starts at STATE_DO_NOTHING, and only restoreInstanceState changes it.
     */
    private var state: Int = STATE_DO_NOTHING
    var fileUri: String? = null

    override fun saveInstanceState(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun apply(view: ReportViewerContract.ContractView?, retained: Boolean) {
        when (state) {
            STATE_DO_NOTHING -> view?.onRestored(fileUri)
            STATE_SHOW_LOADING -> view?.hashCode()
        }
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<ReportViewerContract.ContractView>? {
        if (bundle == null) {
            // Returning null reports that there was nothing to restore.
            return null
        }

        val fileUri = bundle.getString(KEY_FILE_URI)
        val state = bundle.getInt(KEY_STATE, STATE_DO_NOTHING)
        this.fileUri = fileUri
        this.state = state
        return this
    }

    fun setFilePath(fileUri: String) {
        this.fileUri = fileUri
    }
}
