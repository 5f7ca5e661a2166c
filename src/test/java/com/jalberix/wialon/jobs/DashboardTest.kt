package com.jalberix.wialon.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.standin.Message
import com.jalberix.standin.ZoneDef
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.dashboard.geofences.units.GeoFencesUnitsController
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    /** The dashboard's status cards as title to count, each bound as the grid binds it when scrolled to. */
    private fun cards(): Map<String, Int> {
        val grid = run.views().filterIsInstance<RecyclerView>().first { it.id == R.id.dashboardItemsRecycler }
        @Suppress("UNCHECKED_CAST") val adapter = grid.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).mapNotNull { i ->
            val card = adapter.createViewHolder(grid, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
            val count = card.findViewById<TextView>(R.id.unitsCount).text.toString()
            if (count.isEmpty()) null else card.findViewById<TextView>(R.id.cardTitle).text.toString().replace('\n', ' ') to count.toInt()
        }.toMap()
    }

    private fun clickable(v: View): View = if (v.hasOnClickListeners() || v.parent !is View) v else clickable(v.parent as View)

    /** The unit names of the shown unit list. */
    private fun unitRows(): List<String> = run.views().filter { it.id == R.id.recyclerView && it.isShown }
        .flatMap { run.views(it) }.filter { it.id == R.id.titleTextView }.map { (it as TextView).text.toString() }

    /** A geofence round the whole demo city: every unit is in it, whatever its position now. */
    private fun addWholeCity() = run.server.data.zones.add(ZoneDef(50, "Whole city", "", 2, 0, 0, 0x5500AA00, 1, 19,
        listOf(Triple(13.0, 52.2, 0.0), Triple(13.9, 52.2, 0.0), Triple(13.9, 52.8, 0.0), Triple(13.0, 52.8, 0.0))))

    @Test
    fun dashboardCountsUnitsByStateAndGeofenceAndOpensTheirLists() {
        addWholeCity()
        run.signIn()
        run.tab(5)

        // Motion states (stationary, moving, ...) and connection (online, offline) each cover all four units.
        run.idle(20000) { runCatching { cards().size == 8 }.getOrDefault(false) }
        val cards = cards()
        assertEquals(4, cards["Online"]!! + cards["Offline"]!!)
        assertEquals(4, cards.filterKeys { it !in listOf("Online", "Offline") }.values.sum())
        assertTrue("resource/get_zones_by_point" in run.server.calls)

        // The geofence the units are in comes first with its count; tapping it lists its units.
        run.idle(15000) { run.text("Whole city") != null }
        val row = clickable(run.text("Whole city")!!)
        assertEquals("4", row.findViewById<TextView>(R.id.unitsCountTextView).text.toString())
        run.click(row)
        run.waitFor<GeoFencesUnitsController>()
        run.idle(5000) { unitRows().size == 4 }
        assertEquals(listOf("Bus 04", "Car 03", "Truck 01", "Van 02"), unitRows().sorted())
        run.activity.onBackPressed()
        run.idle(500)

        // A status card with units lists those units; the grid is scrolled to the card, which may be below its first row.
        val now = cards()
        val state = now.filterValues { it > 0 }.keys.first { it !in listOf("Online", "Offline") }
        run.views().filterIsInstance<RecyclerView>().first { it.id == R.id.dashboardItemsRecycler }.scrollToPosition(now.keys.indexOf(state))
        val card = { run.views().firstOrNull { it.id == R.id.cardTitle && it.isShown && (it as TextView).text.toString().replace('\n', ' ') == state } }
        run.idle(5000) { card() != null }
        run.click(clickable(card()!!))
        run.waitFor<MotionStateUnitsController>()
        run.idle(5000) { unitRows().size == now[state] }
        assertEquals(now[state], unitRows().size)
    }

    @Test
    fun aGeofenceListThatEmptiesOnAnUpdateDropsItsRows() {
        addWholeCity()
        run.signIn()
        run.tab(5)
        run.idle(20000) { run.text("Whole city") != null }
        run.click(clickable(run.text("Whole city")!!))
        run.waitFor<GeoFencesUnitsController>()
        run.idle(5000) { unitRows().size == 4 }
        assertEquals(4, unitRows().size)

        // Every unit reports from Hamburg, outside the city; the next poll brings the new positions.
        synchronized(run.server) {
            val t = System.currentTimeMillis() / 1000 + 1
            run.server.data.units.forEach { it.messages.add(Message(t, 53.55, 9.99, 0, 0, it.messages.last().params)) }
        }
        val noData = { run.views().any { it.id == R.id.noUnitsTextView && it.isShown } }
        assertTrue(run.idle(25000) { run.advance(200); noData() })
        run.idle(500)
        assertEquals(emptyList<String>(), unitRows())
    }
}
