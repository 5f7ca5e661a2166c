/*
 * Follows a unit's history view. It opens Truck 01 from the list, switches to its History tab and
 * picks yesterday in the calendar, then compares the event list and the drawn track with the
 * messages the server holds for unit 301. The AppRun extensions find UnitHistoryController's
 * RecyclerViews and scroll through them one position at a time, because only bound rows have views
 * to read. The test owns its AppRun and stops it in finally.
 */
package com.jalberix.wialon.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import kotlin.math.abs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The history tab of a unit, a day's trips, stops and events, and a trip's track on the map. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnitHistoryTest {
    /** Taps the unit's row in the units list. */
    private fun AppRun.openUnit(name: String) {
        // Waits up to 15 s for the name to appear, since the list fills after sign-in.
        idle(15000) { text(name) != null }
        var row: View = text(name)!!
        // Walks up from the label to the RecyclerView's direct child, so the click lands on the
        // row's own handler.
        while (row.parent !is RecyclerView) row = row.parent as View
        click(row)
    }

    /** Taps a tab ("Info", "History") of the unit page. */
    private fun AppRun.unitTab(name: String) {
        val unit = find(UnitController::class.java)!!.view!!
        // The tab's label sits inside the clickable tab view, so its parent is clicked.
        click(views(unit).first { it is TextView && it.text.toString() == name }.parent as View)
    }

    private fun AppRun.historyTexts(id: Int): List<String> {
        val list = find(UnitHistoryController::class.java)!!.view!!.findViewById<RecyclerView>(id)
        val texts = mutableListOf<String>()
        for (i in 0 until list.adapter!!.itemCount) {
            // Each position is scrolled to and given 50 ms to bind. Newlines become " | " so a
            // multi-line text reads as one entry, and distinct() drops texts seen again on later
            // scrolls.
            list.scrollToPosition(i); idle(50)
            views(list).filterIsInstance<TextView>().forEach { texts += it.text.toString().replace("\n", " | ") }
        }
        return texts.distinct()
    }

    /** Taps the day whose label holds [day] ("12 Dec") in the history calendar. */
    private fun AppRun.pickDay(day: String) {
        val list = find(UnitHistoryController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.calendar)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i); idle(30)
            // contains() lets "12 Dec" match a label carrying more text; positions whose label is
            // not yet bound are skipped.
            val label = views(list).firstOrNull { it is TextView && it.text.toString().contains(day) } ?: continue
            var row: View = label
            // The identity check stops at the calendar's direct child, the row that takes the
            // click.
            while (row.parent !== list) row = row.parent as View
            click(row)
            // Returns after the first matching day; if no label matches, nothing is clicked.
            return
        }
    }

    /** Taps the first trip row of the history list. */
    private fun AppRun.tapFirstTrip() {
        val list = find(UnitHistoryController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        for (i in 0 until list.adapter!!.itemCount) {
            // The view type is compared with EventType.TRIP.value, so other rows are skipped
            // without scrolling.
            if (list.adapter!!.getItemViewType(i) != EventType.TRIP.value) continue
            list.scrollToPosition(i); idle(100)
            // After scrolling, child index and adapter position differ, so the row is found
            // through its view holder's adapterPosition.
            val row = (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildViewHolder(it).adapterPosition == i }
            click(row)
            return
        }
    }

    /** The polylines on the shown map stand-in. */
    private fun AppRun.polylines(): List<PolylineMapObject> =
        views().filterIsInstance<MapView>().flatMap { it.map.mapObjects.objects }.filterIsInstance<PolylineMapObject>()

    /** The texts of the history list's row at [position]. */
    private fun AppRun.rowTexts(position: Int): List<String> {
        val list = find(UnitHistoryController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        list.scrollToPosition(position); idle(50)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { list.getChildViewHolder(it).adapterPosition == position }
        return views(row).filterIsInstance<TextView>().map { it.text.toString() }
    }

    /** The positions in the history list of the rows of [type]. */
    private fun AppRun.rowsOf(type: EventType): List<Int> {
        val list = find(UnitHistoryController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.eventsRecyclerView)
        // Filters adapter positions by view type, with no scrolling needed.
        return (0 until list.adapter!!.itemCount).filter { list.adapter!!.getItemViewType(it) == type.value }
    }

    @Test
    fun pickingADayShowsThatDaysTripsAndATripsTrackIsDrawnOnTheMap() {
        val run = AppRun()
        try {
            // The Yandex layer, whose map stand-in keeps the objects the app draws.
            run.server.data.services += "yandex_service"
            // Pairs yandex_service with m_ml "13", the value the settings test shows for the
            // Yandex choice.
            run.server.data.userProps["m_ml"] = "13"
            run.signIn()
            run.openUnit("Truck 01")
            run.waitFor<UnitController>()
            run.unitTab("History")
            run.waitFor<UnitHistoryController<*>>()
            // Yesterday (server time, UTC), a whole day in the past whatever the hour.
            val dayStart = run.server.data.startTime - run.server.data.startTime % 86400 - 86400
            // Builds the label the calendar shows, such as "12 Dec", in US locale and UTC so it
            // names the same day the server counts.
            val day = java.text.SimpleDateFormat("dd MMM", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
                .format(java.util.Date(dayStart * 1000))
            run.pickDay(day)
            assertTrue(run.idle(15000) { run.historyTexts(R.id.eventsRecyclerView).isNotEmpty() })
            // The fuel filling at midnight (the tank topped up at home) has the address of the unit's home in town; the
            // day's header (the first row) names the picked day.
            val fill = run.rowsOf(EventType.FUELING).first()
            assertTrue(run.idle(10000) { run.rowTexts(fill).any { "Demo City" in it } })
            assertTrue(run.rowTexts(fill).toString(), run.rowTexts(fill).none { "km from centre" in it })
            // Row 0 is the day's header, and one of its texts must contain the picked day's label.
            assertTrue(run.rowTexts(0).toString(), day in run.rowTexts(0))
            run.screenshot("history-picked-day")
            // The server's messages of that day: the truck drives three shifts, so three trips.
            val messages = run.server.data.unit(301)!!.messages.filter { it.t in dayStart until dayStart + 86400 }
            // A trip starts at each moving message that opens the day or follows one with speed 0.
            // For example, speeds 0, 40, 50, 0, 30, 0 count two.
            val trips = messages.indices.count { messages[it].speed > 0 && (it == 0 || messages[it - 1].speed == 0) }
            assertEquals(3, trips)
            assertEquals(trips, run.rowsOf(EventType.TRIP).size)
            assertTrue(run.historyTexts(R.id.eventsRecyclerView).contains("Truck 01: Ignition on"))
            // The events list and the message interval are both loaded from the server.
            assertTrue(run.server.calls.containsAll(listOf("/events/load", "messages/load_interval")))

            run.tapFirstTrip()
            assertTrue(run.idle(15000) { run.polylines().isNotEmpty() })
            // single() requires exactly one polyline, the tapped trip's track.
            val track = run.polylines().single().geometry.points
            // The first trip on the server: the message it left from, its moving messages, the one it stopped at.
            val first = messages.indexOfFirst { it.speed > 0 }
            // The expected track is the message before the first moving one, the moving run, and
            // the message after it. With first = 5 and four moving messages, that is subList(4,
            // 10), six points.
            val moving = messages.drop(first).takeWhile { it.speed > 0 }
            val trip = messages.subList(first - 1, first + moving.size + 1)
            assertEquals(trip.size, track.size)
            // Points pair up with messages in order, each within 1e-5 degrees in latitude and
            // longitude; the message time names the failing point.
            trip.zip(track).forEach { (m, p) -> assertTrue("$p at ${m.t}", abs(m.lat - p.latitude) < 1e-5 && abs(m.lon - p.longitude) < 1e-5) }
        } finally {
            // finally stops the run even when an assertion fails.
            run.stop()
        }
    }
}
