package com.jalberix.wialon.jobs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.local.preferences.AppPreferences
import com.jalberix.wialon.local.whatsnew.WhatsNewStorage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.MainContract
import com.jalberix.wialon.presentation.whatsnew.WhatsNewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 27: the rate-me dialog, the what's-new screen and the app-update prompt, from the stored dates and counts. */
@RunWith(RobolectricTestRunner::class)
class PromptsTest {
    private lateinit var run: AppRun

    @After fun stop() = run.stop()

    private fun latestMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    /** Taps the tab at [index] of the root's navigation menu as a user would. */
    private fun tapTab(index: Int) {
        val menu = run.activity.findViewById<RecyclerView>(R.id.navigationView)
        run.click(menu.getChildAt(index))
    }

    @Test
    fun theRateDialogComesOnATabTapOnceItIsDueAndAskMeLaterPostponesIt() {
        run = AppRun()
        val prefs = AppPreferences(run.app)
        prefs.firstInstallDate = System.currentTimeMillis() - 8L * 24 * 3600 * 1000
        run.signIn()
        // The dialog waits more than 10 s after the root appeared.
        val shown = System.currentTimeMillis()
        run.idle(15000) { System.currentTimeMillis() - shown > 10500 }
        tapTab(1)
        assertEquals(run.app.getString(R.string.whether_you_like_the_app), latestMessage())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(run.idle(5000) { prefs.rateLaterDate > 0 })
        tapTab(2)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun whatsNewShowsOnceAfterAnUpdate() {
        run = AppRun()
        val prefs = AppPreferences(run.app)
        prefs.isFirstStart = false
        WhatsNewStorage(run.app).setWhatsNewShownVersion((prefs.currentVersionCode ?: 1) - 1)
        run.signIn()
        run.waitFor<WhatsNewController>()
        assertEquals(prefs.currentVersionCode, WhatsNewStorage(run.app).getWhatsNewShownVersion())
    }

    @Test
    fun skippingAnOfferedVersionKeepsItFromBeingOfferedAgain() {
        run = AppRun()
        run.signIn()
        val prefs = AppPreferences(run.app)
        val newer = ((prefs.currentVersionCode ?: 0) + 1).toInt()
        // What the store's update check reports to the activity.
        val presenter = MainActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(run.activity) as MainContract.Presenter
        presenter.onAppUpdateAvailable(newer)
        run.idle(300)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        run.idle(300)
        assertEquals(newer, prefs.versionCodeToSkip)
        presenter.onAppUpdateAvailable(newer)
        run.idle(300)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        presenter.onAppUpdateAvailable(newer + 1)
        run.idle(300)
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
    }
}
