/*
 * Declares the view and presenter pair for a unit's event history. The presenter loads events for
 * a unit and an offset, refreshes the unit and fills the calendar, and it reports back through the
 * view's callbacks for dates, loaded or updated events, failure, and map display.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class UnitHistoryContract {

    interface ContractView : BaseMvpView {

        fun fillCalendar(dates: MutableList<Calendar>)

        fun eventsLoaded(events: List<UnitEvent>)

        fun showSpeedingOnMap(trip: UnitEvent?, speeding: UnitEvent)

        fun openMap(event: UnitEvent)

        fun updateEvents(events: List<UnitEvent>)

        fun updateFail()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {

        fun fillCalendar()

        fun loadEventsUnit(unitid: Long, offsetFromNow: Int)

        fun setSelectedOffset(offset: Int)

        fun getSpeedingModeAndLimit(unitId: Long)

        /**
         * Callers that pass only the id get clearCache set to false.
         */
        fun updateUnit(unitid: Long, clearCache: Boolean = false)
    }
}
