package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

/**
 * Presenter of [NotificationDetailsMapController]; the map screen needs nothing beyond attach and detach.
 */
class NotificationDetailsMapPresenter : MvpBasePresenter<NotificationDetailsMapContract.ContractView>(),
    NotificationDetailsMapContract.Presenter
