/*
 * Drives the map tab: units placed on the map must match the server's positions, search must move
 * the camera to a chosen unit, the location button must centre on the device fix, and a long tap
 * must offer a new geofence. Each test makes its own AppRun and stops it in finally. openYandexMap
 * configures the account and opens the tab, and placed and shown read placemarks straight from the
 * MapView's map objects. deviceAt reaches into the DI component by reflection to hand a fix to the
 * location callback. Map waits also advance the clock on each pass.
 */
package com.jalberix.wialon.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsController
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.map.MapController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.math.abs

/**
 * The map tab. The account's layer setting picks the map as the app does: here the account is given the Yandex
 * service and layer 13 (Yandex), whose stand-in keeps the markers and camera the app gives it, to read them back.
 */
@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Test
    fun theMapTabPlacesTheUnitsAndSearchMovesTheCameraToTheChosenUnit() {
        val run = AppRun()
        try {
            val map = openYandexMap(run)
            // At least two units must be placed, counting every unit inside a cluster.
            run.idle(20000) { run.advance(50); placed(run).sumOf { it.first.size } >= 2 }
            val placed = placed(run)
            assertTrue("placed $placed", placed.sumOf { it.first.size } >= 2)
            // Every unit of a placemark is tried, since a cluster stands at only one of them.
            placed.forEach { (names, pos) -> assertTrue("$names at $pos", names.any { atServerPosition(run, it, pos) }) }

            map.view!!.findViewById<EditText>(R.id.searchEditText).setText("van")
            // The search filters the list down to Van 02's row.
            run.idle(5000) { run.text("Van 02") != null }
            run.click(run.rowOf(run.text("Van 02")!!))
            val unit = run.waitFor<UnitController>()
            var camera: Pair<Double, Double>? = null
            run.idle(15000) {
                run.advance(50)
                // The unit screen holds its own map in its first child router. Its centre is read
                // only once mapReady is true; until then, camera stays null.
                camera = run.find(BaseMapController::class.java, unit.childRouters.first())?.takeIf { it.mapReady }?.getMapCenter()
                // Ends when the centre matches one of Van 02's last three messages.
                camera?.let { atServerPosition(run, "Van 02", it) } == true
            }
            assertTrue("camera $camera", atServerPosition(run, "Van 02", camera!!))
        } finally {
            run.stop()
        }
    }

    @Test
    fun tappingMyLocationShowsTheDeviceOnTheMapAndCentresTheCamera() {
        val run = AppRun()
        try {
            val map = openYandexMap(run)
            var base: BaseMapController? = null
            // Waits for the map controller in the tab's first child router to report mapReady.
            run.idle(20000) { run.advance(50); base = run.find(BaseMapController::class.java, map.childRouters.first())?.takeIf { it.mapReady }; base != null }
            // The target button asks for the location permission first, which is answered next.
            run.click(base!!.view!!.findViewById(R.id.targetImageView))
            allowAskedLocation(run)
            val me = 52.5001 to 13.3702
            deviceAt(run, me.first, me.second)
            // The camera must move to the fix, within 1e-6 degrees on both axes.
            assertTrue("camera ${base!!.getMapCenter()}", run.idle(10000) { run.advance(50); base!!.getMapCenter().near(me) })
            // The device marker is the placemark with no userData, whereas unit placemarks carry a
            // Cluster.
            assertTrue(shown(run).any { it.userData == null && (it.geometry.latitude to it.geometry.longitude).near(me) })
        } finally {
            run.stop()
        }
    }

    @Test
    fun aLongTapOnTheMapOffersANewGeofenceThere() {
        val run = AppRun()
        try {
            run.server.data.services += "zones_library" // the plan lets the user edit geofences
            val map = openYandexMap(run)
            run.idle(20000) { run.advance(50); run.find(BaseMapController::class.java, map.childRouters.first())?.mapReady == true }
            val mapView = run.views().filterIsInstance<MapView>().first { it.isShown }
            // A long tap at the centre of the view, in pixels.
            mapView.map.tap(mapView.width / 2f, mapView.height / 2f, long = true)
            var menu: ListView? = null
            // Waits for the options dialog to show, and reads its ListView.
            run.idle(10000) { menu = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView; menu != null }
            val items = (0 until menu!!.adapter.count).map { menu!!.adapter.getItem(it).toString() }
            assertEquals(listOf("Create geofence", "Open in navigation app"), items)
            // Position 0 is Create geofence, which opens the editor.
            menu!!.performItemClick(menu, 0, 0)
            run.waitFor<GeoFenceDetailsController>()
        } finally {
            run.stop()
        }
    }

    /** Signs in with the Yandex layer (its map stand-in keeps what the app draws) and opens the map tab. */
    private fun openYandexMap(run: AppRun): MapController {
        run.server.data.services += "yandex_service"
        run.server.data.userProps["m_ml"] = "13"
        run.signIn()
        run.tab(1)
        // The controller type is inferred from the return type.
        return run.waitFor()
    }

    /** The user allows the location permission the app asked for (the system's permission screen answers). */
    private fun allowAskedLocation(run: AppRun) {
        // Requesting permissions starts the system screen for a result, and its intent carries the
        // requested names.
        val asked = shadowOf(run.activity).nextStartedActivityForResult!!
        val names = asked.intent.getStringArrayExtra(PERMISSION_NAMES)!!
        assertTrue(names.toList().toString(), Manifest.permission.ACCESS_FINE_LOCATION in names)
        // Grants both location permissions, so checks made after the result see them as granted.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The result mirrors the system's: the same names, with a GRANTED code for each.
        shadowOf(run.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names)
            .putExtra(PERMISSION_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
        run.idle(300)
    }

    /**
     * The device reports its position at [lat], [lon]. The app's location provider is Google's fused client (DI picks it,
     * or HMS's without Play services; LocationService is the same fused client), which has no Play services to ask here:
     * the fix is handed to the callback the provider registered with it, as Play services would.
     */
    private fun deviceAt(run: AppRun, lat: Double, lon: Double) {
        val component = run.app.component
        // The field is private, so it is read by reflection; its name must match the field in the
        // component class.
        val provider = component.javaClass.getDeclaredField("provideLocationProvider").apply { isAccessible = true }.get(component) as javax.inject.Provider<*>
        val service = provider.get()!!
        // locationCallback is the callback the service registered with the fused client.
        val callback = service.javaClass.getDeclaredField("locationCallback").apply { isAccessible = true }.get(service) as LocationCallback
        // The time is set to now, so the fix is current.
        val fix = android.location.Location("fused").apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() }
        // Delivered directly, as the fused client would deliver a new fix.
        callback.onLocationResult(LocationResult.create(listOf(fix)))
    }

    /**
     * Equal within 1e-6 degrees on both coordinates; for example, 52.5001 and 52.50010005 count as
     * near.
     */
    private fun Pair<Double, Double>.near(o: Pair<Double, Double>) = abs(first - o.first) < 1e-6 && abs(second - o.second) < 1e-6

    /**
     * Placemarks from every shown MapView; other map object types are dropped.
     */
    private fun shown(run: AppRun) = run.views().filterIsInstance<MapView>().filter { it.isShown }.flatMap { it.map.mapObjects.objects }
        .filterIsInstance<PlacemarkMapObject>()

    /**
     * The units on the map stand-in: each placemark's cluster items and where the placemark is. A cluster of several
     * units stands at one of them (ClusterManager gives it the position of the unit it was grown from).
     */
    private fun placed(run: AppRun): List<Pair<List<String>, Pair<Double, Double>>> =
        shown(run).mapNotNull { p ->
            (p.userData as? Cluster<*>)?.items?.map { (it as UnitMarker).name }?.let { it to (p.geometry.latitude to p.geometry.longitude) }
        }

    /** Whether [pos] is where the server stand-in has the unit [name] (one of its latest messages). */
    private fun atServerPosition(run: AppRun, name: String, pos: Pair<Double, Double>) =
        run.server.data.units.first { it.name == name }.messages.takeLast(3)
            .any { abs(it.lat - pos.first) < 1e-6 && abs(it.lon - pos.second) < 1e-6 }

    /**
     * Keys of the system permission request intent for the requested names and their results.
     */
    private companion object {
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }
}
