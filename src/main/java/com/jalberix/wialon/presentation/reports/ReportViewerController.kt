/*
 * Shows a PDF report from a local file path and offers a share button. The path comes from the
 * constructor and is kept in args, so the Bundle constructor can rebuild the controller. On attach
 * the path is handed to ReportViewerState. The view state's apply then calls onRestored, which
 * stores the path and renders the PDF. onNewViewStateInstance and onRestoreViewState also render
 * it directly. The screen follows the device sensor while the viewer is attached, and is set to
 * NOSENSOR when back is handled.
 */
package com.jalberix.wialon.presentation.reports

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.Toolbar

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.visible

import java.io.File

/**
 * Report viewer controller
 */
class ReportViewerController : BaseViewStateController<ReportViewerContract.ContractView,
        ReportViewerContract.Presenter, ReportViewerState>, ReportViewerContract.ContractView {

    /**
     * This is null when the Bundle constructor finds no PARAM_FILE_PATH entry.
     */
    var filePath: String? = null

    constructor(filePath: String) : super() {
        this.filePath = filePath
        args.putString(PARAM_FILE_PATH, filePath)
    }

    constructor(args: Bundle) : super(args) {
        this.filePath = args.getString(PARAM_FILE_PATH)
    }

    override fun createViewState(): ReportViewerState {
        return ReportViewerState()
    }

    override fun createPresenter(): ReportViewerPresenter {
        return component.getReportViewerPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_report_viewer)

        // Only the last path segment becomes the title; for example, "/reports/trip.pdf" shows as
        // "trip.pdf".
        rootView.findViewById<Toolbar>(R.id.toolbar).title = File(filePath).name
        rootView.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        rootView.findViewById<ImageButton>(R.id.shareImageButton).setOnClickListener {
            // The analytics event is posted on every tap, even when filePath is null and nothing
            // is shared.
            presenter.postAnalyticsEvent("path_report_share")
            filePath?.run { presenter.shareReport(this) }
        }

        return rootView
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Copying the path into the view state means ReportViewerState.saveInstanceState has it to
        // write out.
        filePath?.run { viewState?.setFilePath(this) }
        // SENSOR lets the PDF rotate with the device while the viewer is attached; handleBack sets
        // NOSENSOR.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
    }

    /**
     * ReportViewerState.apply calls this with the saved path; the report is drawn only if the view
     * exists.
     */
    override fun onRestored(fileUri: String?) {
        this.filePath = fileUri
        view?.run { showReport(this) }
    }

    /**
     * When the file is missing, the PDFView is neither made visible nor loaded. Exceptions thrown
     * while loading are printed and swallowed.
     */
    private fun showReport(view: View) {
        val file = File(filePath)
        if (file.exists()) {
            try {
                view.findViewById<PDFView>(R.id.pdfView).visible()
                view.findViewById<PDFView>(R.id.pdfView).fromFile(file)
                        .spacing(DEFAULT_PDF_SPACING)
                        .scrollHandle(DefaultScrollHandle(view.context))
                        .linkHandler { link ->
                            val directUri = link.link.uri
                            val directPage = link.link.destPageIdx
                            // Only links that carry a non-empty URI are opened. Links without one,
                            // such as page targets, do nothing here.
                            if (directUri?.isNotEmpty() == true) {
                                handleUri(directUri)
                            }
                        }
                        .load()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun handleUri(uri: String) {
        // ACTION_VIEW leaves the choice of app to the system, based on the URI's scheme.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(uri)
        // Does nothing if no app can handle the URI.
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }


    override fun handleBack(): Boolean {
        // Orientation is set to NOSENSOR before the base back handling runs; the base result is
        // returned unchanged.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
        return super.handleBack()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onNewViewStateInstance() {
        // When no saved state exists, this renders the report, but only once a view is present.
        view?.run { showReport(this) }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        // The base restore runs first, and then the report is drawn into the restored view.
        super<BaseViewStateController>.onRestoreViewState(view, savedViewState)
        showReport(view)
    }

    companion object {
        /**
         * This is the gap passed to PDFView.spacing between pages.
         */
        private const val DEFAULT_PDF_SPACING = 10
        private const val PARAM_FILE_PATH = "filePath"
    }
}
