/*
 * Checks the account expiry warning in its three places, the popup, the Settings tab badge and the
 * Settings text, by setting accountExpires on the server before sign-in. Dialogs are found through
 * ShadowDialog and views through AppRun's tree walk.
 */
package com.jalberix.wialon.jobs

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.root.NavigationMenuAdapter
import com.jalberix.wialon.presentation.settings.SettingsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The account expiry warning, as the server's account data (core/get_account_data) decides. */
@RunWith(RobolectricTestRunner::class)
class AccountExpiryTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun anAccountExpiringSoonShowsThePopupTheSettingsBadgeAndTheWarning() {
        // Seconds since the epoch: now plus 3 × 86400 s plus 3600 s, three days and an hour ahead,
        // which the popup states as 3 days.
        run.server.data.accountExpires = System.currentTimeMillis() / 1000 + 3 * 86400 + 3600
        run.signIn()

        var dialog: Dialog? = null
        // The predicate stores the popup it finds, so the dialog is at hand once idle returns
        // true.
        assertTrue(run.idle(15000) { dialog = expiryPopup(); dialog != null })
        assertEquals("Your account expires in 3 days", dialog!!.findViewById<TextView>(android.R.id.message).text.toString())
        val menu = run.activity.findViewById<RecyclerView>(R.id.navigationView)
        // Scrolls to the row whose item id is 6 so RecyclerView binds it; rows off screen have no
        // views to inspect.
        menu.scrollToPosition((menu.adapter as NavigationMenuAdapter).itemModels.indexOfFirst { it.id == 6 })
        run.idle(500)
        assertTrue(settingsBadge()?.visibility == View.VISIBLE)

        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the positive button closes the popup, tab 6 opens the Settings screen.
        run.tab(6)
        run.waitFor<SettingsController>()
        assertTrue(run.idle(15000) { run.text("Your account expires in 3 days") != null })
        // The popup must not come back when Settings opens.
        assertNull(expiryPopup())
        assertTrue(run.server.calls.contains("core/get_account_data"))
    }

    @Test
    fun anAccountFarFromExpiryShowsNoWarning() {
        run.signIn()
        // Waiting for core/get_account_data first means the missing warning follows from the
        // answer, not from data not yet loaded.
        run.idle(3000) { run.server.calls.contains("core/get_account_data") }
        run.tab(6)
        run.waitFor<SettingsController>()
        run.idle(3000)

        assertNull(expiryPopup())
        assertNull(run.views().firstOrNull { it is TextView && it.isShown && it.text.startsWith("Your account expires") })
    }

    /** The shown popup telling when the account expires, if any. */
    private fun expiryPopup(): Dialog? = ShadowDialog.getShownDialogs().firstOrNull {
        // The shown-dialog list also keeps dialogs dismissed since, so only those still showing
        // count.
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Your account expires") == true
    }

    /** The badge dot of the Settings tab in the root's menu. */
    private fun settingsBadge(): View? = run.views().lastOrNull { row ->
        row.findViewById<View>(R.id.badgeImageView) != null && run.views(row).any { it is TextView && it.text.toString() == "Settings" }
    }?.findViewById(R.id.badgeImageView)
}
