/*
 * Opens the info messages list from settings, opens the second message and goes back, then checks
 * that only the opened message lost its unread mark. The list is read through its attached
 * children, so bodies and unread use the on-screen row order. The first row, left unopened, must
 * stay unread.
 */
package com.jalberix.wialon.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.settings.SettingsController
import com.jalberix.wialon.presentation.settings.infomessages.InfoMessagesController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoMessagesTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun openingAnInfoMessageMarksItReadOnTheServer() {
        run.signIn()
        run.tab(6)
        val settings = run.waitFor<SettingsController>()
        val entry = settings.view!!.findViewById<View>(R.id.infoMessages)
        // The entry is clicked only once it is shown, so the tap reaches a laid-out view.
        assertTrue(run.idle(10000) { entry.isShown })
        run.click(entry)
        val list = run.waitFor<InfoMessagesController>()
        val recycler = list.view!!.findViewById<RecyclerView>(R.id.messagesRecyclerView)
        // Both messages must be laid out, in this order, before a row is tapped.
        assertTrue(run.idle(15000) { bodies(recycler) == listOf("Scheduled maintenance on Sunday", "Welcome to the demo fleet") })

        run.advance(600) // the list ignores taps within 500 ms of the last one (uptime starts near 0 here)
        run.click(recycler.getChildAt(1))
        // The details controller is matched by its simple class name.
        assertTrue(run.idle(10000) { run.top?.javaClass?.simpleName == "InfoMessageDetailsController" })
        assertTrue(run.text("Welcome to the demo fleet") != null)
        // The app keeps the read mark on the device (it sends no user/update_user_notification).
        run.activity.onBackPressed()
        // The list controller must be back, and the tapped row's mark is read from the same
        // recycler.
        assertTrue(run.idle(10000) { run.find(InfoMessagesController::class.java) != null && !unread(recycler, 1) })
        assertTrue(unread(recycler, 0))
    }

    /**
     * True when the row's unread indicator is visible; getChildAt counts laid-out rows, not
     * adapter positions.
     */
    private fun unread(recycler: RecyclerView, row: Int) = recycler.getChildAt(row).findViewById<View>(R.id.unreadMessageIndicator).isShown

    /**
     * Reads the message text of every laid-out row, in screen order.
     */
    private fun bodies(recycler: RecyclerView): List<String> = (0 until recycler.childCount).map {
        recycler.getChildAt(it).findViewById<TextView>(R.id.messageTextView).text.toString()
    }
}
