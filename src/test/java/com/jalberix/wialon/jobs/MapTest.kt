package com.jalberix.wialon.jobs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.map.MapController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/**
 * Job 6, the map tab. The account's layer setting picks the map as the app does: here the account is given the Yandex
 * service and layer 13 (Yandex), whose stand-in keeps the markers and camera the app gives it, to read them back.
 */
@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Test
    fun theMapTabPlacesTheUnitsAndSearchMovesTheCameraToTheChosenUnit() {
        val run = AppRun()
        try {
            run.server.data.services += "yandex_service"
            run.server.data.userProps["m_ml"] = "13"
            run.signIn()
            run.tab(1)
            val map = run.waitFor<MapController>()
            run.idle(20000) { run.advance(50); placed(run).size >= 2 }
            val placed = placed(run)
            assertTrue("placed $placed", placed.size >= 2)
            placed.forEach { (name, pos) -> assertTrue("$name at $pos", atServerPosition(run, name, pos)) }

            map.view!!.findViewById<EditText>(R.id.searchEditText).setText("van")
            run.idle(5000) { run.text("Van 02") != null }
            run.click(rowOf(run.text("Van 02")!!))
            val unit = run.waitFor<UnitController>()
            var camera: Pair<Double, Double>? = null
            run.idle(15000) {
                run.advance(50)
                camera = run.find(BaseMapController::class.java, unit.childRouters.first())?.takeIf { it.mapReady }?.getMapCenter()
                camera?.let { atServerPosition(run, "Van 02", it) } == true
            }
            assertTrue("camera $camera", atServerPosition(run, "Van 02", camera!!))
        } finally {
            run.stop()
        }
    }

    /** The units on the map stand-in: each placemark's cluster items and where the placemark is. */
    private fun placed(run: AppRun): List<Pair<String, Pair<Double, Double>>> =
        run.views().filterIsInstance<MapView>().filter { it.isShown }.flatMap { it.map.mapObjects.objects }
            .filterIsInstance<PlacemarkMapObject>().flatMap { p ->
                (p.userData as? Cluster<*>)?.items.orEmpty().map { (it as UnitMarker).name to (p.geometry.latitude to p.geometry.longitude) }
            }

    /** Whether [pos] is where the server stand-in has the unit [name] (one of its latest messages). */
    private fun atServerPosition(run: AppRun, name: String, pos: Pair<Double, Double>) =
        run.server.data.units.first { it.name == name }.messages.takeLast(3)
            .any { abs(it.lat - pos.first) < 1e-6 && abs(it.lon - pos.second) < 1e-6 }

    private fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)
}
