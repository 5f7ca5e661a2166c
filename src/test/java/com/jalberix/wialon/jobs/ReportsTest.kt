package com.jalberix.wialon.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import com.github.barteksc.pdfviewer.PDFView
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.reports.DateTimePickerDialog
import com.jalberix.wialon.presentation.reports.ItemsController
import com.jalberix.wialon.presentation.reports.OrientationDialogController
import com.jalberix.wialon.presentation.reports.ReportViewerController
import com.jalberix.wialon.presentation.reports.ReportsController
import com.jalberix.wialon.presentation.reports.TemplatesController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Job 13: reports from the reports tab (template, object, interval, orientation, run, PDF viewer, share). */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    @Test
    fun aReportOverAnIntervalWithoutTripsShowsNoData() {
        openReports("Trips")
        val end = run.views().filterIsInstance<Button>().first { it.isShown && it.text.endsWith("00:00") }.let {
            run.views().filterIsInstance<Button>().filter { b -> b.isShown }.let { buttons -> buttons[buttons.indexOf(it) + 1] }
        }
        run.click(end)
        run.waitFor<DateTimePickerDialog<*>>()
        run.activity.findViewById<TimePicker>(R.id.timePicker).apply { hour = 0; minute = 1 }
        run.click(run.activity.findViewById(R.id.btn_ok))
        assertTrue(end.text.toString().endsWith("00:01"))
        run.click(button("Execute"))

        assertTrue(run.idle(20000) { run.text("No data") != null })
        assertTrue(run.server.calls.contains("report/exec_report"))
        assertTrue(run.find(ReportViewerController::class.java) == null)
    }

    @Test
    fun executingWithoutATemplateIsRefusedWithTheSettingsMessage() {
        run.server.data.templates.clear()
        openReports("Not selected")
        run.click(button("Execute"))

        assertNotNull(run.text("Select a template, objects and an interval"))
        assertTrue(run.server.calls.none { it == "report/exec_report" })
    }

    /** Signs in, opens the reports tab and waits until the template button shows [template]. */
    private fun openReports(template: String) {
        run.signIn()
        run.tab(2)
        run.waitFor<ReportsController>()
        assertTrue(run.idle(20000) { run.views().filterIsInstance<Button>().count { it.isShown && it.text == template } >= 1 })
        run.idle(1000)
    }

    private fun button(text: String) = run.views().filterIsInstance<Button>().first { it.isShown && it.text.toString() == text }

    /** Taps the template (0) or object (1) button of the reports tab and the row [choice] in the list that opens. */
    private fun choose(which: Int, choice: String) {
        run.click(run.views(run.find(ReportsController::class.java)!!.view!!).filterIsInstance<Button>()[which])
        run.idle(15000) { (run.find(TemplatesController::class.java) ?: run.find(ItemsController::class.java)) != null && row(choice) != null }
        run.click(row(choice)!!)
        assertTrue(run.idle(10000) { run.find(ReportsController::class.java) != null && run.text(choice) is Button })
    }

    private fun row(text: String) = run.recycler()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        ?.firstOrNull { row -> run.views(row).any { it is TextView && it.text.toString() == text } }

    /** Waits for the viewer titled [name] and returns the text of the PDF it shows. */
    private fun viewerPdf(name: String): String {
        val viewer = run.waitFor<ReportViewerController>(30000)
        assertTrue(run.idle(5000) { run.text(name) != null })
        return File(viewer.filePath!!).readBytes().toString(Charsets.ISO_8859_1)
    }

    /** The phone's share sheet and an app that views PDFs, as the package manager lists them. */
    private fun systemChooserAndAPdfViewer() {
        val pm = shadowOf(run.app.packageManager)
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        pm.addActivityIfNotPresent(chooser)
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val viewer = ComponentName("com.example.pdf", "com.example.pdf.ViewActivity")
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        run.idle(10000) {
            intent = shadowOf(run.activity).nextStartedActivity ?: shadowOf(run.app).nextStartedActivity
            intent != null
        }
        return intent ?: throw AssertionError("no activity started")
    }
}
