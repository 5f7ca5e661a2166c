/*
 * Declares the MVP contract for creating a geofence notification from a template model. The view
 * gets either a created or a not-created callback, and the presenter also tracks the screen.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

class GeoFenceNotificationContract {

    interface ContractView : MvpView {

        fun notificationCreated()

        fun notificationNotCreated()
    }

    interface Presenter : MvpPresenter<ContractView> {

        fun createGeoFenceNotification(model: NotificationsTemplatesItemModel)

        fun trackScreen(isGroup: Boolean)
    }
}
