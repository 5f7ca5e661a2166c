/*
 * A Mosby MVP contract pairing a view and a presenter for the root screen. The view exposes
 * operations the presenter calls: filling and selecting navigation tabs, alerts for new messages
 * and account or local expiry, showing and hiding badges on the reports, notifications and
 * settings tabs, feedback, survey and rating dialogs, and notification requests. The presenter
 * receives view lifecycle and tab events, answers to each alert and dialog, the start of periodic
 * event updates, and push registration calls that share an app name, app id and device identifier.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface RootContract {

    interface ContractView : BaseMvpView {

        fun setMenu(tabs: List<NavigationMenuItemModel>)

        fun selectTab(tab: Int)

        fun showSingleNewMessageAlert(userMessage: UserMessage)

        /**
         * Receives a single UserMessage even though it announces several messages.
         */
        fun showMultipleNewMessagesAlert(userMessage: UserMessage)

        fun showAccountExpirationAlert(daysLeft: Int)

        fun showLocalExpiredAlert(date: String)

        fun showReportsBadge()

        fun showNotificationsBadge()

        fun showSettingsBadge()

        fun hideReportsBadge()

        fun hideSettingsBadge()

        fun hideNotificationsBadge()

        fun showFeedbackDialog()

        fun showSurveyDialog()

        fun showRateMeDialog()

        fun showSystemRateDialog()

        fun showNotificationsScreen(notificationName: String?)

        fun requestAvoidDuplication()

        fun requestEnablingNotification()

        fun onReportReady()
    }

    interface Presenter : MvpPresenter<ContractView> {

        fun onViewAttached()

        fun onReportsTabClicked()

        fun onAnyTabClicked()

        fun showLocalExpiredAlert(message: String)

        fun startBackgroundAvailableEventsUpdate()

        fun startRegularAvailableEventsUpdate()

        fun onAlertMessageOkClicked(id: Long)

        fun onAccountExpirationAlertMessageOkClicked()

        /**
         * Takes the same message id as onAlertMessageOkClicked.
         */
        fun onShowAllClicked(id: Long)

        fun onNoThanksClicked()

        fun onNeedsWorkClicked()

        fun onNeedsWorkSubmitted(message: String)

        fun onRateClicked()

        fun onRateLaterClicked()

        fun onSurveyNoClicked()

        fun onSurveyLaterClicked()

        fun onSurveyOkClicked(url: String)

        fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String)

        fun registerPushes(currentAppName: String, currentAppId: String, currentDevice: String)

        fun updatePushes(currentAppName: String, currentAppId: String, currentDevice: String)

        /**
         * The token is nullable, unlike the other push calls, which take only the three
         * identifiers.
         */
        fun updateHuaweiPushToken(token: String?, currentAppName: String, currentAppId: String, currentDevice: String)
    }
}
