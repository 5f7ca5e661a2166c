/*
 * Opens a unit page from the list and checks the info tab's sections and texts against the
 * server's data for Truck 01. It then checks that the tab chosen on one unit page is the one the
 * next unit page opens on. The helpers find the UnitController and UnitInfoController views and
 * walk the info RecyclerView one position at a time, since only bound rows can be read.
 */
package com.jalberix.wialon.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The unit page and its info tab. */
@RunWith(RobolectricTestRunner::class)
class UnitInfoTest {
    /** Taps the unit's row in the units list. */
    private fun AppRun.openUnit(name: String) {
        idle(15000) { text(name) != null }
        var row: View = text(name)!!
        // Walks up from the name to the RecyclerView's direct child, so the click lands on the row
        // itself.
        while (row.parent !is RecyclerView) row = row.parent as View
        click(row)
    }

    /** The texts of the info page, scrolled through from top to bottom. */
    private fun AppRun.infoTexts(): List<String> {
        val list = find(UnitInfoController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // linkedSetOf keeps texts in first-seen order, top to bottom, and drops repeats from rows
        // bound on several scrolls.
        val texts = linkedSetOf<String>()
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i); idle(50)
            views(list).filterIsInstance<TextView>().forEach { texts += it.text.toString() }
        }
        return texts.toList()
    }

    /** Taps a section header of the info page to open it. */
    private fun AppRun.expand(section: String) {
        val list = find(UnitInfoController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i); idle(50)
            // Section headers are matched on exact text; positions where the header is not bound
            // are skipped.
            val header = views(list).firstOrNull { it is TextView && it.text.toString() == section } ?: continue
            var row: View = header
            // Climbs to the list's direct child, the header row that toggles the section.
            while (row.parent !== list) row = row.parent as View
            click(row)
            // Stops at the first match, so each call expands a single section.
            return
        }
    }

    /** Taps a tab ("Info", "History") of the unit page. */
    private fun AppRun.unitTab(name: String) {
        val unit = find(UnitController::class.java)!!.view!!
        // The tab label sits inside the clickable tab view, so its parent is clicked.
        click(views(unit).first { it is TextView && it.text.toString() == name }.parent as View)
    }

    /**
     * The page's ViewPager, whose currentItem tells which tab is shown.
     */
    private fun AppRun.pager() = find(UnitController::class.java)!!.view!!.findViewById<ViewPager>(R.id.viewPager)

    @Test
    fun tappingAUnitShowsItsInfoSectionsAndTheChosenTabIsKept() {
        val run = AppRun()
        try {
            run.signIn()
            run.openUnit("Truck 01")
            run.waitFor<UnitInfoController>()
            val truck = run.server.data.units.first { it.name == "Truck 01" }
            val sections = listOf("Custom fields", "Sensors", "Connectivity settings", "Counters")
            // Waits for the section headers and Satellites before expanding anything.
            assertTrue(run.idle(15000) { run.infoTexts().containsAll(sections + "Satellites") })
            // Each expand scans from the top again, so the sections can be opened in any order.
            sections.forEach { run.expand(it) }
            // The fuel level of one of the truck's latest messages (a driving truck sends one a minute).
            val fuel = { truck.messages.takeLast(3).map { "%.2f l".format(it.params["fuel_lvl"]) } }
            val shown = listOf("Driver", "J. Smith", "Fuel level", "Ignition", "Power",
                "Device type", "Demo tracker", "Unique ID", truck.uid, "Phone number", truck.phone, "Mileage", "Drivers")
            val all = run.idle(10000) { run.infoTexts().let { texts -> texts.containsAll(shown) && fuel().any { it in texts } } }
            // On failure, the message is the full list of texts the page shows.
            assertTrue(run.infoTexts().toString(), all)
            assertTrue(run.server.calls.containsAll(listOf("resource/get_unit_drivers", "file/type_library", "core/get_hw_types")))

            // The History tab chosen here is where the next unit opens.
            run.unitTab("History")
            // History is page 1 of the pager.
            assertEquals(1, run.pager().currentItem)
            run.router.handleBack()
            run.idle(1000)
            run.openUnit("Car 03")
            run.waitFor<UnitController>()
            // The next unit's page must open on page 1 too, kept from the choice made on Truck 01.
            assertTrue(run.idle(10000) { run.pager().currentItem == 1 })
            run.unitTab("Info")
            run.expand("Connectivity settings")
            // The value found in Car 03's connectivity section proves the info tab reloaded for
            // the new unit.
            assertTrue(run.idle(10000) { run.infoTexts().contains("86000000000303") })
        } finally {
            run.stop()
        }
    }
}
