/*
 * Presenter for the geofence details screen: it turns view requests into use-case calls and hands
 * each result back to the view only while one is attached. Loading details chains a second lookup
 * of the resource's groups before the view gets them, and creating chains a visibility change
 * before the view hears of success. Updates merge user edits over the existing details. Group
 * lists are pushed only when they differ from the last list shown, which is tracked in
 * previousList.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure
import com.jalberix.wialon.domain.interactor.GetResourceMeasure
import com.jalberix.wialon.domain.interactor.ResolveAddress
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFence
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsForResource
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFence
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.toPresentation
import javax.inject.Inject

class GeoFenceDetailsPresenter @Inject constructor(
        private val navigator: AppNavigator,
        private val loadGeoFenceDetails: LoadGeoFenceDetails,
        private val getGeofenceGroupsForResource: GetGeoFencesGroupsForResource,
        private val updateGeoFence: UpdateGeoFence,
        private val createGeoFence: CreateGeoFence,
        private val resolveAddress: ResolveAddress,
        private val getResourceMeasure: GetResourceMeasure,
        private val getCurrentResourceMeasure: GetCurrentResourceMeasure,
        private val changeGeoFenceVisibility: ChangeGeoFenceVisibility,
        private val analyticsPostEvent: AnalyticsPostEvent,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
        private val subscriber: EventSubscriber
) : BaseMvpPresenter<GeoFenceDetailsContract.ContractView>(subscriber),
        GeoFenceDetailsContract.Presenter {

    /**
     * Last group list handed to an attached view. It is null until the first push, so the first
     * successful load is always shown.
     */
    private var previousList: List<GeoFencesGroup>? = null

    /**
     * Fire-and-forget: the result callback is empty, so a failure to post the event is dropped.
     */
    override fun postAnalyticsEvent(name: String) = analyticsPostEvent.params(AnalyticsEvent(name)).execute {}

    /**
     * Loads details with the flag set to true, then adds the resource's groups. If the group
     * lookup fails, the view still gets the details, but setGroupsForThisGeofence is never called
     * on them. A failure of the first load calls onFailure with no arguments.
     */
    override fun loadGeoFenceDetails(item: GeoFenceWithVisibleState) {
        loadGeoFenceDetails.params(item.resourceId, item.id, true).execute {
            it.either(
                    {
                        ifViewAttached { view -> view.onFailure() }
                    },
                    {
                        ifViewAttached { view ->
                            // Nested group lookup. Its result only arrives through the callback
                            // below, so the details are handed to the view from inside it.
                            getGeofenceGroupsForResource.params(item.resourceId).execute { result ->
                                result.either(
                                        fnL = { _ ->
                                            ifViewAttached { currentView -> currentView.detailsReady(it) }
                                        },
                                        fnR = { list ->
                                            it.setGroupsForThisGeofence(list)
                                            ifViewAttached { currentView -> currentView.detailsReady(it) }
                                            Unit
                                        }
                                )
                            }
                        }
                    }
            )
        }
    }

    /**
     * Each call registers a UNIT_UPDATE handler that runs getGroups again with the same id, then
     * fetches once now. Failures are ignored. Lists are compared with equals, so a re-fetch that
     * yields an equal list does not redraw the view.
     */
    override fun getGroups(geofenceResourceId: Long?) {
        subscribe(Event.UNIT_UPDATE) { getGroups(geofenceResourceId) }
        getGeofenceGroupsForResource.params(geofenceResourceId).execute {
            it.either(
                    { },
                    { newList ->
                        if (previousList != newList) {
                            ifViewAttached { view ->
                                view.showGroups(newList)
                                // Stored only when an attached view was shown the list, so a list
                                // loaded while detached is pushed after re-attach.
                                previousList = newList
                            }
                        }
                    }
            )
        }
    }

    override fun updateGeoFence(geoFence: GeoFenceDetails,
                                currentName: String?,
                                currentDescription: String?,
                                minVisibility: Int?,
                                maxVisibility: Int?,
                                type: Int,
                                icon: String?,
                                currentColor: Int?,
                                point: GeoFencePoint?,
                                isFromNotification: Boolean,
                                groups: List<GeoFencesGroup>) {
        // Each nullable argument falls back to the matching field of geoFence, so null means
        // unchanged. Example: currentName null and currentColor 5 keep the old name but store
        // color 5. The groups argument always replaces the old groups.
        val updatedGeoFenceDetails = GeoFenceDetails(geoFence.resourceId,
                geoFence.geoFenceId,
                currentName ?: geoFence.name,
                currentColor ?: geoFence.color,
                description = currentDescription ?: geoFence.description,
                groups = groups,
                minVisibleZoom = minVisibility ?: geoFence.minVisibleZoom,
                maxVisibleZoom = maxVisibility ?: geoFence.maxVisibleZoom)
        // A given point replaces the whole point list with that single point; without one, the old
        // points are copied. Example: old points [a, b, c] plus point p give [p], while a null
        // point gives [a, b, c].
        val mutablePointsList = mutableListOf<GeoFencePoint>()
        if (point != null) {
            mutablePointsList.add(point)
        } else {
            mutablePointsList.addAll(geoFence.points)
        }
        updatedGeoFenceDetails.points = mutablePointsList.toList()
        // wParam is not editable here, so it is carried over unchanged. Only type and icon are
        // taken straight from the arguments.
        updatedGeoFenceDetails.wParam = geoFence.wParam

        updatedGeoFenceDetails.type = type
        // A null icon is stored as an empty string. Unlike the other fields, it does not fall back
        // to geoFence's icon.
        updatedGeoFenceDetails.icon = icon ?: ""

        // isFromNotification is passed through to both outcomes so the view can react according to
        // where the edit started.
        updateGeoFence.params(updatedGeoFenceDetails).execute {
            it.either(fnL =  {
                ifViewAttached { view -> view.onFailure(isFromNotification) }
            }, fnR = {
                ifViewAttached { view -> view.geoFenceUpdated(it.toPresentation(), isFromNotification) }
            })
        }
    }

    /**
     * A known resource id asks for that resource's measure, and a null id falls back to the
     * current resource's measure. Both paths deliver the result to onResourceMeasureLoaded.
     */
    override fun getResourceMeasure(resourceId: Long?) {
        if (resourceId != null) {
            getResourceMeasure.param(resourceId).execute {
                it.either(fnL = {
                    //TODO error handling.
                }, fnR = {
                    ifViewAttached { view -> view.onResourceMeasureLoaded(it) }
                })
            }
        } else {
            getCurrentResourceMeasure.execute {
                it.either(fnL = {
                    //TODO error handling.
                }, fnR = {
                    ifViewAttached { view -> view.onResourceMeasureLoaded(it) }
                })
            }
        }
    }

    /**
     * T must be both a Controller and a VisibilityListener, so the navigator can show the editor
     * and the edited range can be sent back to the same object. Screen tracking runs after
     * navigation, and its result is ignored.
     */
    override fun <T> editVisibility(minVisibility: Int, maxVisibility: Int, listener: T)
            where T: Controller, T: EditVisibilityController.VisibilityListener {
        navigator.editGeoFenceVisibility(minVisibility, maxVisibility, listener)
        analyticsTrackScreen.params("path_geofences_visibility").execute {}
    }

    /**
     * A resolved address is passed to updateDescription. On failure, the view is left untouched.
     */
    override fun resolveAddress(latitude: Double, longitude: Double) {
        resolveAddress.params(latitude, longitude).execute {
            it.either(fnL = {
                //don't handle for now.
            }, fnR = {
                ifViewAttached { view -> view.updateDescription(it) }
            })
        }
    }

    /**
     * Creation takes two steps: the geofence is created, then its visibility is turned on with
     * true. geoFenceCreated is sent only after both steps succeed, and a failure of either step
     * calls onFailure with isFromNotification.
     */
    override fun createGeoFence(currentName: String, currentDescription: String,
                                minVisibility: Int, maxVisibility: Int, currentColor: Int?,
                                point: GeoFencePoint, isFromNotification: Boolean,
                                groups: List<GeoFencesGroup>) {
        createGeoFence.params(currentName, currentDescription, minVisibility, maxVisibility,
                currentColor!!, point, groups).execute {
            it.either(fnL =  {
                ifViewAttached { view -> view.onFailure(isFromNotification) }
            }, fnR = { created ->
                ifViewAttached { view ->
                    changeGeoFenceVisibility.params(created.resourceId, created.id, true).execute {
                        it.either(fnL = {
                            ifViewAttached { view.onFailure(isFromNotification) }
                        }, fnR = {
                            ifViewAttached { currentView ->  currentView.geoFenceCreated(created.toPresentation(), isFromNotification)}
                        })
                    }
                }
            })
        }
    }
}
