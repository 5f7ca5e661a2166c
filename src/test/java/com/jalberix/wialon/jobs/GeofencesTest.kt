/*
 * Checks the geofence list tab: listing, hiding from the map, deleting, searching and copying
 * zones, and deleting a zone group. Each change is confirmed against the app's server data and its
 * request log. menu finds a shown row by name, climbs to the long-clickable row and delivers the
 * chosen popup item through Robolectric's popup shadow. The first test's steps run in order on one
 * list, so each depends on the state the previous step left; after the delete, only two rows
 * remain for the search and the copy.
 */
package com.jalberix.wialon.jobs

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.geofences.GeoFencesContentController
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class GeofencesTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    /** The geofence names of the shown list page. */
    private fun rows(): List<String> = run.views().filter { it.id == R.id.geofenceTextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Long-presses the row of [name] and picks [item] of its menu. */
    private fun menu(name: String, item: Int) {
        // Only shown rows match, so a name on a hidden page is never picked.
        var row: View = run.views().first { it.id == R.id.geofenceTextView && it.isShown && (it as TextView).text == name }
        // Climbs from the text to the first long-clickable view, which may be the text itself.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        // Lets the action start before the caller checks its effect.
        run.idle(300)
    }

    @Test
    fun geofencesAreListedHiddenDeletedCopiedAndSearched() {
        // The user's map layer is Yandex (the map stand-in the geofences map runs on here).
        run.server.data.services += "yandex_service"
        run.server.data.userProps["m_ml"] = "13"
        run.signIn()
        run.tab(4)
        run.waitFor<GeoFencesContentController>()
        run.idle(15000) { rows().size == 3 }
        // The order is the list's own, not alphabetical.
        assertEquals(listOf("Depot", "City centre", "Warehouse"), rows())

        // Hiding a geofence from the map saves the shown list (znsvlist) on the server.
        val before = run.server.data.userProps["znsvlist"]
        menu("Depot", R.id.itemMakeVisibility)
        run.idle(10000) { run.server.data.userProps["znsvlist"] != before }
        assertTrue("item/update_custom_property" in run.server.calls)
        // The key is checked with its quotes, so only a whole JSON string entry matches, not part
        // of a longer key.
        assertTrue(run.server.data.userProps["znsvlist"]!!.contains("\"200_1\""))

        // Deleting asks first, then removes the geofence on the server and from the list.
        menu("Warehouse", R.id.itemDelete)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the server delete and the list refresh; with Warehouse gone, two rows
        // remain.
        run.idle(10000) { rows() == listOf("Depot", "City centre") }
        assertEquals(listOf("Depot", "City centre"), rows())
        assertTrue(run.server.data.zones.none { it.name == "Warehouse" })

        // Searching filters the list.
        run.views().filterIsInstance<EditText>().first { it.isShown }.setText("cent")
        // "cent" matches only City centre of the two remaining rows.
        run.idle(3000) { rows() == listOf("City centre") }
        assertEquals(listOf("City centre"), rows())
        run.views().filterIsInstance<EditText>().first { it.isShown }.setText("")
        // Clearing the search brings back both rows before the copy.
        run.idle(3000) { rows().size == 2 }

        // Copying makes a new geofence on the server with the copy postfix and opens it in the editor.
        menu("City centre", R.id.itemCopyGeofence)
        run.idle(10000) { run.server.data.zones.any { it.name == "City centre (copy)" } }
        // The copy keeps the source's shape: type 2 and four points, as City centre has.
        assertTrue(run.server.data.zones.any { it.name == "City centre (copy)" && it.type == 2 && it.points.size == 4 })
        run.waitFor<GeoFenceDetailsController>()
    }

    @Test
    fun deletingAGeofenceGroupRemovesItOnTheServer() {
        run.server.data.services += "yandex_service"
        run.server.data.userProps["m_ml"] = "13"
        run.signIn()
        run.tab(4)
        run.waitFor<GeoFencesContentController>()
        run.idle(15000) { rows().size == 3 }
        // Switches the page to groups.
        run.click(run.text("Groups")!!.parent as View)
        run.idle(10000) { run.text("Company sites") != null }

        var row: View = run.text("Company sites")!!
        // Climbs from the group name to the row that holds its more button.
        while (row.findViewById<View>(R.id.moreButton) == null) row = row.parent as View
        run.click(row.findViewById(R.id.moreButton))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemDelete))
        run.idle(300)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the server removal and the row to disappear.
        run.idle(10000) { run.server.data.zoneGroups.isEmpty() && run.text("Company sites") == null }
        assertTrue(run.server.data.zoneGroups.isEmpty())
        assertEquals(null, run.text("Company sites"))
        // Deleting the group leaves its zones on the server.
        assertEquals(3, run.server.data.zones.size)
    }
}
