/*
 * Runs the geofence groups screen: each menu action first posts an analytics event, whose empty
 * callback drops any result. It then either hands off to the navigator or runs a use case. A use
 * case's Either result goes to a failure or success method on the view, but only while a view is
 * attached. Visibility changes end in reInit, which reloads the groups and rechecks both access
 * rights. isEnableSubscription ties that same reload to GEOFENCES_UPDATED events. Results come
 * back through separate callbacks, and nothing here orders them against each other.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.CanCrudNotification
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFencesGroupVisibility
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFencesGroup
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsWithVisibility
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.toPresentation

import javax.inject.Inject

/**
 * Presenter which controls geo fences groups screen state and logic.
 *
 */
class GeoFencesGroupsPresenter @Inject constructor(
        private val navigator: AppNavigator,
        private val getGeoFencesGroups: GetGeoFencesGroupsWithVisibility,
        private val changeGeoFencesGroupVisibility: ChangeGeoFencesGroupVisibility,
        private val deleteGeoFence: DeleteGeoFence,
        private val deleteGeoFencesGroup: DeleteGeoFencesGroup,
        private val canCrudGeoFences: CanCrudGeoFences,
        private val canCrudNotification: CanCrudNotification,
        private val loadGeoFenceDetails: LoadGeoFenceDetails,
        private val copyGeoFence: CopyGeoFence,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
        subscriber: EventSubscriber
) : BaseMvpPresenter<GeoFencesGroupsContract.ContractView>(subscriber)
        , GeoFencesGroupsContract.Presenter {

    /**
     * Adds no logic of its own; it meets the contract's method by calling the base presenter's
     * version.
     */
    override fun postAnalyticsEvent(event: String) = super.postAnalyticsEvent(event)

    override fun trackScreen() {
        // The screen is reported under a fixed path key, and a failure is ignored because the
        // callback is empty.
        analyticsTrackScreen
                .params("path_geofences")
                .execute {}
    }

    override fun loadGeoFences() {
        // A failure maps to accessDenied, but a success passes its boolean straight to hasAccess,
        // so a false result reaches the view as hasAccess(false), not accessDenied.
        canCrudGeoFences.execute {
            it.either({
                ifViewAttached { view -> view.accessDenied() }
            }, {
                ifViewAttached { view -> view.hasAccess(it) }
            })
        }
        // Notification rights are folded differently from geofence rights: both a failure and a
        // false result give notificationAccessDenied, and only true gives hasNotificationAccess.
        canCrudNotification.execute {
            it.either({
                ifViewAttached { view -> view.notificationAccessDenied() }
            }, {
                if (it) ifViewAttached { view -> view.hasNotificationAccess() }
                else ifViewAttached { view -> view.notificationAccessDenied() }
            })
        }
    }


    override fun showDescription(name: String, description: String?, resourceId: Long, geoFenceId: Long,
                                 isCanCrud: Boolean, isGroup: Boolean) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofences_group_menu","type", "DESCRIPTION"))
                .execute {}
        // The third argument flags a missing description, so both null and "" give true, while
        // "abc" gives false.
        navigator.showDescription(name, description, description.isNullOrEmpty(), resourceId, geoFenceId, isCanCrud, isGroup)
    }

    override fun makeGeoFenceVisible(item: GeoFenceWithVisibleState, showOnMap: Boolean, isVisible: Boolean) {
        // With no braces, the if covers only the analytics chain, so the visibility change below
        // runs whether or not showOnMap is set.
        if (!showOnMap)
            analyticsPostEvent
                    .params(AnalyticsEvent("geofence_menu", "type", if (isVisible) "MAKE_GEOFENCE_VISIBLE" else "MAKE_GEOFENCE_INVISIBLE"))
                    .execute {}
        // A single geofence goes through the group visibility use case as a one-element id list,
        // with isVisible as the target state itself rather than a toggle.
        changeGeoFencesGroupVisibility
                .params(item.resourceId,
                        listOf(item.id),
                        isVisible)
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureChangeVisibility() }
                    }, {
                        // On success the map request is sent before reInit reloads the whole list,
                        // so showOnMap gets the item as it was passed in.
                        if (showOnMap) ifViewAttached { view -> view.showOnMap(item) }
                        reInit()
                    })
                }
    }

    override fun makeGeoFencesGroupVisible(item: GeoFencesGroupModel, showOnMap: Boolean) {
        if (!showOnMap)
            // The analytics label is chosen from the group's current isVisible, while the request
            // below asks for the opposite state.
            analyticsPostEvent
                    .params(AnalyticsEvent("geofences_group_menu", "type", if (item.isVisible) "MAKE_VISIBLE" else "MAKE_INVISIBLE"))
                    .execute {}
        // The group is toggled: the target is the negation of item.isVisible, applied to every
        // child id, so a visible group with children 3 and 7 sends (resourceId, [3, 7], false).
        changeGeoFencesGroupVisibility
                .params(item.resourceId,
                        item.child.map { it.id },
                        !item.isVisible)
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureChangeVisibility() }
                    }, {
                        if (showOnMap) ifViewAttached { view -> view.showOnMap(item) }
                        reInit()
                    })
                }
    }

    override fun deleteGeoFence(item: GeoFenceWithVisibleState) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofence_menu","type", "DELETE_GEOFENCE"))
                .execute {}
        // Unlike visibility changes, a successful delete triggers no reload; the view is handed
        // the same item that was passed in.
        deleteGeoFence
                .params(item.resourceId, item.id)
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureDelete() }
                    }, {
                        ifViewAttached { view -> view.itemDeleted(item) }
                    })
                }
    }

    override fun loadGeoFenceDetails(item: GeoFenceWithVisibleState) {
        // No analytics event is posted here, and a failure reuses the load-failure callback
        // instead of a separate one.
        loadGeoFenceDetails
                .params(item.resourceId, item.id)
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureLoadGeoFences() }
                    }, { geoFence ->
                        ifViewAttached { view -> view.detailsReady(geoFence) }
                    })
                }
    }

    override fun deleteGeoFencesGroup(item: GeoFencesGroupModel) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofences_group_menu", "type", "DELETE"))
                .execute {}
        // Deleting a group sends the group id together with the ids of all its children in one
        // request.
        deleteGeoFencesGroup
                .params(item.resourceId, item.id, item.child.map { it.id })
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureDelete() }
                    }, {
                        ifViewAttached { view -> view.itemDeleted(item) }
                    })
                }
    }

    override fun editGeoFence(listener: BaseGeoFencesController<*, *, *>, item: GeoFenceWithVisibleState,
                              canCrudNotification: Boolean) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofence_menu", "type", "EDIT_GEOFENCE"))
                .execute {}
        // The third navigator argument is always null from this presenter.
        navigator.editGeoFence(listener, item, null, canCrudNotification)
    }


    override fun editGeoFencesGroup(listener: BaseGeoFencesController<*, *, *>,
                                    item: GeoFencesGroupModel,
                                    canCrudNotification: Boolean) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofences_group_menu", "type", "EDIT"))
                .execute {}
        // This uses the same navigator route as createGeoFencesGroup, which calls it with a null
        // item instead.
        navigator.editGeoFencesGroup(listener, item, null, canCrudNotification)
    }


    override fun copyGeoFence(geoFence: GeoFenceWithVisibleState,
                              canCrudNotification: Boolean, namePostfix: String) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofence_menu", "type", "COPY_GEOFENCE"))
                .execute {}
        // The name postfix is passed to the copy use case as is, and on success the returned
        // domain object is converted with toPresentation before the view receives it.
        copyGeoFence.params(geoFence.resourceId, geoFence.id, namePostfix)
                .execute {
                    it.either({
                        ifViewAttached { view -> view.onFailureCopy() }
                    }, { copiedGeoFence ->
                        ifViewAttached { view -> view.geoFenceUpdated(copiedGeoFence.toPresentation()) }
                    })
                }

    }

    override fun createGeoFenceNotification(geoFence: GeoFenceWithVisibleState) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION"))
                .execute {}
        // This overload takes a single geofence, and the one below takes a whole group; each logs
        // under its own menu category.
        navigator.createGeoFenceNotification(geoFence)
    }

    override fun createGeoFenceNotification(geoFencesGroup: GeoFencesGroupModel) {
        analyticsPostEvent
                .params(AnalyticsEvent("geofences_group_menu", "type", "CREATE_NOTIFICATION"))
                .execute {}

        navigator.createGeoFenceNotification(geoFencesGroup)
    }

    override fun createGeoFencesGroup(listener: BaseGeoFencesController<*, *, *>,
                                      canCrudNotification: Boolean) {
        // This is logged under the geofence menu category, not the groups menu category used by
        // the other group actions.
        analyticsPostEvent
                .params(AnalyticsEvent("geofence_menu","type", "CREATE_GEOFENCES_GROUP"))
                .execute {}
        navigator.editGeoFencesGroup(listener, null, null, canCrudNotification)
    }

    override fun isEnableSubscription(isEnable: Boolean) {
        if (isEnable) {
            // The ifNoSubscription check comes before subscribe, so it sees the state from before
            // this call registers its handler.
            ifNoSubscription(Event.GEOFENCES_UPDATED) { reInit() }
            subscribe(Event.GEOFENCES_UPDATED) { reInit() }
        } else
            unSubscribe(Event.GEOFENCES_UPDATED)
    }

    /**
     * This is the full refresh: unlike loadGeoFences, it also fetches the group list, which is
     * converted with toPresentation before onGeoFencesGroupsLoaded. All three requests start
     * independently, so the access callbacks may reach the view before or after the list.
     */
    fun reInit() {
        getGeoFencesGroups.execute {
            it.either({
                ifViewAttached { view -> view.onFailureLoadGeoFences() }
            }, { geoFencesGroup ->
                ifViewAttached { view -> view.onGeoFencesGroupsLoaded(geoFencesGroup.toPresentation()) }
            })
        }
        // This follows the same rule as in loadGeoFences: any successful boolean, false included,
        // is forwarded to hasAccess.
        canCrudGeoFences.execute {
            it.either({ ifViewAttached { view -> view.accessDenied() } },
                    { ifViewAttached { view -> view.hasAccess(it) } }
            )
        }
        // This repeats the notification folding from loadGeoFences, so a failure and false both
        // end in notificationAccessDenied.
        canCrudNotification.execute {
            it.either({
                ifViewAttached { view -> view.notificationAccessDenied() }
            }, {
                if (it) ifViewAttached { view -> view.hasNotificationAccess() }
                else ifViewAttached { view -> view.notificationAccessDenied() }
            })
        }

    }
}
