/*
 * Presenter for the notification details screen, created by injection with an event subscriber and
 * two navigators. It adds no methods to MvpBasePresenter, so it only does the base view attach and
 * detach handling.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.IntentNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class NotificationDetailsPresenter @Inject constructor(
        private val subscriber: EventSubscriber,
        private val navigator: AppNavigator,
        private val intentNavigator: IntentNavigator
) : MvpBasePresenter<NotificationDetailsContract.ContractView>(),
        NotificationDetailsContract.Presenter {

}
