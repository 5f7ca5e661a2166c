/*
 * Defines the MVP pair for editing the description of a geofence or a geofence group. The
 * presenter takes the resource id, the item id and the new text, and the view hears back through
 * geoFenceUpdated or onFailure.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class EditDescriptionContract {
	interface ContractView : BaseMvpView {
		fun geoFenceUpdated()

		fun onFailure()
	}

	interface Presenter : MvpPresenter<ContractView> {
		fun updateGeoFenceDescription(resourceId: Long, geoFenceId: Long, currentDescription: String)
		fun updateGeoFencesGroupDescription(resourceId: Long, geoFenceId: Long, currentDescription: String)
	}
}
