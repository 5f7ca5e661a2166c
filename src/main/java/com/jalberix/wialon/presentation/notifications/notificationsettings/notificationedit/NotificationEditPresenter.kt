package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.notifications.DeleteNotification
import com.jalberix.wialon.domain.interactor.notifications.UpdateNotification
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditContract.ContractView
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditContract.Presenter
import com.jalberix.wialon.presentation.notifications.toDomain
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class NotificationEditPresenter @Inject constructor(
    private val deleteNotification: DeleteNotification,
    private val updateNotification: UpdateNotification,
    private val getGeoFences: GetGeoFences,
    private val navigator: AppNavigator,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val isLocalVersionLowerThan2204: IsLocalVersionLowerThan2204
): MvpBasePresenter<ContractView>(), Presenter {

    override fun attachView(view: ContractView) {
        super.attachView(view)
        // This runs after super.attachView, so it runs again on every re-attach and each new view
        // instance gets the version signal. The view is passed in directly here, so no
        // ifViewAttached guard is needed.
        if (isLocalVersionLowerThan2204()) {
            view.onLocalVersionIsLowerThan2204()
        }
    }

    override fun trackScreen() {
        // The explicit super<Presenter> qualifier selects the default body declared on the
        // Presenter contract interface rather than anything inherited from MvpBasePresenter.
        super<Presenter>.trackScreen()
    }

    override fun postAnalyticsEvent(name: String) {
        // Fire-and-forget: the empty callback discards the result, so a failed analytics post has
        // no effect on the screen.
        analyticsPostEvent.params(
            AnalyticsEvent(name)
        ).execute { }
    }

    override fun delete(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        // Uses the same either pattern as update: the first lambda handles failure and the second
        // handles success.
        deleteNotification.params(notificationsTemplatesItemModel.toDomain())
                .execute(
                        onResult = {
                            it.either(
                                    {
                                        e("handle error")
                                    },
                                    {
                                        // The result may arrive after the view has detached; in
                                        // that case ifViewAttached skips the callback and
                                        // notificationDeleted is never delivered.
                                        ifViewAttached { view ->
                                            view.notificationDeleted()
                                        }
                                    }
                            )
                        }
                )
    }

    override fun update(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        updateNotification.params(notificationsTemplatesItemModel.toDomain())
                .execute(
                        onResult = {
                            it.either(
                                    {
                                        e("handle error")
                                    },
                                    {
                                        // Only a successful update reaches the view; the view is
                                        // not notified on failure.
                                        ifViewAttached { view ->
                                            view.notificationUpdated()
                                        }
                                    }
                            )
                        }
                )
    }

    override fun loadGeofences() {
        getGeoFences.execute {
            // A failure is mapped to an empty list, so the view receives the same
            // onGeofencesLoaded callback in both cases and cannot tell a failed load from a load
            // that found no geofences.
            it.either({
                    ifViewAttached { view ->
                        view.onGeofencesLoaded(emptyList())
                    }
                },
                    { geofences ->
                        ifViewAttached { view -> view.onGeofencesLoaded(geofences) }
                    })
        }
    }
}
