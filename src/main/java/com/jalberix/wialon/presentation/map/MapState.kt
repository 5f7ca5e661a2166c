/*
 * Meets Mosby's restorable view-state contract without holding any data: saving writes nothing,
 * restoring returns this same instance, and apply leaves the view as it is.
 */
package com.jalberix.wialon.presentation.map

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class MapState : RestorableViewState<MapContract.ContractView> {

    override fun restoreInstanceState(`in`: Bundle?): RestorableViewState<MapContract.ContractView> {
        return this
    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun apply(view: MapContract.ContractView?, retained: Boolean) {

    }

}
