/*
 * Declares the view and presenter interfaces for the unit info screen. The presenter side loads a
 * unit and its sections and turns unit update notifications on or off. The view side receives
 * units, sections, hardware text, progress state and sensor events.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class UnitInfoContract {

    interface ContractView : BaseMvpView {
        fun onUnitUpdated(unitmodel: UnitModel)
        fun onUpdateUnit(unitmodel: UnitModel)
        /**
         * The model is nullable, so implementations must handle a null result.
         */
        fun onSectionsLoaded(unitModel: UnitModel?)
        fun showProgressBar(show: Boolean)
        fun onHwLoaded(hw: String)
        fun onUpdateSensorsInfo(events: List<UnitEvent>)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun receiveUnitsUpdateNotification(id: Long)
        fun disableUnitsUpdateNotification()
        fun getUnit(unitId: Long)
        /**
         * afterSessionRestore defaults to false, so callers need to pass only the unit id.
         */
        fun loadSections(unitId: Long, afterSessionRestore: Boolean = false)
    }
}
