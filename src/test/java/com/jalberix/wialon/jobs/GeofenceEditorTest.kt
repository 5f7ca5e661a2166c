/*
 * Exercises the geofence editor flows against the app's server data: creating a circle zone,
 * renaming, regrouping and recolouring an existing zone, attaching a notification to a zone, and
 * creating a group. Each test opens the geofences tab through openGeofences and drives the screens
 * through controllers found with run.waitFor. It then polls run.server.data until the saved change
 * appears, and only then asserts on it. typeName fills the shared name dialog and reports whether
 * OK is enabled, topView reads views of the top controller, and okDialog accepts the confirmation
 * that follows a save.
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
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsController
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.mapview.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class GeofenceEditorTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    /**
     * Only shown rows count, so the names come from the page on screen.
     */
    private fun rows(): List<String> = run.views().filter { it.id == R.id.geofenceTextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Signs in with the Yandex map layer (the map stand-in the geofence maps run on here) and opens the geofences tab. */
    private fun openGeofences() {
        run.server.data.services += "yandex_service"
        run.server.data.userProps["m_ml"] = "13"
        run.signIn()
        run.tab(4)
        run.waitFor<GeoFencesContentController>()
        // Waiting for three rows ensures the list has loaded before any row is searched.
        run.idle(15000) { rows().size == 3 }
    }

    private fun topView(id: Int): View = run.top!!.view!!.findViewById(id)

    /** Types [name] in the name dialog; returns whether its OK button takes it. */
    private fun typeName(name: String): Boolean {
        // Waits until the name dialog is the top controller, so this works both after a menu pick
        // and after tapping the name field.
        val dialog = run.waitFor<EditNameController<*>>()
        dialog.view!!.findViewById<EditText>(R.id.nameTextView).setText(name)
        // Gives the text change time to update the OK button before it is read.
        run.idle(200)
        return dialog.view!!.findViewById<View>(R.id.okButton).isEnabled
    }

    private fun okDialog() {
        // Waits up to 10 s for the latest dialog to show; if none appears, the cast below fails.
        run.idle(10000) { ShadowAlertDialog.getLatestDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.idle(500)
    }

    /**
     * The qualifiers fix the screen at 411 by 1200 dp. Native graphics mode makes Robolectric draw
     * real pixels, which the screenshot later in this test records.
     */
    @Test
    @Config(qualifiers = "w411dp-h1200dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun creatingACircleGeofenceRefusesAnEmptyNameAndSavesItOnTheServer() {
        openGeofences()
        run.click(run.views().first { it.id == R.id.createGeofenceButton })
        run.waitFor<GeoFenceDetailsController>()

        // A blank name or one starting with a space is refused: OK stays disabled.
        assertFalse(typeName(""))
        assertFalse(typeName(" Yard"))
        // Yard is the name the server checks below look for.
        assertTrue(typeName("Yard"))
        // OK closes the name dialog and returns to the details form, hence the wait for that
        // controller.
        run.click(topView(R.id.okButton))
        run.waitFor<GeoFenceDetailsController>()
        run.idle(3000)
        // The user moves the map so that the circle sits over the yard (the circle is the map's centre above the panel).
        run.views(topView(R.id.mapContainer)).filterIsInstance<MapView>().first().map.move(CameraPosition(Point(52.53, 13.41), 15f, 0f, 0f))
        run.idle(1000)

        run.click(topView(R.id.saveButton))
        run.idle(10000) { run.server.data.zones.any { it.name == "Yard" } }
        val yard = run.server.data.zones.first { it.name == "Yard" }
        assertEquals(3, yard.type)
        // A circle is one point holding longitude, latitude and radius, in that order; single()
        // fails if the zone has any other number of points.
        val (lon, lat, radius) = yard.points.single()
        // The tolerance is 0.0005 degrees: for example, a stored 13.4103 passes and 13.411 fails.
        assertEquals(13.41, lon, 0.0005)
        assertEquals(52.53, lat, 0.0005)
        assertTrue(radius in 1.0..5000.0)
        // Taken before okDialog accepts the confirmation and leaves the editor.
        run.screenshot("geofence-editor")
        okDialog()
        // The list reloads after the confirmation, and Yard joins the existing rows.
        run.idle(10000) { "Yard" in rows() }
        assertTrue("Yard" in rows())
    }

    @Test
    fun editingAGeofenceSavesNameAndGroupOnTheServer() {
        openGeofences()
        var row: View = run.views().first { it.id == R.id.geofenceTextView && (it as TextView).text == "City centre" }
        // Walks up from the name text to the first long-clickable view, the one that opens the
        // popup.
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        // The shadow keeps the last popup shown. The item click is delivered through its listener,
        // as a tap on the menu would deliver it.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemEditGeofence))
        run.waitFor<GeoFenceDetailsController>()
        // Gives the form time to load the zone being edited.
        run.idle(5000)

        // Tapping the name field opens the same name dialog used for new zones.
        run.click(topView(R.id.nameTextView))
        assertTrue(typeName("Downtown"))
        run.click(run.top!!.view!!.findViewById(R.id.okButton))
        run.waitFor<GeoFenceDetailsController>()

        // Group membership: the group list, "Company sites" checked, then back to the form.
        run.click(topView(R.id.groupTextView))
        // Waits for the group list to load before searching it.
        run.idle(10000) { run.views(topView(R.id.groupsRecycler)).any { it is TextView && it.text == "Company sites" } }
        val group = run.views(topView(R.id.groupsRecycler)).first { it is TextView && it.text == "Company sites" }
        var checkable: View = group
        // Climbs to the checkable row layout, which toggles membership when clicked.
        while (checkable.id != R.id.checkableLayout) checkable = checkable.parent as View
        run.click(checkable)
        // This save closes the group list and returns to the form; the later save stores the zone.
        run.click(topView(R.id.saveButton))
        // Colour: red.
        run.click(topView(R.id.redButton))

        run.click(topView(R.id.saveButton))
        // Both the rename and the group change must reach the server. Zone 2 is the row renamed
        // from City centre, and group 1 is the one checked.
        run.idle(10000) { run.server.data.zones.first { it.id == 2L }.name == "Downtown" && 2L in run.server.data.zoneGroups.first { it.id == 1L }.zoneIds }
        assertEquals("Downtown", run.server.data.zones.first { it.id == 2L }.name)
        // Only the low 24 bits are compared, so any alpha in the top byte does not matter; for
        // example, 0x80FF0000 and 0xFFFF0000 both give 0xFF0000.
        assertEquals(run.activity.getColor(R.color.color_selector_red) and 0xFFFFFF, run.server.data.zones.first { it.id == 2L }.color and 0xFFFFFF)
        // The group keeps its members 1 and 3 in their order, and the new member 2 is appended
        // last.
        assertEquals(listOf(1L, 3L, 2L), run.server.data.zoneGroups.first { it.id == 1L }.zoneIds)
        // The membership change is sent through the group update request.
        assertTrue("resource/update_zones_group" in run.server.calls)
        okDialog()
        run.idle(10000) { "Downtown" in rows() }
        assertTrue("Downtown" in rows())
    }

    @Test
    fun notificationForAGeofenceIsCreatedOnTheServer() {
        openGeofences()
        var row: View = run.views().first { it.id == R.id.geofenceTextView && (it as TextView).text == "Depot" }
        while (!row.isLongClickable) row = row.parent as View
        row.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // This menu item opens the name dialog directly, and the name is typed before the
        // notification form appears.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemCreateNotification))
        assertTrue(typeName("Depot watch"))
        run.click(topView(R.id.okButton))
        run.waitFor<GeoFenceNotificationController<*>>()

        // Units: Truck 01 and Van 02 chosen in the unit list.
        run.click(topView(R.id.unitsTextView))
        run.waitFor<SelectUnitsController<*>>()
        // Waits until Van 02, the last unit picked, is in the list.
        run.idle(10000) { run.views().any { it.id == R.id.unitNameTextView && (it as TextView).text == "Van 02" } }
        for (name in listOf("Truck 01", "Van 02")) {
            var check: View = run.views().first { it.id == R.id.unitNameTextView && (it as TextView).text == name }
            while (check.id != R.id.checkableLayout) check = check.parent as View
            run.click(check)
        }
        // Done confirms the chosen units and returns to the notification form.
        run.click(topView(R.id.doneImageButton))
        run.waitFor<GeoFenceNotificationController<*>>()

        run.click(topView(R.id.saveGeofenceNotificationButton))
        // Polls the server's notifications for the one whose n field is the name typed above.
        run.idle(10000) { run.server.data.notifications.values.any { it["n"].asString == "Depot watch" } }
        val n = run.server.data.notifications.values.first { it["n"].asString == "Depot watch" }
        assertEquals("geozone", n["trg_t"].asString)
        // The zone key here is the same value GeofencesTest finds in the shown list after hiding
        // Depot.
        assertEquals("200_1", n["trg_p"].asJsonObject["geozone_ids"].asString)
        // Sorted before comparing, so the order in which units were picked does not matter; 301
        // and 302 are the two chosen units' server ids.
        assertEquals(listOf(301L, 302L), n["un"].asJsonArray.map { it.asLong }.sorted())
        okDialog()
    }

    @Test
    fun creatingAGroupFromChosenGeofencesSavesItOnTheServer() {
        openGeofences()
        // The parent of the Groups label is the tab that switches the page to groups.
        run.click(run.text("Groups")!!.parent as View)
        run.idle(10000) { run.text("Company sites") != null }
        // On the groups page the same create button makes a group rather than a zone.
        run.click(run.views().first { it.id == R.id.createGeofenceButton })
        assertTrue(typeName("North sites"))
        run.click(topView(R.id.okButton))
        run.waitFor<GeoFencesGroupDetailsController>()

        // Geofences: Depot and Warehouse chosen in the geofence list, then back to the form.
        run.click(topView(R.id.geoFencesTextView))
        // The zone picker in this form also uses the groupsRecycler id.
        run.idle(5000) { run.views(topView(R.id.groupsRecycler)).any { it is TextView && it.text == "Warehouse" } }
        for (name in listOf("Depot", "Warehouse")) {
            var check: View = run.views(topView(R.id.groupsRecycler)).first { it is TextView && it.text == name }
            while (check.id != R.id.checkableLayout) check = check.parent as View
            run.click(check)
        }
        // The first save returns from the zone list; the second saves the group.
        run.click(topView(R.id.saveButton))

        run.click(topView(R.id.saveButton))
        run.idle(10000) { run.server.data.zoneGroups.any { it.name == "North sites" } }
        // Only the zone ids are checked, sorted, so the order of the two picks does not matter.
        assertEquals(listOf(1L, 3L), run.server.data.zoneGroups.first { it.name == "North sites" }.zoneIds.sorted())
        okDialog()
        // The new group appears on the groups page once the list reloads.
        run.idle(10000) { run.text("North sites") != null }
        assertTrue(run.text("North sites") != null)
    }
}
