/*
 * Sends commands through the UI after sign-in: a long tap on a unit row, or the more button of a
 * group row, opens the command list; a tapped command either goes out at once or opens its form,
 * and the test reads what the server recorded in sentCommands. Helpers find rows by climbing from
 * a matched TextView up to the RecyclerView's direct child, and every step idles so popups,
 * screens and server answers land. Each test owns its run and stops it in finally.
 */
package com.jalberix.wialon.jobs

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.commands.CommandController
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.main.units.UnitController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Sending a command to a unit or to a group's units, through the command list and the command's form. */
@RunWith(RobolectricTestRunner::class)
class CommandsTest {
    /** Taps the unit's row in the units list. */
    private fun AppRun.openUnit(name: String) {
        // Waits for the name first; text returns null until the row is bound.
        idle(15000) { text(name) != null }
        var row: View = text(name)!!
        // Climbs parents until the view is a direct child of a RecyclerView, which is the tappable
        // row.
        while (row.parent !is RecyclerView) row = row.parent as View
        click(row)
    }

    /** A long tap on the unit's row in the units list, then "Send command" in its popup. */
    private fun AppRun.openCommands(name: String) {
        idle(15000) { text(name) != null }
        var row: View = text(name)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performLongClick()
        idle(300)
        // Robolectric keeps the latest PopupMenu shown, here the one the long tap opened.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener with the Send command item directly, as a tap on that item
        // would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemSendCommand))
        idle(300)
    }

    /**
     * The texts of shown TextViews under root, in tree order.
     */
    private fun AppRun.shown(root: View) = views(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Taps the row of [command] in the command list. */
    private fun AppRun.tapCommand(command: String) {
        // Looks only inside the command list's RecyclerView, so names elsewhere on screen do not
        // match.
        val list = find(CommandsListController::class.java)!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        idle(10000) { views(list).any { it is TextView && it.text.toString() == command } }
        var row: View = views(list).first { it is TextView && it.text.toString() == command }
        // Identity check against this list, so a nested RecyclerView does not stop the climb
        // early.
        while (row.parent !== list) row = row.parent as View
        click(row)
    }

    @Test
    fun aCommandWithoutParametersIsSentToTheUnitAtOnce() {
        val run = AppRun()
        try {
            run.signIn()
            run.openCommands("Truck 01")
            run.waitFor<CommandsListController>()
            run.tapCommand("Engine block")
            // A command without parameters opens no form; the tap alone must reach the server.
            assertTrue(run.idle(10000) { run.server.data.sentCommands.isNotEmpty() })
            // single also fails if more than one command went out.
            val sent = run.server.data.sentCommands.single()
            assertEquals(301L, sent.unitId)
            assertEquals("Engine block", sent.name)
            assertTrue(run.server.calls.containsAll(listOf("core/get_hw_cmds", "unit/exec_cmd")))
        } finally {
            run.stop()
        }
    }

    @Test
    fun aCommandFormRefusesAnEmptyRequiredFieldAndSendsTheFilledOne() {
        val run = AppRun()
        try {
            run.signIn()
            run.openCommands("Car 03")
            run.waitFor<CommandsListController>()
            run.tapCommand("Send message")
            val form = run.waitFor<CommandController>()
            // The form's fields are built after the controller attaches, so the wait is for an
            // EditText.
            run.idle(10000) { run.views(form.view!!).any { it is EditText } }
            val submit = form.view!!.findViewById<Button>(R.id.submitButton)
            run.click(submit)
            // An empty required field shows this message and nothing is sent.
            assertTrue(run.idle(3000) { run.text("The field must not be empty") != null })
            assertTrue(run.server.data.sentCommands.isEmpty())

            run.views(form.view!!).filterIsInstance<EditText>().single().setText("Back to depot")
            run.click(submit)
            assertTrue(run.idle(10000) { run.server.data.sentCommands.isNotEmpty() })
            val sent = run.server.data.sentCommands.single()
            assertEquals(303L, sent.unitId)
            assertEquals("Send message", sent.name)
            // The param text is the failure message.
            assertTrue(sent.param, sent.param.contains("Back to depot"))
        } finally {
            run.stop()
        }
    }

    @Test
    fun aCommandForAGroupRefusesANumberOutOfRangeAndIsSentToEachOfItsUnits() {
        val run = AppRun()
        try {
            // JSON keyed by group id, each with its unit ids: 401 holds 301 and 302, 402 holds 303
            // and 304.
            run.server.data.userProps["m_mongr"] = "{\"401\":[301,302],\"402\":[303,304]}"
            run.signIn()
            // Index 1 selects the second tab, where the group row is then looked for.
            run.views().filterIsInstance<TabLayout>().first { it.isShown }.getTabAt(1)!!.select()
            assertTrue(run.idle(20000) { run.text("Trucks and vans") != null })
            var group: View = run.text("Trucks and vans")!!
            while (group.parent !is RecyclerView) group = group.parent as View
            run.click(run.views(group).first { it.id == R.id.moreButton })
            val popup = ShadowPopupMenu.getLatestPopupMenu()!!
            // The send command item must be enabled for a group.
            assertTrue(popup.menu.findItem(R.id.itemSendCommand).isEnabled)
            // Runs the item's action by id without a tap on a menu view.
            popup.menu.performIdentifierAction(R.id.itemSendCommand, 0)
            run.waitFor<CommandsListController>()
            run.tapCommand("Report interval")

            val form = run.waitFor<CommandController>()
            run.idle(10000) { run.views(form.view!!).any { it is EditText } }
            val interval = run.views(form.view!!).filterIsInstance<EditText>().single()
            val submit = form.view!!.findViewById<Button>(R.id.submitButton)
            // 5 lies below the range 10.0 to 3600.0 the form reports, so it is refused.
            interval.setText("5")
            run.click(submit)
            assertTrue(run.idle(3000) { run.text("Enter a value from 10.0 to 3600.0") != null })
            assertTrue(run.server.data.sentCommands.isEmpty())

            // 60 lies inside the range.
            interval.setText("60")
            run.click(submit)
            // One command per unit of the group, so two, for 301 and 302.
            assertTrue(run.idle(10000) { run.server.data.sentCommands.size == 2 })
            assertEquals(setOf(301L, 302L), run.server.data.sentCommands.map { it.unitId }.toSet())
            run.server.data.sentCommands.forEach {
                assertEquals("Report interval", it.name)
                assertTrue(it.param, it.param.contains("60"))
            }
        } finally {
            run.stop()
        }
    }
}
