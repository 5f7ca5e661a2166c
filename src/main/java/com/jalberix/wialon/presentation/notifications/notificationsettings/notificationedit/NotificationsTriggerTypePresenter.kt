/*
 * Injects the app navigator and relies on Mosby's MvpBasePresenter to attach and detach the view,
 * adding no methods of its own to the trigger type contract.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class NotificationsTriggerTypePresenter @Inject constructor(private val navigator: AppNavigator) :
    MvpBasePresenter<NotificationsTriggerTypeContract.ContractView>(),
    NotificationsTriggerTypeContract.Presenter
