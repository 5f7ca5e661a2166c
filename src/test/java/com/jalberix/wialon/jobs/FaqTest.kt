/*
 * Follows the settings feedback entry into the FAQ screen and checks its entries. It opens one
 * entry and goes back, then taps the contact footer and checks the mail it prepares. The app run
 * does not launch the FAQ activity itself: the intent the main activity started is taken from the
 * Robolectric shadow and built into a separate activity. The FAQ checks therefore use that
 * activity's views and the FAQ module's own resource class. mail unpacks the chooser intent the
 * footer starts into address, subject and body.
 */
package com.jalberix.wialon.jobs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.faq.presenter.FaqActivity
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaqTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    /**
     * Only shown text views count, so entries hidden by the list or detail state are left out.
     */
    private fun shownTexts(v: View) = run.views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** The mail the chooser [chooser] offers: its address, subject and body. */
    private fun mail(chooser: Intent): Triple<String, String, String> {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val uri: Uri = mail.data!!
        assertEquals("mailto", uri.scheme)
        val query = Uri.parse("x://y?" + uri.encodedQuery)
        // The address is the decoded scheme-specific part before '?'. Subject and body are
        // required, so a missing one fails on !!.
        return Triple(Uri.decode(uri.encodedSchemeSpecificPart.substringBefore('?')), query.getQueryParameter("subject")!!, query.getQueryParameter("body")!!)
    }

    @Test
    fun feedbackInSettingsOpensTheFaqWhichListsOpensAnEntryAndSendsTheMail() {
        run.signIn()
        run.tab(6)
        run.click(run.activity.findViewById(R.id.feedBack))
        // This build is the client build (application id com.jalberix.wialon_client): feedback opens the FAQ first.
        val started = shadowOf(run.activity).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, started.component!!.className)
        // setup() runs create, start and resume; visible() attaches the window, so its views can
        // report isShown.
        val faq = Robolectric.buildActivity(FaqActivity::class.java, started).setup().visible().get()
        val list = faq.findViewById<RecyclerView>(com.jalberix.faq.R.id.faq_list)
        assertTrue(run.idle(5000) { list.childCount > 0 })
        // There are six adapter items; the last, at position 5, is the contact footer used below.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(listOf("Why do I not see all my units in the list?", "How do I see where a unit has been?"),
            shownTexts(list).take(2))

        // Child 1 is the second entry, whose detail is checked next.
        list.getChildAt(1).performClick()
        run.idle(300)
        assertTrue(run.idle(3000) { "How do I see where a unit has been?" in shownTexts(faq.window.decorView) })
        assertTrue(shownTexts(faq.window.decorView).any { it.startsWith("Open the unit and switch to the History tab.") })

        faq.onBackPressed()
        // The list is looked up again after back, before it is used.
        val back = faq.findViewById<RecyclerView>(com.jalberix.faq.R.id.faq_list)
        assertTrue(run.idle(3000) { back.isShown && back.adapter?.itemCount == 6 })
        back.scrollToPosition(5)
        run.idle(300)
        // findViewHolderForAdapterPosition only returns laid-out holders, hence the scroll and
        // idle before it.
        val footer = back.findViewHolderForAdapterPosition(5)!!.itemView as TextView
        assertEquals(faq.getString(com.jalberix.faq.R.string.faq_contact_us), footer.text.toString())
        footer.performClick()
        val (address, subject, body) = mail(shadowOf(faq).nextStartedActivity)
        assertEquals(run.activity.getString(R.string.feedback_email), address)
        assertEquals(run.activity.getString(R.string.feedback_app_name), subject)
        // The body is the failure message, so a failing run shows what the mail carried.
        assertTrue(body, body.contains("com.jalberix.wialon_client") && body.contains("User name - demo"))
    }
}
