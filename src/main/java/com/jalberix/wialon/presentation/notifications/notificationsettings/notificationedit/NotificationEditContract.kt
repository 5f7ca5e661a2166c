/*
 * Sets out the MVP contract for editing one notification template. The presenter deletes or
 * updates a template model and loads geofences, and answers the view through notificationDeleted,
 * notificationUpdated and onGeofencesLoaded.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class NotificationEditContract {

    interface ContractView : BaseMvpView {

        fun onRestored()
        fun notificationDeleted()
        fun notificationUpdated()
        fun onGeofencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>)
        fun onLocalVersionIsLowerThan2204()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * Takes the whole template model, not just an id.
         */
        fun delete(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
        fun update(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
        /**
         * Takes no arguments; the result reaches the view through onGeofencesLoaded, not as a
         * return value.
         */
        fun loadGeofences()
    }
}
