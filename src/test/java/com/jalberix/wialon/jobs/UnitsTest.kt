/*
 * Covers the units list, the new-units prompt, the groups tab and the visibility screen that edits
 * what is monitored. Tests seed the server's userProps (m_monu, m_mongr, mon_units_update,
 * mon_units_update_m) or its messages before signIn and drive the screens by clicking views. They
 * then read both what the list shows and what the server's properties hold. unitNames and rowTexts
 * read only shown UnitView rows, taking a row's first TextView as its name, and monitored collects
 * every number in a property's text.
 */
package com.jalberix.wialon.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.main.units.UnitsListController
import com.jalberix.wialon.presentation.main.groups.GroupsController
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityController
import com.jalberix.wialon.presentation.support.views.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.presentation.main.ShareLocationController

/** The units list with search and the new-units prompt, the groups tab, the monitored set. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp") // room for all the units' rows
class UnitsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun theUnitsListShowsTheMonitoredUnitsAndSearchFiltersThem() {
        // Latest messages the generated ones cannot pass during the test: the truck moving, the van parked, the car
        // parked with its ignition on.
        val last = run.server.data.startTime + 600
        lastMessage(301, last, speed = 65, ignition = true)
        lastMessage(302, last, speed = 0, ignition = false)
        lastMessage(303, last, speed = 0, ignition = true)
        run.signIn()
        // The expected order is by name, with all four units monitored by default.
        assertTrue(run.idle(20000) { unitNames() == listOf("Bus 04", "Car 03", "Truck 01", "Van 02") })
        assertTrue(run.idle(20000) { rowTexts("Car 03").contains("Stationary with ignition on") })
        // The expected time follows the device's 24-hour setting in UTC, so last at 13:05 UTC
        // reads "13:05" or "01:05 PM".
        val hhmm = java.text.SimpleDateFormat(if (android.text.format.DateFormat.is24HourFormat(run.app)) "HH:mm" else "hh:mm a")
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(java.util.Date(last * 1000))
        val truck = rowTexts("Truck 01")
        // endsWith() is used because the row's time text may carry more before the clock time.
        assertTrue(truck.toString(), truck.contains("Moving") && truck.any { it.endsWith(hhmm) })
        val van = rowTexts("Van 02")
        assertTrue(van.toString(), van.contains("Stationary") && van.any { it.endsWith(hhmm) })
        // The search hint counts every unit in the list, here four.
        assertEquals("Search among 4 units", searchView().let { (it.findViewById<TextView>(R.id.searchEditText)).hint.toString() })

        searchView().setText("VAN")
        // Searching "VAN" in upper case still finds Van 02.
        assertTrue(run.idle(5000) { unitNames() == listOf("Van 02") })
    }

    @Test
    fun unitsNewOnTheServerAreAddedWhenTheUserAcceptsThePrompt() {
        // m_monu lists only 301 to 303, and both update properties offer 304 as new.
        run.server.data.userProps["m_monu"] = "[301,302,303]"
        run.server.data.userProps["mon_units_update"] = "{\"add\":[304]}"
        run.server.data.userProps["mon_units_update_m"] = "{\"add\":[304]}"
        run.signIn()
        // The list first shows three units, and the prompt must be showing before it is answered.
        assertTrue(run.idle(20000) { unitNames() == listOf("Car 03", "Truck 01", "Van 02") && prompt() != null })
        assertEquals("Add new units?", prompt()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())

        prompt()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(run.idle(20000) { unitNames() == listOf("Bus 04", "Car 03", "Truck 01", "Van 02") })
        // Accepting adds 304 to m_monu and removes mon_units_update_m from the server.
        assertEquals(setOf(301L, 302L, 303L, 304L), monitored("m_monu"))
        assertFalse(run.server.data.userProps.containsKey("mon_units_update_m"))
    }

    @Test
    fun dismissingTheNewUnitsPromptClearsItOnTheServer() {
        run.server.data.userProps["m_monu"] = "[301,302,303]"
        run.server.data.userProps["mon_units_update"] = "{\"add\":[304]}"
        run.server.data.userProps["mon_units_update_m"] = "{\"add\":[304]}"
        run.signIn()
        assertTrue(run.idle(20000) { prompt() != null })

        // The negative button dismisses the prompt, and the wait is for the server-side property
        // to be removed.
        prompt()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(run.idle(10000) { !run.server.data.userProps.containsKey("mon_units_update_m") })
        // Declining leaves both the list and m_monu as they were.
        assertEquals(listOf("Car 03", "Truck 01", "Van 02"), unitNames())
        assertEquals(setOf(301L, 302L, 303L), monitored("m_monu"))
    }

    @Test
    fun theGroupsTabShowsTheMonitoredGroupsThatExpandToTheirUnits() {
        // m_mongr maps group ids, as quoted keys, to their unit ids; here two groups of two units
        // each.
        run.server.data.userProps["m_mongr"] = "{\"401\":[301,302],\"402\":[303,304]}"
        run.signIn()
        selectContentTab(1)
        run.waitFor<GroupsController>()
        assertTrue(run.idle(20000) { run.text("Trucks and vans") != null && run.text("Passenger") != null })
        // Each group row shows "Units: 2", so exactly two such texts are on screen.
        assertEquals(2, run.views().count { it is TextView && it.isShown && it.text.toString() == "Units: 2" })

        // rowOf climbs from the label to its row; tapping it expands the group's units below.
        run.click(run.rowOf(run.text("Passenger")!!))
        assertTrue(run.idle(5000) { unitNames() == listOf("Bus 04", "Car 03") })
    }

    @Test
    fun untickingAUnitOnTheVisibilityScreenRemovesItFromTheMonitoredSet() {
        run.signIn()
        assertTrue(run.idle(20000) { unitNames().size == 4 })
        // The first shown button is taken, since views() can also hold hidden ones.
        run.click(run.views().first { it.id == R.id.contentVisibilityButton && it.isShown })
        val visibility = run.waitFor<ContentVisibilityController>()
        // A local finder for shown, exact-text rows inside the visibility screen only.
        fun row(name: String) = run.views(visibility.view!!).firstOrNull { it is TextView && it.isShown && it.text.toString() == name }
        assertTrue(run.idle(20000) { row("Van 02") != null && row("Bus 04") != null })

        // Tapping Van 02 unticks it, since all four units start monitored.
        run.click(run.rowOf(row("Van 02")!!))
        run.click(visibility.view!!.findViewById<ImageButton>(R.id.doneImageButton))
        run.waitFor<UnitsListController>()
        // After done, the list and m_monu both drop 302 together with Van 02.
        assertTrue(run.idle(20000) { unitNames() == listOf("Bus 04", "Car 03", "Truck 01") })
        assertEquals(setOf(301L, 303L, 304L), monitored("m_monu"))
        assertTrue(run.server.calls.contains("item/update_custom_property"))
    }

    @Test
    fun tickingAGroupOnTheVisibilityScreenAddsItToTheMonitoredGroups() {
        // Only group 401 is monitored, so Passenger must be absent before ticking it.
        run.server.data.userProps["m_mongr"] = "{\"401\":[301,302]}"
        run.signIn()
        selectContentTab(1)
        run.waitFor<GroupsController>()
        assertTrue(run.idle(20000) { run.text("Trucks and vans") != null })
        assertTrue(run.text("Passenger") == null)
        run.click(run.views().first { it.id == R.id.contentVisibilityButton && it.isShown })
        val visibility = run.waitFor<ContentVisibilityController>()
        fun row(name: String) = run.views(visibility.view!!).firstOrNull { it is TextView && it.isShown && it.text.toString() == name }
        assertTrue(run.idle(20000) { row("Passenger") != null })

        run.click(run.rowOf(row("Passenger")!!))
        run.click(visibility.view!!.findViewById<ImageButton>(R.id.doneImageButton))
        run.waitFor<GroupsController>()
        assertTrue(run.idle(20000) { run.text("Trucks and vans") != null && run.text("Passenger") != null })
        // Takes only quoted numbers, which are the JSON keys, since unit ids are unquoted.
        // {"401":[301,302],"402":[303,304]} gives {401, 402}.
        assertEquals(setOf(401L, 402L), Regex("\"(\\d+)\"").findAll(run.server.data.userProps["m_mongr"].orEmpty()).map { it.groupValues[1].toLong() }.toSet())
    }

    @Test
    fun sharingAGroupsLocationForADayGivesOneLocatorLinkForItsUnits() {
        run.server.data.userProps["m_mongr"] = "{\"401\":[301,302],\"402\":[303,304]}"
        run.signIn()
        selectContentTab(1)
        assertTrue(run.idle(20000) { run.text("Trucks and vans") != null })

        // The group row's moreButton opens the PopupMenu that ShadowPopupMenu records.
        run.click(run.views(run.rowOf(run.text("Trucks and vans")!!)).first { it.id == R.id.moreButton })
        val popup = ShadowPopupMenu.getLatestPopupMenu()!!
        assertTrue(popup.menu.findItem(R.id.itemShareLocation).isEnabled)
        popup.menu.performIdentifierAction(R.id.itemShareLocation, 0)
        val share = run.waitFor<ShareLocationController>()
        run.click(share.view!!.findViewById<TextView>(R.id.day))

        var chooser: Intent? = null
        // Polls the activity's queue and then the application's until the share chooser has been
        // started.
        assertTrue(run.idle(15000) { chooser = shadowOf(run.activity).nextStartedActivity ?: shadowOf(run.app).nextStartedActivity; chooser != null })
        val token = run.server.data.tokens.single()
        assertEquals(86400L, token["dur"].asLong)
        // One token covers both units of group 401, 301 and 302; item order is ignored.
        assertEquals(setOf(301L, 302L), token["items"].asJsonArray.map { it.asLong }.toSet())
        assertEquals("${UrlSource.locatorUrl}/locator/index.html?t=${token["h"].asString}",
            chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * A row's first TextView is taken as the unit's name; rows must be shown to count.
     */
    private fun unitNames(): List<String> = run.views().filterIsInstance<UnitView>().filter { it.isShown }
        .map { (run.views(it).first { v -> v is TextView } as TextView).text.toString() }

    /** The texts shown in the row of the unit [name], and its icons' descriptions (the state icon's). */
    private fun rowTexts(name: String): List<String> = run.views().filterIsInstance<UnitView>().filter { it.isShown }
        .firstOrNull { (run.views(it).first { v -> v is TextView } as TextView).text.toString() == name }
        ?.let { row -> run.views(row).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() ?: it.contentDescription?.toString() } }
        .orEmpty()

    /** Makes the server's latest message of unit [id] one at [t] with [speed] and the ignition on or off. */
    private fun lastMessage(id: Long, t: Long, speed: Int, ignition: Boolean) {
        // `!!` makes the test fail at once if the server has no unit with that id.
        val unit = run.server.data.unit(id)!!
        val m = unit.messages.last()
        // Keeps the previous message's position, course and params, overriding only time, speed
        // and the ign param, set to 1.0 or 0.0.
        unit.messages.add(com.jalberix.standin.Message(t, m.lat, m.lon, speed, m.course,
            m.params + ("ign" to if (ignition) 1.0 else 0.0)))
    }

    /**
     * Takes the first shown SearchView, the units list's own.
     */
    private fun searchView(): SearchView = run.views().filterIsInstance<SearchView>().first { it.isShown }

    /**
     * Gives null unless the latest dialog is a showing AlertDialog, so polls also see the prompt
     * close.
     */
    private fun prompt(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun selectContentTab(index: Int) {
        // Takes the first shown TabLayout; index 1 opens the groups tab, as the waits after it
        // show, and the idle lets it load.
        val tabs = run.views().filterIsInstance<TabLayout>().first { it.isShown }
        tabs.getTabAt(index)!!.select()
        run.idle(500)
    }

    /** The unit ids of a monitored-set property of the server's user, e.g. "[301,303]". */
    private fun monitored(name: String): Set<Long> =
        Regex("\\d+").findAll(run.server.data.userProps[name].orEmpty()).map { it.value.toLong() }.toSet()
}
