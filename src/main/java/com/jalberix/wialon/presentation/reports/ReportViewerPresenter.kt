/*
 * Backs the report viewer, sending share requests to IntentNavigator and analytics events to
 * AnalyticsPostEvent. Each call delegates at once and keeps no state of its own.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.reports.GenerateReport
import com.jalberix.wialon.presentation.IntentNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class ReportViewerPresenter @Inject constructor(
        private val generateReport: GenerateReport,
        private val intentNavigator: IntentNavigator,
        private val analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<ReportViewerContract.ContractView>(), ReportViewerContract.Presenter {

    override fun trackScreen() {
        // Runs the default trackScreen that ReportViewerContract.Presenter inherits.
        super<ReportViewerContract.Presenter>.trackScreen()
    }

    override fun shareReport(filePath: String) {
        intentNavigator.shareReportResult(filePath)
    }

    override fun postAnalyticsEvent(name: String) {
        // The empty callback means the outcome of posting the event is ignored.
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }

}
