/*
 * Checks the notification message feed end to end. After sign-in and the tab with index 3, it
 * waits for the type chips and the first rows. It then pages the list by scrolling, filters by one
 * chip, deletes a row and opens another in the details map screen. The helpers read the live view
 * tree on each call, so counts and texts reflect only rows currently laid out.
 */
package com.jalberix.wialon.jobs

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun filteringDeletingAndOpeningNotificationMessages() {
        run.signIn()
        run.tab(3)
        val feed = run.waitFor<NotificationsController>()
        // Ready only when both type chips exist and at least one message row is visible; shown()
        // lists every visible text as the failure message.
        val loaded = run.idle(30000) { chipNames(feed).containsAll(listOf("Depot exit", "Speeding over 90")) && rows(feed).isNotEmpty() }
        assertTrue(shown(), loaded)
        assertTrue("messages/load_last" in run.server.calls)

        val adapter = recycler(feed).adapter!!
        // The first load holds 10 items; scrolling 20000 px down must bring the adapter to exactly
        // 20.
        assertEquals(10, adapter.itemCount)
        recycler(feed).scrollBy(0, 20000)
        assertTrue(run.idle(15000) { adapter.itemCount == 20 })

        run.click(chip(feed, "Depot exit"))
        // Once the Depot exit chip is tapped, every visible row must end with "left Depot".
        assertTrue(run.idle(15000) { rows(feed).isNotEmpty() && rows(feed).all { it.endsWith("left Depot") } })
        // Taken after filtering, so the delete is checked against this count minus one; for
        // example, 7 must become 6.
        val before = recycler(feed).adapter!!.itemCount

        run.click(run.views(feed.view!!.findViewById<Toolbar>(R.id.toolbar)).first { it is ImageButton })
        run.click(recycler(feed).getChildAt(0))
        run.screenshot("notifications-delete")
        run.click(feed.view!!.findViewById(R.id.deleteButton))
        assertTrue(run.idle(10000) { recycler(feed).adapter!!.itemCount == before - 1 })

        run.click(run.views(feed.view!!.findViewById<Toolbar>(R.id.toolbar)).first { it is ImageButton })
        // Captured before the tap, so the details screen's message can be compared with this row's
        // text.
        val text = rows(feed).first()
        run.click(recycler(feed).getChildAt(0))
        val details = run.waitFor<NotificationDetailsMapController>()
        assertEquals(text, details.view!!.findViewById<TextView>(R.id.messageTextView).text.toString())
        assertEquals("Depot exit", details.view!!.findViewById<TextView>(R.id.notificationTypeTextView).text.toString())
    }

    private fun shown() = "shown: " + run.views().filter { it is TextView && it.isShown }.map { (it as TextView).text }

    private fun chips(feed: NotificationsController): View = feed.view!!.findViewById(R.id.chips)

    private fun chip(feed: NotificationsController, name: String): View {
        val selector = chips(feed) as RecyclerView
        // Only attached chip views are searched; first throws if no chip shows the name.
        return (0 until selector.childCount).map { selector.getChildAt(it) }
            .first { row -> run.views(row).any { it is TextView && it.text.toString() == name } }
    }

    private fun chipNames(feed: NotificationsController) =
        run.views(chips(feed)).filterIsInstance<TextView>().map { it.text.toString() }

    private fun recycler(feed: NotificationsController): RecyclerView = feed.view!!.findViewById(R.id.notificationsRecycler)

    /**
     * Only shown views with the messageTextView id count, so hidden rows are left out.
     */
    private fun rows(feed: NotificationsController): List<String> = run.views(recycler(feed))
        .filter { it.id == R.id.messageTextView && it.isShown }.map { (it as TextView).text.toString() }
}
