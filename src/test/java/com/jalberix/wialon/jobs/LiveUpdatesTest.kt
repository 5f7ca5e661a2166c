package com.jalberix.wialon.jobs

import com.google.gson.JsonObject
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.presentation.root.RootController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The 10 s poll while the root is shown, and the silent re-login after an invalid session. */
@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    private lateinit var run: AppRun

    @After fun stop() = run.stop()

    /** Runs the app (its 10 s timer is real time) until [until] holds. */
    private fun poll(until: () -> Boolean) = run.idle(25000) { run.advance(200); until() }

    @Test
    fun aUnitRenamedOnTheServerIsRenamedInTheOpenList() {
        run = AppRun()
        run.signIn()
        assertTrue(run.idle(15000) { run.text("Truck 01") != null })
        // Someone renames the unit elsewhere: the server holds the new name and queues the change for the session.
        synchronized(run.server) {
            run.server.data.units.first { it.id == 301L }.name = "Truck 01 north"
            run.server.emit(301, "u", JsonObject().apply { addProperty("nm", "Truck 01 north") })
        }
        assertTrue(poll { run.text("Truck 01 north") != null })
        assertTrue(run.server.calls.contains("/avl_evts"))
    }

    @Test
    fun twoUnitsRenamedOnTheServerInOnePollAreBothRenamedInTheOpenList() {
        run = AppRun()
        run.signIn()
        assertTrue(run.idle(15000) { run.text("Truck 01") != null && run.text("Car 03") != null })
        synchronized(run.server) {
            run.server.data.units.first { it.id == 301L }.name = "Truck 01 north"
            run.server.emit(301, "u", JsonObject().apply { addProperty("nm", "Truck 01 north") })
            run.server.data.units.first { it.id == 303L }.name = "Car 03 east"
            run.server.emit(303, "u", JsonObject().apply { addProperty("nm", "Car 03 east") })
        }
        assertTrue(poll { run.text("Truck 01 north") != null })
        assertNotNull(run.text("Car 03 east"))
    }

    @Test
    fun anInvalidSessionLogsInAgainSilentlyAndTheListStays() {
        run = AppRun()
        run.signIn()
        assertTrue(run.idle(15000) { run.text("Truck 01") != null })
        synchronized(run.server) {
            run.server.sessions.clear()
            run.server.calls.clear()
        }
        assertTrue("calls ${run.server.calls}", poll { run.server.sessions.isNotEmpty() && run.server.calls.lastIndexOf("/avl_evts") > run.server.calls.indexOf("token/login") })
        // The refused poll came first, then the silent login with the stored token.
        assertTrue(run.server.calls.indexOf("/avl_evts") < run.server.calls.indexOf("token/login"))
        assertTrue(run.top is RootController)
        assertNotNull(run.text("Truck 01"))
    }
}
