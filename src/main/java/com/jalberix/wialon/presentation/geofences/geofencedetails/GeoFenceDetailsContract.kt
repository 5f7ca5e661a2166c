/*
 * Declares the MVP contract for the geofence details screen. ContractView receives callbacks for
 * created, updated and loaded geofences, failures, a resolved address description, a resource
 * measure and group lists. Presenter, bound to that view and also an AnalyticsPresenter, offers
 * loading, creating and updating geofences, address resolution, and fetching measures and groups.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class GeoFenceDetailsContract {

    interface ContractView : BaseMvpView {
        fun updateDescription(address: String)

        /**
         * isFromNotification defaults to false here and in geoFenceUpdated and onFailure, so
         * implementations see false unless a caller passes true.
         */
        fun geoFenceCreated(geoFence: GeoFenceWithVisibleState, isFromNotification: Boolean = false)

        fun geoFenceUpdated(geoFence: GeoFenceWithVisibleState, isFromNotification: Boolean = false)

        fun onFailure(isFromNotification: Boolean = false)

        fun detailsReady(geoFence: GeoFenceDetails)

        fun onResourceMeasureLoaded(measure: Int)

        fun showGroups(groups: List<GeoFencesGroup>)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun loadGeoFenceDetails(item: GeoFenceWithVisibleState)

        fun resolveAddress(latitude: Double, longitude: Double)

        /**
         * groups defaults to an empty list, so callers that don't manage groups can omit it.
         */
        fun createGeoFence(currentName: String, currentDescription: String,
                                  minVisibility: Int, maxVisibility: Int, currentColor: Int?,
                                  point: GeoFencePoint, isFromNotification: Boolean = false, groups: List<GeoFencesGroup> = emptyList())

        /**
         * Only geoFence and type are required; every edited field is nullable, and groups defaults
         * to an empty list as in createGeoFence.
         */
        fun updateGeoFence(geoFence: GeoFenceDetails, currentName: String?,
                                  currentDescription: String?, minVisibility: Int?, maxVisibility: Int?, type: Int, icon: String?,
                                  currentColor: Int?, point: GeoFencePoint?, isFromNotification: Boolean = false, groups: List<GeoFencesGroup> = emptyList())

        fun getResourceMeasure(resourceId: Long?)

        /**
         * The where clause requires one argument that is both a Conductor Controller and an
         * EditVisibilityController.VisibilityListener.
         */
        fun <T> editVisibility(minVisibility: Int, maxVisibility: Int, listener: T) where T : Controller, T : EditVisibilityController.VisibilityListener

        fun getGroups(geofenceResourceId: Long?)
    }
}
