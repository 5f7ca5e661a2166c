/*
 * Presenter for the geofence content screen that checks geofence CRUD access, reads and saves
 * which tab is visible, and runs the access check again when zone visibility, session or geofence
 * events arrive. Results reach the view only while it is attached.
 */
package com.jalberix.wialon.presentation.geofences

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesTab
import com.jalberix.wialon.domain.interactor.geofence.SetGeoFencesTab
import com.jalberix.wialon.presentation.BaseMvpPresenter
import javax.inject.Inject

class GeoFencesContentPresenter @Inject constructor(private val canCrudGeoFences: CanCrudGeoFences,
                                                    private val getGeoFencesTab: GetGeoFencesTab,
                                                    private val setGeoFencesTab: SetGeoFencesTab,
                                                    subscriber: EventSubscriber) :
        BaseMvpPresenter<GeoFencesContentContract.ContractView>(subscriber),
        GeoFencesContentContract.Presenter {

    override fun loadGeoFences(isGroup: Boolean) {
        // Each handler calls this method again, so the access check repeats. The first two events
        // also make the view reload its geofences, while GEOFENCES_UPDATED only repeats the check.
        subscribe(Event.ZONE_VISIBILITY_UPDATE) {
            loadGeoFences(isGroup)
            ifViewAttached { it.reloadGeoFences() }
        }

        subscribe(Event.SESSION_RESTORED) {
            loadGeoFences(isGroup)
            ifViewAttached { it.reloadGeoFences() }
        }

        subscribe(Event.GEOFENCES_UPDATED) {
            loadGeoFences(isGroup)
        }

        canCrudGeoFences.execute {
            it.either({ ifViewAttached { it.accessDenied() } }, { access ->
                ifViewAttached { it.hasAccess(access) }
            })
        }
    }

    override fun getVisibleTab() {
        getGeoFencesTab.execute {
            it.either({ ifViewAttached { it.onFailureLoadGeoFences() } }, { tab ->
                // The stored tab value is inverted relative to the pager position
                ifViewAttached { it.selectTab(if (tab == 1) 0 else 1) }
            })
        }
    }

    override fun changeVisibleTab(isGroup: Boolean) {
        // The save result is ignored, so the view hears nothing about whether the write succeeded.
        setGeoFencesTab.params(isGroup).execute { }
    }
}
