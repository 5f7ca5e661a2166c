/*
 * Declares the MVP contract between the geofence groups screen and its presenter. The view calls
 * the presenter to load, create, edit, copy, delete, show and hide geofences and groups, and to
 * set up notifications. The presenter answers through view callbacks. Results come back as data
 * (loaded groups, an updated geofence, details), as one failure callback per kind of operation, or
 * as granted-or-denied access callbacks. The presenter contract also extends AnalyticsPresenter.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GeoFencesGroupsContract {

    interface ContractView : BaseMvpView {
        fun onGeoFencesGroupsLoaded(geoFences: List<GeoFencesGroupModel>)

        fun itemDeleted(item: GeoFenceWithVisibleState)

        fun itemDeleted(item: GeoFencesGroupModel)

        fun geoFenceUpdated(toPresentation: GeoFenceWithVisibleState)

        fun showOnMap(item: GeoFenceWithVisibleState)

        fun showOnMap(item: GeoFencesGroupModel)

        fun accessDenied()

        /**
         * Receives one flag per resource, keyed by resource id.
         */
        fun hasAccess(resourcesWithAccess: Map<Long, Boolean>)

        fun hasNotificationAccess()

        fun notificationAccessDenied()

        fun onFailureLoadGeoFences()

        fun onFailureDelete()

        fun onFailureCopy()

        fun onFailureChangeVisibility()

        /**
         * Called by GeoFencesGroupsState with the saved selected position when a show-data state
         * is applied.
         */
        fun onRestored(position: Int)

        fun detailsReady(geoFence: GeoFenceDetails)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun isEnableSubscription(isEnable: Boolean)

        fun loadGeoFences()

        fun loadGeoFenceDetails(item: GeoFenceWithVisibleState)

        /**
         * Create and edit calls take the controller as a listener, plus whether notification
         * create, read, update and delete is allowed.
         */
        fun createGeoFencesGroup(listener: BaseGeoFencesController<*, *, *>, canCrudNotification: Boolean)

        fun editGeoFencesGroup(
            listener: BaseGeoFencesController<*, *, *>,
            item: GeoFencesGroupModel,
            canCrudNotification: Boolean
        )

        fun deleteGeoFence(item: GeoFenceWithVisibleState)

        fun deleteGeoFencesGroup(item: GeoFencesGroupModel)

        fun copyGeoFence(geoFence: GeoFenceWithVisibleState, canCrudNotification: Boolean,  namePostfix: String)

        fun createGeoFenceNotification(geoFence: GeoFenceWithVisibleState)

        fun createGeoFenceNotification(geoFencesGroup: GeoFencesGroupModel)

        fun editGeoFence(
            listener: BaseGeoFencesController<*, *, *>,
            item: GeoFenceWithVisibleState,
            canCrudNotification: Boolean
        )

        /**
         * Both flags default to true, so a bare call makes the geofence visible and asks for it to
         * be shown on the map.
         */
        fun makeGeoFenceVisible(
            item: GeoFenceWithVisibleState,
            showOnMap: Boolean = true,
            isVisible: Boolean = true
        )

        fun makeGeoFencesGroupVisible(
            item: GeoFencesGroupModel,
            showOnMap: Boolean = true
        )

        /**
         * One entry point serves both geofences and groups; isGroup tells them apart, and
         * geoFenceId carries the id of either.
         */
        fun showDescription(
            name: String,
            description: String?,
            resourceId: Long,
            geoFenceId: Long,
            isCanCrud: Boolean,
            isGroup: Boolean,
        )
    }
}
