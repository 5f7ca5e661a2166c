/*
 * Backs the geofence list screen by turning each view action into an analytics event, a navigator
 * call or a use case run. Use case runs return an Either whose two branches map to view callbacks,
 * and every callback goes through ifViewAttached, so results that arrive with no view attached are
 * dropped. reInit refreshes the screen by starting three loads back to back: the geofence list,
 * the geofence CRUD permission and the notification CRUD permission. Nothing in this class orders
 * their callbacks. reInit runs after a successful visibility change, and on each GEOFENCES_UPDATED
 * event while the subscription is enabled.
 */
package com.jalberix.wialon.presentation.geofences.geofences

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.CanCrudNotification
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesWithVisibilityState
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.toPresentation
import javax.inject.Inject

/**
 * The subscriber goes to the base presenter, which supplies the subscribe, unSubscribe and
 * ifNoSubscription calls used for GEOFENCES_UPDATED below.
 */
class GeoFencesPresenter @Inject constructor(
        private val navigator: AppNavigator,
        private val getGeoFences: GetGeoFencesWithVisibilityState,
        private val changeGeoFenceVisibility: ChangeGeoFenceVisibility,
        private val deleteGeoFence: DeleteGeoFence,
        private val canCrudGeoFences: CanCrudGeoFences,
        private val canCrudNotification: CanCrudNotification,
        private val loadGeoFenceDetails: LoadGeoFenceDetails,
        private val copyGeoFence: CopyGeoFence,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
        subscriber: EventSubscriber
) : BaseMvpPresenter<GeoFencesContract.ContractView>(subscriber), GeoFencesContract.Presenter {
    override fun trackScreen() {
        // The empty callback discards the tracking result, so a failure here never reaches the
        // view.
        analyticsTrackScreen.params("path_geofences").execute { }
    }

    override fun showDescription(name: String, description: String?, resourceId: Long, geoFenceId: Long, isCanCrud: Boolean) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "DESCRIPTION"
                )
        ).execute { }
        // The third argument tells the navigator whether there is any text: null or "" gives true,
        // and "abc" gives false.
        navigator.showDescription(name, description, description.isNullOrEmpty(), resourceId, geoFenceId, isCanCrud)
    }

    override fun makeGeoFenceVisible(item: GeoFenceWithVisibleState, showOnMap: Boolean, isVisible: Boolean) {
        // A show-on-map request skips the menu analytics event. Only a plain visibility toggle is
        // logged, as MAKE_GEOFENCE_VISIBLE or MAKE_GEOFENCE_INVISIBLE depending on isVisible.
        if (!showOnMap){
            analyticsPostEvent.params(
                    AnalyticsEvent(
                            "geofence_menu",
                            "type",
                            if (isVisible)
                                "MAKE_GEOFENCE_VISIBLE"
                            else
                                "MAKE_GEOFENCE_INVISIBLE"
                    )
            ).execute { }
        }
        // On failure only the error callback fires and the list is not reloaded. On success the
        // item is shown on the map first, if asked, and then reInit reloads the list so the new
        // visibility state appears.
        changeGeoFenceVisibility.params(item.resourceId, item.id, isVisible).execute {
            it.either(
                    {
                        ifViewAttached { view ->
                            view.onFailureChangeVisibility()
                        }
                    },
                    {
                        if (showOnMap) {
                            ifViewAttached { view ->
                                view.showOnMap(item)
                            }
                        }
                        reInit()
                    }
            )
        }
    }

    override fun deleteGeoFence(item: GeoFenceWithVisibleState) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "DELETE_GEOFENCE"
                )
        ).execute { }
        // Unlike a visibility change, a delete does not call reInit. The view is told which item
        // went away through itemDeleted and must update its own list.
        deleteGeoFence.params(item.resourceId, item.id).execute {
            it.either(
                    {
                        ifViewAttached { view ->
                            view.onFailureDelete()
                        }
                    },
                    {
                        ifViewAttached { view ->
                            view.itemDeleted(item)
                        }
                    }
            )
        }
    }

    override fun loadGeoFenceDetails(item: GeoFenceWithVisibleState) {
        loadGeoFenceDetails.params(item.resourceId, item.id).execute {
            // A failed details load is ignored, so the view gets no callback and no error.
            it.either(
                    { },
                    { geoFence ->
                        ifViewAttached { view ->
                            view.detailsReady(geoFence)
                        }
                    }
            )
        }
    }

    override fun isEnableSubscription(isEnable: Boolean) {
        if (isEnable) {
            // The check runs before subscribe, so it sees the state from before this call. An
            // immediate reInit happens only when no GEOFENCES_UPDATED subscription existed yet.
            ifNoSubscription(Event.GEOFENCES_UPDATED) { reInit() }
            subscribe(Event.GEOFENCES_UPDATED) { reInit() }
        } else {
            // While disabled, GEOFENCES_UPDATED events do not trigger reInit.
            unSubscribe(Event.GEOFENCES_UPDATED)
        }
    }

    override fun editGeoFence(listener: BaseGeoFencesController<*, *, *>, item: GeoFenceWithVisibleState, canCrudNotification: Boolean) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "EDIT_GEOFENCE"
                )
        ).execute { }
        // The chosen item is passed as the second argument and the third is left null.
        // createGeoFence uses the same navigator call with no item.
        navigator.editGeoFence(listener, item, null, canCrudNotification)
    }

    /**
     * This method sends no analytics. Each of the three loads reports to its own view callbacks,
     * so the view may receive the list and the permissions in separate steps.
     */
    private fun reInit() {
        getGeoFences.execute {
            it.either(
                       {
                           ifViewAttached{ view ->
                               view.onFailureLoadGeoFences()
                           }
                       },
                    {
                        ifViewAttached {  view ->
                            view.onGeoFencesLoaded(it.toPresentation())
                        }
                    }
            )
        }
        // A failed check maps to accessDenied. A successful check passes its Boolean unchanged to
        // hasAccess, so false arrives through hasAccess and not accessDenied.
        canCrudGeoFences.execute {
            it.either(
                    {
                        ifViewAttached { view ->
                            view.accessDenied()
                        }
                    },
                    {
                        ifViewAttached { view ->
                            view.hasAccess(it)
                        }
                    }
            )
        }
        // Both a failed check and a false result end in notificationAccessDenied, so the view
        // cannot tell them apart. Only true calls hasNotificationAccess.
        canCrudNotification.execute {
            it.either(
                    {
                        ifViewAttached { view ->
                            view.notificationAccessDenied()
                        }
                    },
                    {
                        if (it) {
                            ifViewAttached { view ->
                                view.hasNotificationAccess()
                            }
                        } else {
                            ifViewAttached { view ->
                                view.notificationAccessDenied()
                            }
                        }
                    }
            )
        }
    }

    override fun copyGeoFence(geoFence: GeoFenceWithVisibleState, canCrudNotification: Boolean, namePostfix: String) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "COPY_GEOFENCE"
                )
        ).execute { }
        // The copy is made in the same resource as the source, with namePostfix passed to the use
        // case. The result comes back through geoFenceUpdated, not through a reInit reload.
        copyGeoFence.params(geoFence.resourceId, geoFence.id, namePostfix).execute {
            it.either(
                    {
                        ifViewAttached { view ->
                            view.onFailureCopy()
                        }
                    },
                    {
                        ifViewAttached { view ->
                            view.geoFenceUpdated(it.toPresentation())
                        }
                    }
            )
        }
    }

    override fun createGeoFenceNotification(geoFence: GeoFenceWithVisibleState) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "CREATE_GEOFENCE_NOTIFICATION"
                )
        ).execute { }
        // This hands off to the navigator at once. No permission check or use case runs here.
        navigator.createGeoFenceNotification(geoFence)
    }

    override fun createGeoFence(listener: BaseGeoFencesController<*, *, *>, canCrudNotification: Boolean) {
        analyticsPostEvent.params(
                AnalyticsEvent(
                        "geofence_menu",
                        "type",
                        "CREATE_GEOFENCE"
                )
        ).execute { }
        // This is the same navigator entry as editing, with no geofence given.
        navigator.editGeoFence(listener, null, null, canCrudNotification)
    }
}
