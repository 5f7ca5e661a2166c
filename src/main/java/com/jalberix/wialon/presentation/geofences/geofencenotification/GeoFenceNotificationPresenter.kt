/*
 * Presenter for the geofence notification screen: it logs a screen-view event whose path depends
 * on whether the screen serves a group. It also converts a notification template model to its
 * domain form and hands it to the create-notification use case, then forwards the outcome to the
 * view as one of two callbacks.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.toDomain
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class GeoFenceNotificationPresenter @Inject constructor(
    private val createGeoFenceNotification: CreateNotification,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : MvpBasePresenter<GeoFenceNotificationContract.ContractView>(), GeoFenceNotificationContract.Presenter {

    override fun trackScreen(isGroup: Boolean) {
        analyticsTrackScreen
                .params(if (isGroup) "path_geofences_group_notification" else "path_geofences_notification")
                .execute {}
    }

    override fun createGeoFenceNotification(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        createGeoFenceNotification
                .params(notificationsTemplatesItemModel.toDomain())
                .execute {
                    // The first lambda of either calls notificationNotCreated and the second calls
                    // notificationCreated; ifViewAttached drops the result if no view is attached
                    // when it arrives.
                    it.either(
                            { ifViewAttached { view -> view.notificationNotCreated() } },
                            { ifViewAttached { view -> view.notificationCreated() } }
                    )
                }
    }
}
