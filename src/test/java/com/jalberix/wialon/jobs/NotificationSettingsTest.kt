/*
 * Drives the notification settings screens end to end against run.server. Each test signs in and
 * opens the settings list through openSettings. It then taps real views and polls run.server.data
 * and run.server.calls until the stored notifications match. The flows cover switching a
 * notification off, building a speed notification through the units, trigger type, speed and name
 * screens, refusing a blank name, and renaming and deleting. rowWith finds rows by their visible
 * text, and confirm answers the yes dialog that saving and deleting raise. Both read the live view
 * tree, so they only see what is currently laid out.
 */
package com.jalberix.wialon.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationsTriggerTypeController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeSpeed
import com.jalberix.wialon.presentation.support.EditNameController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun switchingOffAndCreatingASpeedNotificationSavesThemOnTheServer() {
        val settings = openSettings()
        // The poll below reads this same object, so it only succeeds if the server changes this
        // record in place.
        val speeding = run.server.data.notifications.values.first { it["n"].asString == "Speeding over 90" }
        run.screenshot("notification-settings")
        val label = row(settings, "Speeding over 90").findViewById<TextView>(R.id.notificationTypeTextView)
        // On the measured layout, the label must be wider than the switch and must stay on a
        // single line.
        assertTrue(label.width > row(settings, "Speeding over 90").findViewById<View>(R.id.onOfSwitch).width && label.lineCount == 1)
        run.click(row(settings, "Speeding over 90").findViewById<SwitchCompat>(R.id.onOfSwitch))
        // Infix `and` binds tighter than `==`, so this reads (fl and 2) == 2: an fl of 0 or 1
        // keeps polling, while 2 or 3 passes. The result is asserted, so a 10 s timeout fails the
        // test.
        assertTrue(run.idle(10000) { speeding["fl"].asInt and 2 == 2 })
        assertFalse(row(settings, "Speeding over 90").findViewById<SwitchCompat>(R.id.onOfSwitch).isChecked)

        run.click(settings.view!!.findViewById(R.id.notificationAddButton))
        val units = run.waitFor<SelectUnitsController<*>>()
        // The wait's result is not asserted; if the row never shows, the `!!` on the next line
        // fails instead.
        run.idle(15000) { rowWith(units.view!!, "Van 02") != null }
        // Clicks the row's checkable layout when it has one, otherwise the row itself.
        run.click(rowWith(units.view!!, "Van 02")!!.let { it.findViewById<View>(R.id.checkableLayout) ?: it })
        run.click(units.view!!.findViewById(R.id.doneImageButton))
        val types = run.waitFor<NotificationsTriggerTypeController<*>>()
        // The trigger row is matched by the app's string resource, not by a fixed label.
        run.click(rowWith(types.view!!, run.activity.getString(R.string.notification_speed_name))!!)
        val speed = run.waitFor<TriggerTypeSpeed<*>>()
        speed.view!!.findViewById<EditText>(R.id.lowSpeedTextView).setText("10")
        speed.view!!.findViewById<EditText>(R.id.highSpeedTextView).setText("110")
        // Low 10 and high 110 are typed in; only the 110 is checked on the server, as
        // trg_p.max_speed.
        run.click(speed.view!!.findViewById(R.id.editDone))
        val name = run.waitFor<EditNameController<*>>()
        name.view!!.findViewById<EditText>(R.id.nameTextView).setText("Too fast")
        run.click(name.view!!.findViewById(R.id.okButton))
        // Answers the yes dialog that the save raises, if one is showing.
        confirm()
        assertTrue(run.idle(15000) { run.server.data.notifications.values.any { it["n"].asString == "Too fast" } })
        val created = run.server.data.notifications.values.first { it["n"].asString == "Too fast" }
        assertEquals("speed", created["trg_t"].asString)
        assertEquals(110, created["trg_p"].asJsonObject["max_speed"].asInt)
        // Exactly one unit id, since only Van 02 was checked.
        assertEquals(listOf(302L), created["un"].asJsonArray.map { it.asLong })
        assertTrue(run.idle(15000) { rowWith(settings.view!!, "Too fast") != null })
    }

    @Test
    fun aNotificationWithoutUnitsOrNameIsRefused() {
        val settings = openSettings()
        run.click(settings.view!!.findViewById(R.id.notificationAddButton))
        val units = run.waitFor<SelectUnitsController<*>>()
        run.idle(15000) { rowWith(units.view!!, "Van 02") != null }
        // Before any unit is checked, the done button must not be shown.
        assertFalse(units.view!!.findViewById<View>(R.id.doneImageButton).isShown)
        run.click(rowWith(units.view!!, "Van 02")!!.let { it.findViewById<View>(R.id.checkableLayout) ?: it })
        run.click(units.view!!.findViewById(R.id.doneImageButton))
        val types = run.waitFor<NotificationsTriggerTypeController<*>>()
        run.click(rowWith(types.view!!, run.activity.getString(R.string.notification_alarm_name))!!)
        val name = run.waitFor<EditNameController<*>>()
        // A name of a single space must leave OK disabled, so a blank name counts as no name.
        name.view!!.findViewById<EditText>(R.id.nameTextView).setText(" ")
        assertFalse(name.view!!.findViewById<View>(R.id.okButton).isEnabled)
        // Still only the two notifications openSettings waited for, and no update call reached the
        // server.
        assertEquals(2, run.server.data.notifications.size)
        assertFalse("resource/update_notification" in run.server.calls)
    }

    @Test
    fun renamingOneNotificationAndDeletingAnotherSavesThemOnTheServer() {
        val settings = openSettings()
        run.click(row(settings, "Speeding over 90"))
        var edit = run.waitFor<NotificationEditController>()
        run.click(edit.view!!.findViewById(R.id.name))
        val name = run.waitFor<EditNameController<*>>()
        name.view!!.findViewById<EditText>(R.id.nameTextView).setText("Speeding over 100")
        run.click(name.view!!.findViewById(R.id.okButton))
        // Waits for the name editor to close, so the edit screen holds the new name before Done is
        // tapped.
        assertTrue(run.idle(10000) { !name.isAttached })
        run.click(edit.view!!.findViewById(R.id.editDone))
        assertTrue(run.idle(15000) { run.server.data.notifications.values.any { it["n"].asString == "Speeding over 100" } })
        // Both the renamed row and the closing of the edit screen are awaited, so the delete flow
        // starts from the settings list.
        assertTrue(run.idle(15000) { rowWith(settings.view!!, "Speeding over 100") != null && run.find(NotificationEditController::class.java) == null })

        run.click(row(settings, "Depot exit"))
        edit = run.waitFor<NotificationEditController>()
        run.click(edit.view!!.findViewById(R.id.delete))
        confirm()
        assertTrue(run.idle(15000) { run.server.data.notifications.values.none { it["n"].asString == "Depot exit" } })
        assertTrue(run.idle(15000) { rowWith(settings.view!!, "Depot exit") == null && run.find(NotificationEditController::class.java) == null })
        // Exactly one record is left and it carries the new name.
        assertEquals(listOf("Speeding over 100"), run.server.data.notifications.values.map { it["n"].asString })
    }

    /** Answers the shown yes/no dialog with yes. */
    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog()
        // Tries the AppCompat dialog class first, then the platform one, so either kind of yes
        // dialog is answered.
        val yes = (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?: (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
        // With no dialog, a hidden one or no positive button, returns without clicking and without
        // failing.
        if (dialog != null && dialog.isShowing && yes != null) run.click(yes)
    }

    private fun openSettings(): NotificationSettingsController {
        run.signIn()
        // Tab index 3 must show the notifications feed, whose settings button opens the settings
        // list.
        run.tab(3)
        val feed = run.waitFor<NotificationsController>()
        run.click(feed.view!!.findViewById(R.id.notificationSettingsButton))
        val settings = run.waitFor<NotificationSettingsController>()
        // Both names must be listed before any test step runs; the tests rely on exactly these two
        // records.
        assertTrue(run.idle(15000) { rowWith(settings.view!!, "Speeding over 90") != null && rowWith(settings.view!!, "Depot exit") != null })
        return settings
    }

    /**
     * Fails through `!!` on a missing row, unlike rowWith, which returns null.
     */
    private fun row(settings: NotificationSettingsController, name: String) = rowWith(settings.view!!, name)!!

    /** The list row (a direct child of a RecyclerView) that shows [text]. */
    private fun rowWith(root: View, text: String): View? = run.views(root).filterIsInstance<RecyclerView>().flatMap { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }.firstOrNull { row -> run.views(row).any { it is TextView && it.text.toString() == text } }
}
