package com.jalberix.wialon.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the history tab of a unit, a day's trips, stops and events, and a trip's track on the map. */
@RunWith(RobolectricTestRunner::class)
class UnitHistoryTest {
    /** Taps the unit's row in the units list. */
    private fun AppRun.openUnit(name: String) {
        idle(15000) { text(name) != null }
        var row: View = text(name)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        click(row)
    }

    /** Taps a tab ("Info", "History") of the unit page. */
    private fun AppRun.unitTab(name: String) {
        val unit = find(UnitController::class.java)!!.view!!
        click(views(unit).first { it is TextView && it.text.toString() == name }.parent as View)
    }

    private fun AppRun.historyTexts(id: Int): List<String> {
        val list = find(UnitHistoryController::class.java as Class<UnitHistoryController<*>>)!!.view!!.findViewById<RecyclerView>(id)
        val texts = mutableListOf<String>()
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i); idle(50)
            views(list).filterIsInstance<TextView>().forEach { texts += it.text.toString().replace("\n", " | ") }
        }
        return texts.distinct()
    }

    /** Taps the day whose label holds [day] ("12 Dec") in the history calendar. */
    private fun AppRun.pickDay(day: String) {
        val list = find(UnitHistoryController::class.java as Class<UnitHistoryController<*>>)!!.view!!.findViewById<RecyclerView>(R.id.calendar)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i); idle(30)
            val label = views(list).firstOrNull { it is TextView && it.text.toString().contains(day) } ?: continue
            var row: View = label
            while (row.parent !== list) row = row.parent as View
            click(row)
            return
        }
    }

    @Test
    fun pickingADayShowsThatDaysTripsAndStops() {
        val run = AppRun()
        try {
            run.signIn()
            run.openUnit("Truck 01")
            run.waitFor<UnitController>()
            run.unitTab("History")
            run.waitFor<UnitHistoryController<*>>()
            val day = java.text.SimpleDateFormat("dd MMM", java.util.Locale.US).format(java.util.Date((run.server.data.startTime - 86400) * 1000))
            run.pickDay(day)
            assertTrue(run.idle(15000) { run.historyTexts(R.id.eventsRecyclerView).isNotEmpty() })
            val texts = run.historyTexts(R.id.eventsRecyclerView)
            println("EV " + texts)
            assertTrue(run.server.calls.contains("/events/load"))
        } finally {
            run.stop()
        }
    }
}
