/*
 * Exercises three start-up prompts by seeding stored state before sign-in and then watching the
 * dialogs and screens that appear. Each test builds its own AppRun, so AppPreferences,
 * WhatsNewStorage or the update shadow can be set up before signIn starts the root. stop() tears
 * down whichever run the test made. Dialogs are read back through ShadowDialog. The update check
 * receives the store library's fake manager through the StoreUpdateCheck shadow.
 */
package com.jalberix.wialon.jobs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.local.preferences.AppPreferences
import com.jalberix.wialon.local.whatsnew.WhatsNewStorage
import com.jalberix.wialon.presentation.whatsnew.WhatsNewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** The rate-me dialog, the what's-new screen and the app-update prompt, from the stored dates and counts. */
@RunWith(RobolectricTestRunner::class)
class PromptsTest {
    /**
     * Must be assigned at the start of every test, since stop() reads it afterwards.
     */
    private lateinit var run: AppRun

    @After fun stop() = run.stop()

    private fun latestMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    /** Taps the tab at [index] of the root's navigation menu as a user would. */
    private fun tapTab(index: Int) {
        val menu = run.activity.findViewById<RecyclerView>(R.id.navigationView)
        // getChildAt counts only the menu rows currently attached to the RecyclerView.
        run.click(menu.getChildAt(index))
    }

    @Test
    fun theRateDialogComesOnATabTapOnceItIsDueAndAskMeLaterPostponesIt() {
        run = AppRun()
        val prefs = AppPreferences(run.app)
        // The install date is set 8 days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms before now.
        prefs.firstInstallDate = System.currentTimeMillis() - 8L * 24 * 3600 * 1000
        run.signIn()
        // The dialog waits more than 10 s after the root appeared.
        val shown = System.currentTimeMillis()
        // Not asserted: it only lets 10.5 s pass before the tab tap.
        run.idle(15000) { System.currentTimeMillis() - shown > 10500 }
        tapTab(1)
        assertEquals(run.app.getString(R.string.whether_you_like_the_app), latestMessage())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button is the ask-me-later choice; tapping it must store a positive
        // rateLaterDate.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(run.idle(5000) { prefs.rateLaterDate > 0 })
        tapTab(2)
        // No new dialog after the second tap: the latest dialog is still the same object.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun whatsNewShowsOnceAfterAnUpdate() {
        run = AppRun()
        val prefs = AppPreferences(run.app)
        prefs.isFirstStart = false
        // The stored shown version is one below the current code (0 when the current code is
        // null), so the current version counts as new.
        WhatsNewStorage(run.app).setWhatsNewShownVersion((prefs.currentVersionCode ?: 1) - 1)
        run.signIn()
        run.waitFor<WhatsNewController>()
        run.screenshot("whats-new")
        // Showing the screen records the current version, so it is not shown again.
        assertEquals(prefs.currentVersionCode, WhatsNewStorage(run.app).getWhatsNewShownVersion())
    }

    @Test
    @Config(shadows = [StoreUpdateCheck::class])
    fun skippingAnOfferedVersionKeepsItFromBeingOfferedAgain() {
        run = AppRun()
        val prefs = AppPreferences(run.app)
        // One above the installed code, so 42 gives 43; toInt because setUpdateAvailable takes an
        // Int.
        val newer = ((prefs.currentVersionCode ?: 0) + 1).toInt()
        // What the store reports: a newer version (the store library's own fake, handed to the activity's check).
        StoreUpdateCheck.manager = FakeAppUpdateManager(run.app).apply { setUpdateAvailable(newer) }
        run.signIn()
        val skip = run.app.getString(R.string.skip_this_version)
        fun offers() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .filter { it.isShowing && it.getButton(DialogInterface.BUTTON_NEUTRAL)?.text == skip }
        // Exactly one showing dialog with the skip button must appear within 5 s.
        assertTrue(run.idle(5000) { offers().size == 1 })
        offers()[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        run.idle(300)
        // Skipping stores the offered code as versionCodeToSkip.
        assertEquals(newer, prefs.versionCodeToSkip)
        // The next start checks again: the skipped version is not offered.
        run.activity.recreate()
        run.idle(1000)
        // After recreation, no showing dialog may offer the skip button.
        assertEquals(0, offers().size)
    }

    /** Hands the activity's update check the store library's fake manager. */
    @Implements(AppUpdateManagerFactory::class)
    class StoreUpdateCheck {
        companion object {
            /**
             * Must be set before signIn; create() returns it, and reading it unset throws.
             */
            lateinit var manager: AppUpdateManager

            @JvmStatic
            @Implementation
            fun create(context: Context): AppUpdateManager = manager
        }
    }
}
