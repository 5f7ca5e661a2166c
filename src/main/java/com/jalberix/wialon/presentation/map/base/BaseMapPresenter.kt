/*
 * Presenter for the map screens. It loads the settings and then every unit, and from those either
 * shows a one-time prompt to turn on clustering or passes the settings to the view. It also starts
 * and stops location updates. Event subscriptions are kept as id strings, where an empty string
 * means no subscription is active. The map long-click flow checks geofence access and then
 * notification access, caches both results in flags, and then shows either the long-click menu or
 * the navigation-app chooser.
 */
package com.jalberix.wialon.presentation.map.base

import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.ApplyAppSettings
import com.jalberix.wialon.domain.interactor.CanCrudNotification
import com.jalberix.wialon.domain.interactor.GetAllUnits
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences
import com.jalberix.wialon.domain.interactor.location.GetLocation
import com.jalberix.wialon.domain.interactor.location.ListenLocation
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.IntentNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class BaseMapPresenter @Inject constructor(
        private var loadSettings: LoadSettings,
        private val subscriber: EventSubscriber,
        private val listenLocation: ListenLocation,
        private val getLocation: GetLocation,
        private val applyAppSettings: ApplyAppSettings,
        private val getAllUnits: GetAllUnits,
        private val intentNavigator: IntentNavigator,
        private val canCrudGeoFences: CanCrudGeoFences,
        private val canCrudNotification: CanCrudNotification,
        private var navigator: AppNavigator
) : MvpBasePresenter<BaseMapContract.ContractView>(), BaseMapContract.Presenter {

    companion object {
        /**
         * The check is strictly greater than, so 100 units still go straight to onSettingsLoaded
         * while 101 units can trigger the dialog.
         */
        const val TOO_MANY_UNITS_COUNT = 100
    }

    /**
     * Both flags are false until a long click gets through the access checks, and later calls such
     * as goToCreateGeoFence read whatever the most recent long click left here.
     */
    private var canCrudGeoFencesFlag = false
    private var canCrudNotificationsFlag = false
    /**
     * Makes sure the clustering dialog is shown at most once, until a successful
     * changeClusteringSettings with an attached view sets this back to false.
     */
    private var isDialogShown = false
    /**
     * Each id is checked for emptiness before subscribing, so repeated start or load calls do not
     * stack duplicate handlers on the same event.
     */
    private var subscriberLocationUpdate: String = ""
    private var subscriberSettingsUpdateId: String = ""
    private var subscriberSessionUpdateId: String = ""
    private var allUnits: List<AppUnit> = listOf()

    override fun startLocationUpdate() {
        // Passing true turns listening on, the counterpart of the false passed in
        // stopLocationUpdate, and the result is ignored.
        listenLocation.params(true).execute { }
        // A one-shot fetch, so the view gets a position without waiting for the first
        // LOCATION_UPDATE event. Failures are dropped silently.
        getLocation.execute {
            it.either({ }) { location -> ifViewAttached { it.onLocationLoaded(location) } }
        }
        if (subscriberLocationUpdate.isEmpty()) {
            subscriberLocationUpdate = subscriber.subscribe(Event.LOCATION_UPDATE) { updateMyLocation() }
        }
    }

    override fun detachView() {
        super.detachView()
        // These ids are reset to empty, so a later loadSettings on this presenter will
        // subscribe again.
        subscriber.unsubscribe(subscriberSettingsUpdateId)
        subscriber.unsubscribe(subscriberSessionUpdateId)
        subscriberSettingsUpdateId = ""
        subscriberSessionUpdateId = ""
        // Stopping location here means location listening never outlives the attached view.
        stopLocationUpdate()
    }

    override fun stopLocationUpdate() {
        listenLocation.params(false).execute { }
        subscriber.unsubscribe(subscriberLocationUpdate)
        subscriberLocationUpdate = ""
    }

    override fun updateMyLocation() {
        getLocation.execute {
            it.either({ }) { location -> ifViewAttached { it.onLocationLoaded(location) } }
        }
    }

    override fun loadSettings(isNotificationMap: Boolean, isGeofenceMap: Boolean) {
        if (subscriberSettingsUpdateId.isEmpty()) {
            // The handlers capture the flags from the first call that subscribed. Later calls with
            // different flags reload with their own flags, but events keep reloading with the
            // captured ones until an unsubscribe clears the ids.
            subscriberSettingsUpdateId = subscriber.subscribe(Event.USER_UPDATE) {
                loadSettings(isNotificationMap = isNotificationMap, isGeofenceMap = isGeofenceMap)
            }
        }
        if (subscriberSessionUpdateId.isEmpty()) {
            subscriberSessionUpdateId = subscriber.subscribe(Event.SESSION_RESTORED) {
                loadSettings(isNotificationMap = isNotificationMap, isGeofenceMap = isGeofenceMap)
            }
        }
        // Settings are loaded first and then all units. An error at either stage is ignored, and
        // the view receives nothing for that load.
        loadSettings.execute {
            it.either({
            }) { settings ->
                getAllUnits.execute {
                    it.either({
                    }) {
                        // Stored even when no view is attached, because the field is written
                        // before the ifViewAttached check.
                        allUnits = it
                        ifViewAttached {
                            // on the main map, offer clustering once when there are too many units
                            if (isGeofenceMap.not()
                                    && isNotificationMap.not()
                                    && allUnits.size > TOO_MANY_UNITS_COUNT
                                    && !settings.isClustering
                                    && !settings.isClusteringAlreadyChangedAutomatically) {
                                // When the conditions hold but the dialog was already shown,
                                // neither branch reaches the view. For example, on the main map
                                // with 150 units and clustering off and never auto-changed, the
                                // first load shows the dialog, and later USER_UPDATE reloads
                                // deliver no settings until clustering is changed.
                                if (!isDialogShown) {
                                    isDialogShown = true
                                    it.showTooManyUnitsDialog()
                                }
                            } else {
                                it.onSettingsLoaded(settings)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun changeClusteringSettings() {
        // Turns clustering on and marks it as changed, so the next loadSettings skips the dialog.
        // It then runs applyAppSettings with default params and reloads the settings for the view.
        applyAppSettings.params(
                isClustering = true, isClusteringAlreadyChanged = true).execute {
            it.either({
            }) {
                applyAppSettings.params().execute {
                    loadSettings.execute {
                        it.either({}, { settings ->
                            ifViewAttached {
                                it.onSettingsLoaded(settings)
                                isDialogShown = false
                            }
                        })
                    }
                }
            }
        }
    }

    override fun changeMapLayerSettings(mapLayer: Int) {
        // Unlike loadSettings, this path does not load units, so changing the layer never
        // re-evaluates the clustering dialog.
        applyAppSettings.params(layer = mapLayer).execute {
            it.either({
            }) {
                applyAppSettings.params().execute {
                    loadSettings.execute {
                        it.either({}, { settings ->
                            ifViewAttached {
                                it.onSettingsLoaded(settings)
                            }
                        })
                    }
                }
            }
        }
    }

    override fun onMapLongClick(lat: Double, lon: Double, z: Int) {
        // The geofence editor menu needs three things: the access check succeeds, the feature flag
        // is on, and the access check returns something. In every other case the navigation apps
        // chooser is shown.
        canCrudGeoFences.execute {
            ifViewAttached { view ->
                it.either({
                    view.showNavigationApps(lat, lon, z)
                }) {
                    if (Features.isShowGeoFencesEditor()) {
                        handleAccessResult(it, lat, lon, z)
                    } else {
                        view.showNavigationApps(lat, lon, z)
                    }
                }
            }
        }
    }

    private fun handleAccessResult(access: Map<Long, Boolean>,
                                   lat: Double, lon: Double, z: Int) {
        // Only emptiness counts here, not the values. A map like mapOf(5L to false) still sets the
        // flag to true.
        canCrudGeoFencesFlag = access.isNotEmpty()
        canCrudNotification.execute {
            // When this fails, the notification flag keeps its value from an earlier long click.
            it.either({
                ifViewAttached { it.showNavigationApps(lat, lon, z) }
            }) {
                canCrudNotificationsFlag = it

                showNavigationAppsOrLongClickMenu(lat, lon, z)
            }
        }
    }

    /**
     * The choice depends only on the geofence flag. The notification flag is only passed on later
     * through goToCreateGeoFence.
     */
    private fun showNavigationAppsOrLongClickMenu(lat: Double, lon: Double, z: Int) {
        if (canCrudGeoFencesFlag) {
            ifViewAttached { it.showMapLongClickDialog(lat, lon, z) }
        } else {
            ifViewAttached { it.showNavigationApps(lat, lon, z) }
        }
    }

    override fun goToCreateGeoFence() {
        // Opens the editor with both leading arguments set to null and the notification permission
        // cached by the last long click.
        navigator.editGeoFence(null, null,
                canCrudNotification = canCrudNotificationsFlag, isFromLongTapMenu = true)
    }

    override fun goToNavigationAppsChooser(lat: Double, lon: Double, z: Int) {
        ifViewAttached { it.showNavigationApps(lat, lon, z) }
    }

    /**
     * Clears the same subscriptions as detachView but leaves location updates running, so a later
     * loadSettings will subscribe again.
     */
    override fun unsubscribeFromUpdates() {
        subscriber.unsubscribe(subscriberSettingsUpdateId)
        subscriber.unsubscribe(subscriberSessionUpdateId)
        subscriberSettingsUpdateId = ""
        subscriberSessionUpdateId = ""
    }
}
