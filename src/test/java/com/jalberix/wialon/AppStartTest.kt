/*
 * Runs whole start paths of the app through AppRun, one fresh run per test, and asserts on the
 * screens shown in order, the server calls recorded and the texts on screen. NATIVE graphics mode
 * makes the views really draw, so the screenshots hold pixels.
 */
package com.jalberix.wialon

import android.accounts.AccountManager
import android.content.Intent
import com.jalberix.internal.oauth_android.WialonAccountGeneral
import com.jalberix.standin.StandinSignIn
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.SplashController
import com.jalberix.wialon.presentation.root.RootController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, as the README's start command runs it: App and MainActivity from the manifest, the server
 * stand-in and an account of the sign-in stand-in. Writes a PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and accounts.
     */
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun firstStartShowsTheSplashThenTheAccountListAndSignsInToTheMonitoringScreen() {
        // The hook fires as the change away from SplashController starts, while the splash is
        // still there to capture.
        run.launch { _, from -> if (from is SplashController) run.screenshot("1-splash") }
        run.waitFor<CommonLoginController>()
        // The list appears before its rows are bound, so the wait is for the account's name
        // itself.
        run.idle(10000) { run.text(run.server.data.userName) != null }
        run.screenshot("2-accounts")

        run.click(run.recycler()!!.getChildAt(0))
        run.waitFor<RootController>()
        assertTrue(run.idle(10000) { run.text("Truck 01") != null })
        run.screenshot("3-units")
        // Exact order: no other screen may appear between the three.
        assertEquals(listOf("SplashController", "CommonLoginController", "RootController"), run.shown)
        assertTrue(run.server.calls.containsAll(listOf("token/login", "core/batch", "report/get_report_data")))
        run.tab(1)
        run.idle(2000)
        run.screenshot("4-map")
        // Tab ids as RootController maps them; the screenshot names tag 1 as the map and 6 as
        // settings.
        run.tab(6)
        run.idle(2000)
        run.screenshot("5-settings")
    }

    @Test
    fun aLaterStartChecksTheSessionFromTheSplashAndOpensTheRoot() {
        run.signIn()
        // Only the activity ends, not the run: accounts and server stay for a second start, and
        // clearing shown and calls keeps the later asserts to that start.
        run.activityController.pause().stop().destroy()
        run.shown.clear()
        run.server.calls.clear()

        run.launch()
        run.waitFor<RootController>()
        assertEquals(listOf("SplashController", "RootController"), run.shown)
        assertTrue("/avl_evts" in run.server.calls)
        assertTrue(run.idle(10000) { run.text("Truck 01") != null })
    }

    @Test
    fun anAuthHashHandedToTheAppLogsInWithItOnTheServerInUse() {
        run.signIn()
        val hash = StandinSignIn.authHash(run.server)
        // newIntent hands the intent to the running activity, as a new launch of it would.
        run.activityController.newIntent(Intent(run.app, MainActivity::class.java).putExtra(MainActivity.EXTRA_AUTH_HASH, hash))
        run.idle(10000) { "core/use_auth_hash" in run.server.calls && run.top is RootController }
        // The hash must have left the server's set once used, so it was spent and not just sent.
        assertTrue(hash !in run.server.data.authHashes)
        assertEquals("RootController", run.shown.last())
        assertTrue("SplashController" in run.shown)
    }

    @Test
    fun aWrongTokenIsRefusedAndTheAccountListAsksForSignInAgain() {
        // Stored before launch, so tapping the account offers the token expired to token/login.
        AccountManager.get(run.app).setAuthToken(run.accounts[0], StandinSignIn.TOKEN_TYPE, "expired")
        run.launch()
        run.waitFor<CommonLoginController>()
        // Elvis binds tighter than >, so this reads (childCount ?: 0) > 0 and a missing list
        // counts as empty.
        run.idle(10000) { run.recycler()?.childCount ?: 0 > 0 }
        run.click(run.recycler()!!.getChildAt(0))

        val type = run.accounts[0].type
        // The refused sign-in shows as no active account of the test account's type.
        assertTrue(run.idle(10000) { WialonAccountGeneral.getAppActiveAccount(run.app, type) == null })
        assertTrue("token/login" in run.server.calls)
        assertTrue(run.top is CommonLoginController)
        assertTrue("RootController" !in run.shown)
    }
}
