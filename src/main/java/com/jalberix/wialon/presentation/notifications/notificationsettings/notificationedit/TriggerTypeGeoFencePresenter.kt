/*
 * Fetches geofences through the GetGeoFences use case and passes them to the attached view sorted
 * by name with NaturalOrderComparator, or tells the view that loading failed.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class TriggerTypeGeoFencePresenter @Inject constructor(
        private val getGeoFences: GetGeoFences) : MvpBasePresenter<TriggerTypeGeoFenceContract.ContractView>(),
        TriggerTypeGeoFenceContract.Presenter {

    override fun loadGeoFences() {
        // The left branch carries a Failure and the right one the geofence list; both reach the
        // view only through ifViewAttached, so a result that arrives after detach is dropped.
        getGeoFences.execute { it.either(
                fnL = {
                    ifViewAttached { view -> view.onFailure() }
                },
                fnR = { geofences ->
                    ifViewAttached { view -> view.onGeoFencesLoaded(geofences.sortedWith(Comparator { geo1, geo2 -> NaturalOrderComparator().compare(geo1.name, geo2.name) })) }
                }) }
    }

}
