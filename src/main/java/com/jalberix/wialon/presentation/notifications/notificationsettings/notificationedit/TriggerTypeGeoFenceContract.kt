/*
 * MVP contract for choosing geofences: the presenter offers loadGeoFences, and the view receives
 * either the domain geofence list or an onFailure call without details.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

class TriggerTypeGeoFenceContract {
    interface Presenter : MvpPresenter<ContractView> {
        fun loadGeoFences()
    }

    interface ContractView : MvpView {
        fun onGeoFencesLoaded(items: List<GeoFenceDomainEntity>)
        fun onFailure()
    }
}
