/*
 * Defines the MVP contract between the base map screen and its presenter, built on Mosby's
 * MvpPresenter. The presenter loads settings and the device location and passes them to the view
 * through the view's callbacks. It also turns long clicks and navigation requests into the view's
 * dialogs.
 */
package com.jalberix.wialon.presentation.map.base

import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class BaseMapContract {

    interface ContractView : BaseMvpView {

        fun onSettingsLoaded(settings: Settings)

        fun onLocationLoaded(location: Location)

        fun centerOnGreenwich()

        /**
         * Receives the same latitude, longitude and integer zoom that the presenter's
         * onMapLongClick took.
         */
        fun showMapLongClickDialog(lat: Double, lon: Double, zoom: Int)

        fun showNavigationApps(latitude: Double, longitude: Double, zoom: Int)

        fun showTooManyUnitsDialog()
    }

    interface Presenter: MvpPresenter<ContractView> {

        /**
         * isGeofenceMap defaults to false, so callers that only say whether this is the
         * notification map get the plain case.
         */
        fun loadSettings(isNotificationMap: Boolean, isGeofenceMap: Boolean = false)

        fun goToCreateGeoFence()

        fun changeClusteringSettings()

        fun changeMapLayerSettings(mapLayer: Int)

        fun unsubscribeFromUpdates()

        fun startLocationUpdate()

        fun stopLocationUpdate()

        fun updateMyLocation()

        fun onMapLongClick(lat: Double, lon: Double, zoom: Int)

        fun goToNavigationAppsChooser(lat: Double, lon: Double, zoom: Int)

    }
}
