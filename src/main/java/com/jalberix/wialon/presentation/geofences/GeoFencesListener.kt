/*
 * Gives the geofence list and the group list a single callback target. It covers loading results
 * and progress, plus item actions: select, show on map, show or hide details, and delete.
 * Overloads taking GeoFenceWithVisibleState or GeoFencesGroupModel let both lists use the same
 * method names.
 */
package com.jalberix.wialon.presentation.geofences

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupModel
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState

/**
 * The screen hosting the geofence and geofence group lists: the lists report loading, selection and
 * map requests to it.
 */
interface GeoFencesListener {
    fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>)
    fun onGeoFencesGroupsLoaded(geoFences: List<GeoFencesGroupModel>)
    /**
     * A single failure callback without details serves both lists.
     */
    fun onFailure()
    fun showProgress()
    fun hideProgress()
    fun showOnMap(item: GeoFenceWithVisibleState)
    fun showOnMap(item: GeoFencesGroupModel)
    fun showDetails(geoFence: GeoFenceDetails)
    fun hideDetails()
    fun itemSelected(item: GeoFenceWithVisibleState)
    fun itemSelected(item: GeoFencesGroupModel)
    fun itemDeleted(item: GeoFenceWithVisibleState)
}
