/*
 * Checks the active-screen setting by driving the app under Robolectric. A stored mode is seeded
 * before sign-in, the settings dialog changes it, and power broadcasts then toggle the window's
 * keep-screen-on flag. `run` is lateinit and is assigned at the top of the test, because
 * `AppPreferences` needs `run.app` before sign-in.
 */
package com.jalberix.wialon.jobs

import android.content.Intent
import android.view.WindowManager
import android.widget.RadioButton
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.local.preferences.AppPreferences
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The screen-mode setting keeps the screen on always, never, or while the power is connected. */
@RunWith(RobolectricTestRunner::class)
class ScreenModeTest {
    private lateinit var run: AppRun

    @After fun stop() = run.stop()

    /**
     * This parses as `(flags and FLAG_KEEP_SCREEN_ON) != 0`, since the infix `and` binds tighter
     * than `!=`. It is therefore true exactly when the window carries the flag.
     */
    private fun keepsScreenOn() = run.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /**
     * Sends the power broadcast through the app context, then idles 300 ms so the receiver can
     * update the window flag before the caller reads it.
     */
    private fun power(action: String) {
        run.app.sendBroadcast(Intent(action))
        run.idle(300)
    }

    @Test
    fun whileChargingKeepsTheScreenOnOnlyWhilePowerIsConnected() {
        run = AppRun()
        // Stores mode 1 before sign-in; the first assertion shows that with this value the screen
        // is kept on.
        AppPreferences(run.app).blockScreenMode = 1
        run.signIn()
        assertTrue(run.idle(5000) { keepsScreenOn() })
        run.tab(6)
        run.click(run.views().first { it.id == R.id.activeScreenSection })
        val dialog = run.waitFor<ActiveScreenSettingsController<*>>()
        run.click(run.views(dialog.view!!).first { it is RadioButton && it.text == "While charging" })
        run.click(dialog.view!!.findViewById(R.id.btn_ok))
        // Right after choosing While charging, with no power broadcast yet, the flag must be
        // cleared and the stored mode reads 0.
        assertTrue(run.idle(5000) { !keepsScreenOn() })
        assertEquals(0, AppPreferences(run.app).blockScreenMode)
        power(Intent.ACTION_POWER_CONNECTED)
        assertTrue(keepsScreenOn())
        power(Intent.ACTION_POWER_DISCONNECTED)
        assertFalse(keepsScreenOn())
    }
}
