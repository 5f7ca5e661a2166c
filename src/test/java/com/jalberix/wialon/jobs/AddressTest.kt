/*
 * Checks the address text under each unit row after sign-in, once from the server's gis_geocode
 * and once from a geofence when the user property m_gia is 1. Each test builds and stops its own
 * run in try/finally, since there is no @After.
 */
package com.jalberix.wialon.jobs

import android.view.ViewGroup
import com.jalberix.wialon.AppRun
import com.jalberix.standin.ZoneDef
import com.jalberix.wialon.presentation.support.views.AddressTextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The address row of a unit (AddressTextView) through GetAddress, from gis_geocode or the geofences. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /** The address row under the unit's name in the units list. */
    private fun AppRun.addressOf(unitName: String): AddressTextView? =
        ((text(unitName)?.parent as? ViewGroup)?.getChildAt(1)) as? AddressTextView

    @Test
    fun unitRowsShowTheirGeocodedAddresses() {
        val run = AppRun()
        try {
            run.signIn()
            val names = listOf("Truck 01", "Car 03")
            // Waits up to 20 s until both rows carry text, as addresses arrive after the list
            // itself.
            assertTrue(run.idle(20000) { names.all { run.addressOf(it)?.text?.isNotEmpty() == true } })
            // The street the stand-in's gis_geocode gives for one of the unit's latest positions (a driving unit sends one a minute).
            names.forEach { name ->
                val streets = run.server.data.units.first { it.name == name }.messages.takeLast(3)
                    .map { "Ring road ${(Math.abs(it.lat * 1000 + it.lon * 1000) % 200).toInt() + 1}, Demo City" }
                // The expected streets follow the server's rule over the last three messages: with
                // lat 0.1 and lon 0.2, |100 + 200| % 200 = 100, plus 1 gives Ring road 101; the
                // shown text may start with it or hold it after a comma.
                val shown = run.addressOf(name)!!.text.toString()
                assertTrue(shown, streets.any { shown.startsWith(it) || shown.contains(", $it") })
            }
            // The geocoder must have been called by the app.
            assertTrue("/gis_geocode" in run.server.calls)
        } finally {
            run.stop()
        }
    }

    @Test
    fun withGeofenceInsteadOfAddressTheRowShowsTheGeofenceTheUnitIsIn() {
        val run = AppRun()
        try {
            // "Geofence name instead of address" on, and a geofence round the last position of Bus 04 (in no other).
            run.server.data.userProps["m_gia"] = "1"
            val last = run.server.data.units.first { it.name == "Bus 04" }.messages.last()
            run.server.data.zones += ZoneDef(90, "Bus yard", "", 3, 2000, 0, 0x55336699, 1, 19, listOf(Triple(last.lon, last.lat, 2000.0)))
            run.signIn()
            // Reads the row anew on each call, as the list may rebind it.
            val shown = { run.addressOf("Bus 04")?.text?.toString() }
            // The message carries the last shown text, for a failure.
            assertTrue("shown ${shown()}", run.idle(20000) { shown() == "Bus yard" })
            assertTrue("resource/get_zones_by_point" in run.server.calls)
        } finally {
            run.stop()
        }
    }
}
