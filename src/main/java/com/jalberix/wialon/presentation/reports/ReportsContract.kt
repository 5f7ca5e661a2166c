/*
 * Declares the MVP contract for the report setup screen. The presenter chooses a template and a
 * unit or group item, gets the server time, and runs a report over an interval with a page
 * orientation. It then checks and opens the resulting file. The view shows the selections,
 * interval times, progress and results. It also shows failures: no item, no data, access denied,
 * invalid settings and no connection. onRestored rebuilds the screen from saved values.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class ReportsContract {


    interface Presenter: MvpPresenter<ContractView>, AnalyticsPresenter {

        fun selectRelevantTemplateAndItem(unitId: Long?, groupId: Long?, isRestored: Boolean)

        fun reselectItem(currentTemplate: TemplateModel, selectedItem: ItemModel?)

        /**
         * timePreset defaults to an empty string, so callers may leave it out.
         */
        fun executeReport(itemId: Long, itemResourceId: Long?, name: String, template: TemplateModel,
                          intervalFrom: Long, intervalTo: Long, serverTime: ServerTime, timePreset: String = "",
                          pageOrientation: String)

        fun setSelectedTemplate(template: TemplateModel?)

        /**
         * isRestored defaults to false, so ordinary calls can pass only the ids.
         */
        fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean = false)

        fun showReport(filePath: String)

        fun checkReport()
    }

    interface ContractView: BaseMvpView {

        fun setServerTime(time: ServerTime)

        fun loading()

        fun showProgress()

        fun hideProgress()

        fun selectItem(item: ItemModel)

        fun selectTemplate(template: TemplateModel)

        fun setFromTime(time: Long, isUseTime: Boolean)

        fun setToTime(time: Long, isUseTime: Boolean)

        fun showNoItem(itemType: ItemType)

        fun resetButtons()

        fun showReport(filePath: String)

        /**
         * Every restored part is nullable, so the presenter can pass whatever was saved. The
         * orientation uses the enum from OrientationDialogController.
         */
        fun onRestored(currentTemplate: TemplateModel?, currentItem: ItemModel?, intervalFrom: Long?,
                       intervalTo: Long?, serverTime: ServerTime?, isLoading: Boolean, orientation: OrientationDialogController.Companion.Orientation?)

        fun showAccessDeniedFailure()

        fun showNoData()

        /**
         * The report settings must be fixed and saved before [actionType] can run.
         */
        fun showInvalidReport(actionType: SaveEditedReportActionType)

        fun showNoInternetConnection()
    }
}
