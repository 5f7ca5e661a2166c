/*
 * Exercises the settings tab end to end. Each test signs in on its own AppRun, opens tab 6, waits
 * for SettingsController, toggles rows and dialogs by clicking views, and then leaves settings by
 * switching tab or pressing back. Results are read from the server's userProps and call log, from
 * the app_settings shared preferences, or from the root menu's adapter. The private helpers feed
 * raw MotionEvent sequences to the sort list, so it sees a real swipe and a real drag rather than
 * direct adapter changes.
 */
package com.jalberix.wialon.jobs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.root.NavigationMenuAdapter
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.settings.SettingsController
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import com.jalberix.wialon.presentation.settings.navigationmenu.NavigationMenuSortController
import com.jalberix.wialon.presentation.settings.ringtones.RingtoneListController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings tab saves map settings as user properties on the server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun changingMapSettingsSavesThemAsUserPropertiesWhenLeavingSettings() {
        run.signIn()
        run.tab(6)
        run.waitFor<SettingsController>()
        // Waits until the user name has loaded and groupUnitsSwitch reads checked, so the click
        // below is known to turn it off.
        assertTrue(run.idle(15000) { run.text("demo") != null && switch(R.id.groupUnitsSwitch).isChecked })

        run.click(run.activity.findViewById(R.id.groupUnits))
        run.click(run.activity.findViewById(R.id.unitIcons))
        run.click(run.activity.findViewById(R.id.mapLayers))
        run.waitFor<MapLayersController<*>>()
        // The layer dialog lists its choices as RadioButtons and is matched by visible text;
        // btn_ok then confirms the choice and the hint row shows its name.
        run.click(run.views().filterIsInstance<RadioButton>().first { it.text == "OpenStreetMap" })
        run.click(run.activity.findViewById(R.id.btn_ok))
        assertTrue(run.idle(5000) { run.activity.findViewById<TextView>(R.id.mapLayersHint)?.text == "OpenStreetMap" })
        // Clicking the groupUnits row flipped its switch, which was checked before.
        assertFalse(switch(R.id.groupUnitsSwitch).isChecked)

        // Leaving settings for tab 0 is what sends the changes, so the property check below waits
        // up to 15 s for m_gu to read "0".
        run.tab(0)
        assertTrue(run.idle(15000) { run.server.data.userProps["m_gu"] == "0" })
        assertEquals("0", run.server.data.userProps["m_ui"])
        // m_ml holds the value the app writes for the OpenStreetMap choice.
        assertEquals("12", run.server.data.userProps["m_ml"])
        assertTrue(run.server.calls.contains("item/update_custom_property"))
    }

    @Test
    fun hidingAndMovingMenuTabsChangesTheRootMenu() {
        val root = run.signIn()
        // These are the root menu's tab ids before any change; the last assertion compares the
        // edited menu against this list.
        assertEquals(listOf(0, 1, 3, 8, 6), rootMenu(root))
        run.tab(6)
        run.waitFor<SettingsController>()
        run.click(run.activity.findViewById(R.id.navigationBar))
        val sort = run.waitFor<NavigationMenuSortController>()
        // The sort list loads asynchronously, so the test waits for the Video row to be bound
        // before taking the list.
        assertTrue(run.idle(10000) { run.recycler(sort.view!!)?.let { row(it, "Video") } != null })
        val list = run.recycler(sort.view!!)!!

        // The swipe hides Notifications and the drag moves Video into Map's place. Back then
        // returns to RootController, whose menu must reflect both changes.
        swipe(list, row(list, "Notifications")!!)
        drag(list, row(list, "Video")!!, row(list, "Map")!!)
        run.activity.onBackPressed()

        // Notifications is hidden and Video sits before Map, as ordered.
        assertTrue(run.idle(10000) { run.top is RootController && rootMenu(root) == listOf(0, 8, 1, 6) })
    }

    @Test
    fun trafficZoomButtonsGeofenceNamesAndTheSoundAreSavedWhereTheCodeKeepsThem() {
        // The plan offers the Yandex layer, the one whose traffic the settings can switch on here.
        run.server.data.services.add("yandex_service")
        run.signIn()
        run.tab(6)
        run.waitFor<SettingsController>()
        // The user name appears once settings have loaded; the layer click below needs this.
        assertTrue(run.idle(15000) { run.activity.findViewById<TextView>(R.id.userName)?.text == "demo" })
        run.click(run.activity.findViewById(R.id.mapLayers))
        run.waitFor<MapLayersController<*>>()
        run.click(run.views().filterIsInstance<RadioButton>().first { it.text == "Yandex" })
        run.click(run.activity.findViewById(R.id.btn_ok))
        // googleTraffic is shown only after a layer with traffic is chosen, so this wait guards
        // the click on it.
        assertTrue(run.idle(5000) { run.activity.findViewById<View>(R.id.googleTraffic)?.isShown == true })

        run.click(run.activity.findViewById(R.id.googleTraffic))
        run.click(run.activity.findViewById(R.id.zoomButtons))
        run.click(run.activity.findViewById(R.id.geofencesAsAddresses))
        run.click(run.activity.findViewById(R.id.ringtonesSection))
        run.waitFor<RingtoneListController<*>>()
        run.click(run.views().filterIsInstance<RadioButton>().first { it.text == "Default" })
        run.click(run.activity.findViewById(R.id.btn_ok))
        assertTrue(run.idle(5000) { run.activity.findViewById<TextView>(R.id.ringtoneNameHintTextView)?.text == "Default" })

        // Traffic and geofence names go to the server's user properties; zoom buttons and the sound stay on the phone.
        run.tab(0)
        assertTrue(run.idle(15000) { run.server.data.userProps["m_mt"] == "1" })
        assertEquals("1", run.server.data.userProps["m_gia"])
        // m_ml takes the value the app writes for the Yandex choice, unlike the "12" written for
        // OpenStreetMap.
        assertEquals("13", run.server.data.userProps["m_ml"])
        // Mode 0 is Context.MODE_PRIVATE. show_zoom_button is read with a default of true, so
        // false proves the zoom click was stored.
        val prefs = run.app.getSharedPreferences("app_settings", 0)
        assertFalse(prefs.getBoolean("show_zoom_button", true))
        // ringtone_id is read with a default of 0, so 1 shows the Default choice was written on
        // the phone.
        assertEquals(1, prefs.getInt("ringtone_id", 0))
    }

    /**
     * Looks the switch up in the activity each time, because views can be rebuilt after a dialog
     * closes.
     */
    private fun switch(id: Int) = run.activity.findViewById<SwitchCompat>(id)

    /** The tab ids the root's navigation menu shows, in order. */
    private fun rootMenu(root: RootController) =
        (root.view!!.findViewById<RecyclerView>(R.id.navigationView).adapter as NavigationMenuAdapter).itemModels.map { it.id }

    /**
     * Only attached children are searched, so a row scrolled out of view gives null; rows match on
     * the exact text of their templateTextView.
     */
    private fun row(list: RecyclerView, name: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.templateTextView)?.text == name }

    /**
     * Builds one event with metaState 0 and dispatches it straight to the list. The event is
     * recycled because obtain takes it from a pool, and the 50 ms idle lets each step be handled
     * before the next.
     */
    private fun touch(list: RecyclerView, action: Int, x: Float, y: Float, down: Long, at: Long) {
        val event = MotionEvent.obtain(down, at, action, x, y, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
        run.idle(50)
    }

    /** A finger swipe across [row] towards the end, which hides the tab. */
    private fun swipe(list: RecyclerView, row: View) {
        // The swipe starts a quarter of the way across, at the vertical centre of the row.
        val x = list.width / 4f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, x, y, t, t)
        // Six moves, each a tenth of the width and 20 ms apart. With a width of 1000 the finger
        // goes from x 250 to 850 over 120 ms, a fast horizontal swipe.
        for (i in 1..6) touch(list, MotionEvent.ACTION_MOVE, x + i * list.width / 10f, y, t, t + i * 20L)
        // The finger lifts at the last move's position, 20 ms after it, all events sharing the
        // same down time t.
        touch(list, MotionEvent.ACTION_UP, x + 6 * list.width / 10f, y, t, t + 140)
        // Moving the clock 2 s and then idling lets the post-swipe work finish before the list is
        // read again.
        run.advance(2000)
        run.idle(500)
    }

    /** Holds [row]'s drag handle and moves it up onto [target]'s place (not to the list's very top). */
    private fun drag(list: RecyclerView, row: View, target: View) {
        // The touch starts on checkImageView, used here as the drag handle, 8 px right of its
        // centre.
        val handle = row.findViewById<View>(R.id.checkImageView)
        val x = handle.left + handle.width / 2f + 8
        var y = row.top + row.height / 2f
        // The drag ends 16 px above the target's centre, so the dragged row crosses the target's
        // midpoint and takes its place rather than stopping beside it.
        val end = target.top + target.height / 2f - 16
        val t = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, x, y, t, t)
        var i = 0
        // Each step moves up 8 px and 16 ms. With 120 px to cover, the loop runs 15 steps and
        // ACTION_UP comes at 256 ms. The 100-step cap bounds the loop at 800 px.
        while (y > end && i < 100) {
            y -= 8; i++
            touch(list, MotionEvent.ACTION_MOVE, x, y, t, t + i * 16L)
        }
        touch(list, MotionEvent.ACTION_UP, x, y, t, t + i * 16L + 16)
        // Same settling as after a swipe, so the reorder is applied before the caller reads the
        // list.
        run.advance(2000)
        run.idle(500)
    }
}
