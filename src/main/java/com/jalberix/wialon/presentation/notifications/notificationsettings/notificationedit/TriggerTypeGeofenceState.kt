/*
 * Restorable view state for the geofence trigger screen that holds nothing: saving writes no keys,
 * restoring returns this same instance, and applying leaves the view as it is.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class TriggerTypeGeofenceState : RestorableViewState<TriggerTypeGeoFenceContract.ContractView> {

    override fun saveInstanceState(out: Bundle) {

    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<TriggerTypeGeoFenceContract.ContractView> = this

    override fun apply(view: TriggerTypeGeoFenceContract.ContractView?, retained: Boolean) {

    }
}
