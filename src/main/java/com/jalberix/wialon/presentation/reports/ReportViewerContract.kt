/*
 * Declares the report viewer's MVP pair: the view takes back a restored file path, and the
 * presenter shares a report file and handles analytics.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

class ReportViewerContract {

    interface ContractView : MvpView {
        fun onRestored(fileUri: String?)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun shareReport(filePath: String)
    }

}
