/*
 * Loads a unit's speeding report settings into the public speeding fields, then builds a 301-day
 * calendar from server time and loads the unit's history events. Every later event load passes
 * those stored fields, so getSpeedingModeAndLimit is meant to run first; until it succeeds they
 * stay null. Results reach the view only if one is attached, and failures end in updateFail.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetReportsSettings
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.LoadHistoryEvents
import com.jalberix.wialon.domain.interactor.LoadTrack
import com.jalberix.wialon.presentation.BaseMvpPresenter

import javax.inject.Inject

class UnitHistoryPresenter @Inject constructor(
        private val loadHistoryEvents: LoadHistoryEvents,
        private val loadTrack: LoadTrack,
        private val serverTimeWithZone: GetServerTimeWithZone,
        private val getReportsSettings: GetReportsSettings,
        private val analyticsPostEvent: AnalyticsPostEvent,
        subscriber: EventSubscriber
) : BaseMvpPresenter<UnitHistoryContract.ContractView>(subscriber), UnitHistoryContract.Presenter {
    var unitId: Long = 0L
    var speedingMode: Int? = null
    var speedLimit: Int? = null
    var speedingMinDuration: Int? = null
    /**
     * Stays null until setSelectedOffset is called; the session-restore reload in updateUnit runs
     * only when it is exactly 0.
     */
    private var selectedOffset: Int? = null

    override fun trackScreen() {
        super<UnitHistoryContract.Presenter>.trackScreen()
    }

    override fun postAnalyticsEvent(name: String) {
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }

    override fun setSelectedOffset(offset: Int) {
        this.selectedOffset = offset
    }

    override fun getSpeedingModeAndLimit(unitId: Long){
        getReportsSettings.params(unitId).execute {
            // On failure the speeding fields keep their previous values, but the calendar and a
            // cache-clearing reload still run.
            it.either({
                fillCalendar()
                updateUnit(unitId, true)
            },{ reportSettings ->
               ifViewAttached {
                   speedingMode = reportSettings.speedingMode
                   speedLimit = reportSettings.speedLimit
                   speedingMinDuration = reportSettings.speedingMinDuration
                   fillCalendar()
                   updateUnit(unitId,true)
               }
            })
        }
    }

    override fun fillCalendar() {
        serverTimeWithZone.execute {
            it.either({
                ifViewAttached { it.updateFail() }
            }){
                fillCalendarEntries(it)
            }
        }
    }

    private fun fillCalendarEntries(time : ServerTime) {
        val list = mutableListOf<Calendar>()
        // Builds 301 entries, from offset 0 back to -300; i * 86400000L / 1000 equals i * 86400,
        // so i = -2 gives time - 172800 with the same zone.
        for(i in 0 downTo - 300) {
            list.add(Calendar(i,com.jalberix.wialon.data.utils.ServerTime(time.time + i * 86400000L / 1000,time.timeZone)))
        }
        ifViewAttached { it.fillCalendar(list) }
    }

    override fun updateUnit(unitid: Long, clearCache: Boolean) {
        this.unitId = unitid

        // Replaced on every call, so a restored session reloads only the unit from the most recent
        // call.
        onSessionRestored = {
            if(selectedOffset == 0) {
                updateUnit(unitid)
            }
        }

        // Always loads offset 0, and the result goes to updateEvents, unlike loadEventsUnit, which
        // reports through eventsLoaded.
        loadHistoryEvents.params(unitid, 0, speedingMode, speedLimit, speedingMinDuration, clearCache).execute {
            it.either({
                ifViewAttached { it.updateFail() }
            }){ events ->
                ifViewAttached { it.updateEvents(events) }
            }
        }
    }

    override fun loadEventsUnit(unitid: Long, offsetFromNow: Int) {
        unitId = unitid
        loadHistoryEvents.params(unitid, offsetFromNow, speedingMode , speedLimit, speedingMinDuration).execute {
            it.either({
                ifViewAttached { it.updateFail() }
            }){ events ->
                ifViewAttached { it.eventsLoaded(events) }
            }
        }
    }
}
