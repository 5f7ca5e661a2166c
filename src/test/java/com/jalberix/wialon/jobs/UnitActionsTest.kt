/*
 * Checks the actions in a unit's long-press menu, plus renaming and location sharing. @Before
 * signs in and waits for the Truck 01 and Van 02 rows. unitMenu fires an item on the PopupMenu
 * Robolectric last recorded, and nextStarted takes the Intent the app launched from the activity
 * or the application. Expected values come from the server's data: the messages of units 301 and
 * 302, stored names, issued tokens and the call log.
 */
package com.jalberix.wialon.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.presentation.main.ShareLocationController
import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.main.units.unitedit.UnitEditController
import com.jalberix.wialon.presentation.reports.ReportsController
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Locale

/** A unit's menu (coordinates, navigation apps, reports), renaming, sharing a location link. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp") // room for all the units' rows
class UnitActionsTest {
    /**
     * reporttemplates is added to the server's services before sign-in, so the services the app
     * loads already include it.
     */
    private val run = AppRun().apply { server.data.services += "reporttemplates" }

    @Before
    fun start() {
        run.signIn()
        // Both rows must be bound before any test runs, because unitMenu finds rows by their shown
        // name.
        assertTrue(run.idle(20000) { unitRow("Truck 01") != null && unitRow("Van 02") != null })
    }

    @After
    fun stop() = run.stop()

    @Test
    fun copyingAUnitsCoordinatesOffersThemAsText() {
        unitMenu("Truck 01", R.id.copyCoordinates)

        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)
        // The text must equal one recent message formatted with seven decimals in US locale, so
        // the separator is always a dot; for example, 52.1 and 13.4 give "52.1000000, 13.4000000".
        assertTrue(text, recentPositions(301).any { String.format(Locale.US, "%.7f, %.7f", it.lat, it.lon) == text })
    }

    @Test
    fun theNavigationAppsChooserOpensTheChosenAppAtTheUnit() {
        val maps = ComponentName("com.example.maps", "com.example.maps.MapActivity")
        // Registers one activity that answers ACTION_VIEW for geo data, so the chooser lists
        // exactly that app.
        shadowOf(run.app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(run.app.packageManager).addIntentFilterForActivity(maps,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("geo") })

        unitMenu("Van 02", R.id.itemNavigationApps)
        var chooser: DialogFragment? = null
        // The chooser is looked up by TAG on each poll, since the DialogFragment is added
        // asynchronously. One bound child means its list holds the registered app.
        assertTrue(run.idle(5000) {
            chooser = run.activity.supportFragmentManager.findFragmentByTag(NavigationAppsChooserFragment.TAG) as? DialogFragment
            chooser?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 1
        })
        run.click(chooser!!.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0))

        val open = nextStarted()
        assertEquals(maps, open.component)
        // The expected URI is geo:lat,lon?z=0, using Kotlin's plain text of the two doubles from
        // one recent message.
        assertTrue(open.data.toString(), recentPositions(302).any { open.data.toString() == "geo:${it.lat},${it.lon}?z=0" })
    }

    @Test
    fun makeReportOpensTheReportsTabForTheUnit() {
        // The menu offers reports once the reports tab has loaded the templates.
        run.tab(2)
        run.waitFor<ReportsController>()
        run.tab(0)
        // Returning to tab 0 rebuilds the units list, so the row is awaited again before the long
        // press.
        assertTrue(run.idle(20000) { unitRow("Truck 01") != null })
        unitMenu("Truck 01", R.id.itemMakeReport)

        run.waitFor<ReportsController>()
        // The reports screen shows the unit's name once it has taken the unit from the menu.
        assertTrue(run.idle(10000) { run.text("Truck 01") != null })
    }

    @Test
    fun renamingAUnitSavesTheNameOnTheServerAndTheListShowsIt() {
        unitMenu("Truck 01", R.id.itemEditUnit)
        val edit = run.waitFor<UnitEditController>()
        // Setting the text directly runs the field's text watchers, as typing would.
        edit.view!!.findViewById<TextView>(R.id.unitName).text = "Truck 01 North"
        run.click(edit.view!!.findViewById<ImageView>(R.id.editUnit))

        // Success means both that the edit screen has closed and that the list shows the new name.
        assertTrue(run.idle(15000) { run.find(UnitEditController::class.java) == null && unitRow("Truck 01 North") != null })
        assertEquals("Truck 01 North", run.server.data.unit(301)!!.name)
        assertTrue(run.server.calls.contains("item/update_name"))
    }

    @Test
    fun aNameWithForbiddenCharactersIsRefused() {
        unitMenu("Van 02", R.id.itemEditUnit)
        val edit = run.waitFor<UnitEditController>()
        edit.view!!.findViewById<TextView>(R.id.unitName).text = "Van {02}"
        // The idle lets the name validation run on the new text before the field is checked.
        run.idle(300)

        assertEquals("Incorrect name", edit.view!!.findViewById<TextInputLayout>(R.id.unitNameLayout).error.toString())
        // The save button stays disabled, so neither the server call nor the name change can
        // happen.
        assertFalse(edit.view!!.findViewById<ImageView>(R.id.editUnit).isEnabled)
        assertFalse(run.server.calls.contains("item/update_name"))
        assertEquals("Van 02", run.server.data.unit(302)!!.name)
    }

    @Test
    fun sharingAUnitsLocationForAnHourGivesTheLocatorLink() {
        unitMenu("Truck 01", R.id.itemShareLocation)
        val share = run.waitFor<ShareLocationController>()
        // hour1 is the one-hour option; tapping it creates the token and opens the share chooser.
        run.click(share.view!!.findViewById<TextView>(R.id.hour1))

        val chooser = nextStarted()
        // single() fails if sharing made no token or more than one.
        val token = run.server.data.tokens.single()
        assertEquals("locator", token["app"].asString)
        assertEquals(3600L, token["dur"].asLong)
        // items is a JSON array, so its text form is "[301]", the id of Truck 01.
        assertEquals("[301]", token["items"].toString())
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared link is locatorUrl plus /locator/index.html with the token's h value as t.
        assertEquals("${UrlSource.locatorUrl}/locator/index.html?t=${token["h"].asString}", text)
        assertTrue(run.idle(5000) { run.find(ShareLocationController::class.java) == null })
    }

    /**
     * Only shown UnitViews count, and a row matches when any TextView inside it has exactly the
     * name.
     */
    private fun unitRow(name: String): View? = run.views().filterIsInstance<UnitView>()
        .firstOrNull { row -> row.isShown && run.views(row).any { it is TextView && it.text.toString() == name } }

    /** Long-presses the unit's row and taps [itemId] in the menu that opens. */
    private fun unitMenu(name: String, itemId: Int) {
        unitRow(name)!!.performLongClick()
        run.idle(300)
        // getLatestPopupMenu returns the last popup shown, so the long press must have opened a
        // new one. The item is checked enabled before it is fired.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()!!
        assertTrue("menu item enabled", popup.menu.findItem(itemId).isEnabled)
        popup.menu.performIdentifierAction(itemId, 0)
        // The idle lets the chosen action open its screen or start its activity.
        run.idle(500)
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        run.idle(10000) {
            // The activity's queue is checked first, then the application's, since the app may
            // start from either context; each call removes the intent it returns.
            intent = shadowOf(run.activity).nextStartedActivity ?: shadowOf(run.app).nextStartedActivity
            intent != null
        }
        // The failure message lists the server calls made, to show how far the action got.
        return intent ?: throw AssertionError("no activity started; calls ${run.server.calls}")
    }

    /** The unit's last messages on the server (one may have come in since the list loaded). */
    private fun recentPositions(unitId: Long) = run.server.data.unit(unitId)!!.messages.takeLast(5)
}
