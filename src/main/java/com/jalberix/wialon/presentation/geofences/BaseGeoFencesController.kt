/*
 * Abstract base for Mosby view-state Conductor controllers that show geofences, adding a hook that
 * each subclass implements to select a geofence item.
 */
package com.jalberix.wialon.presentation.geofences

import android.os.Bundle
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupModel
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.hannesdorfmann.mosby3.conductor.viewstate.delegate.MvpViewStateConductorDelegateCallback
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

abstract class BaseGeoFencesController<V : MvpView, P : MvpPresenter<V>,
        VS : ViewState<V>> : BaseViewStateController<V, P, VS>,
    MvpViewStateConductorDelegateCallback<V, P, VS> {

    /**
     * Each subclass decides what selecting a geofence, together with its visibility state, does.
     */
    abstract fun selectNewItem(item: GeoFenceWithVisibleState)

    /**
     * The Bundle constructor lets Conductor recreate the controller with its arguments.
     */
    constructor(args: Bundle) : super(args)

    constructor() : super()

    fun selectNewGroupItem(item: GeoFencesGroupModel) {

    }
}
