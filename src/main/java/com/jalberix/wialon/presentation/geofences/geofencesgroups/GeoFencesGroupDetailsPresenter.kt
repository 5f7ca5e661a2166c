/*
 * Drives a geofence group details screen: it loads a resource's geofences, creates or updates a
 * group, loads a measure value and posts analytics events. Each operation sets params on a use
 * case, runs it with a callback and splits the either result. On success the result goes to the
 * view only if one is attached. Create and update also report failures, while failed list and
 * measure loads are silently dropped. getGeoFences additionally subscribes to UNIT_UPDATE, and
 * previousList is the only shared state, used to skip redundant list redraws.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure
import com.jalberix.wialon.domain.interactor.GetResourceMeasure
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFencesGroup
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesForResource
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFencesGroup
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsContract.ContractView
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsContract.Presenter
import com.jalberix.wialon.presentation.model.toPresentation
import javax.inject.Inject

class GeoFencesGroupDetailsPresenter @Inject constructor(
    private val getGeoFencesForResource: GetGeoFencesForResource,
    private val updateGeoFencesGroup: UpdateGeoFencesGroup,
    private val createGeoFencesGroup: CreateGeoFencesGroup,
    private val getResourceMeasure: GetResourceMeasure,
    private val getCurrentResourceMeasure: GetCurrentResourceMeasure,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<ContractView>(subscriber), Presenter {

    /**
     * Last list actually shown. It is null before the first shown load, so any first non-null
     * result counts as a change.
     */
    private var previousList: List<GeoFenceDomainEntity>? = null

    override fun trackScreen() = super.trackScreen()

    /**
     * The result callback is empty, so the event is posted without any feedback to the caller or
     * view.
     */
    override fun postAnalyticsEvent(name: String) {
        val params = AnalyticsEvent(name)
        analyticsPostEvent.params(params).execute { }
    }

    override fun getGeoFences(resourceId: Long?) {
        // On every UNIT_UPDATE this reloads with the same resourceId. The reload passes the change
        // check below, so an unchanged list does not redraw the view.
        subscribe(Event.UNIT_UPDATE) { getGeoFences(resourceId) }
        // The failure branch is empty, so the view keeps whatever list it already had.
        getGeoFencesForResource.params(resourceId).execute { either ->
            either.either({ }, { list ->
                // Only refresh the view when the list actually changed
                if (previousList != list) {
                    ifViewAttached { view ->
                        view?.showGeoFences(list.toPresentation().toMutableList())
                        // Updated only when an attached view is asked to show the list, inside
                        // the change check; a load finishing while detached records nothing.
                        previousList = list
                    }
                }
            })
        }
    }

    override fun updateGeoFencesGroup(
        geoFencesGroup: GeoFencesGroupModel,
        currentName: String?,
        currentDescription: String?,
        isFromNotification: Boolean,
        fences: List<Long>?
    ) {
        // Name and description fall back to the group's stored values only when null, so an empty
        // string is sent as is. A null fences list becomes an empty zone list rather than the
        // group's existing zones.
        updateGeoFencesGroup
            .params(
                GeoFencesGroup(
                    id = geoFencesGroup.id,
                    resourceId = geoFencesGroup.resourceId,
                    name = currentName
                        ?: geoFencesGroup.name,
                    description = currentDescription
                        ?: geoFencesGroup.description,
                    zones = fences ?: emptyList()
                )
            )
            .execute {
                // Both outcomes pass isFromNotification back to the view. Success converts the
                // returned domain group to its presentation model first.
                it.either(
                    {
                        ifViewAttached { view ->
                            view?.onFailure(isFromNotification)
                        }
                    },
                    { group ->
                        ifViewAttached { view ->
                            view?.geoFencesGroupUpdated(
                                group.toPresentation(),
                                isFromNotification
                            )
                        }
                    })
            }
    }

    override fun getResourceMeasure(resourceId: Long?) {
        // With an id, the measure of that resource is loaded. A null id falls back to the current
        // resource's measure. Failures are ignored in both branches.
        if (resourceId != null)
            getResourceMeasure.param(resourceId)
                .execute {
                    it.either({ }, { measure: Int ->
                        ifViewAttached { view -> view?.onResourceMeasureLoaded(measure) }
                    })
                }
        else
            getCurrentResourceMeasure.execute {
                it.either(
                    { }
                ) { measure: Int ->
                    ifViewAttached {
                        it?.onResourceMeasureLoaded(measure)
                    }
                }
            }
    }

    override fun createGeoFencesGroup(
        currentName: String,
        currentDescription: String,
        isFromNotification: Boolean,
        geoFences: List<Long>?
    ) {
        // The geoFences list, even when null, is passed through unchanged, unlike the update path,
        // which turns null into an empty list.
        createGeoFencesGroup
            .params(currentName, currentDescription, geoFences)
            .execute {
                it.either(
                    {
                        ifViewAttached { view ->
                            view?.onFailure(isFromNotification)
                        }
                    },
                    { group ->
                        ifViewAttached { view ->
                            view?.geoFencesGroupCreated(
                                group.toPresentation(),
                                isFromNotification
                            )
                        }
                    })
            }
    }

}
