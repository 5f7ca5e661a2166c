/*
 * Drives the reports tab of the running app end to end through AppRun: the tests sign in, pick a
 * template, objects and an interval, tap Execute, then check what the screen shows and which calls
 * the server recorded. The choose and pickYesterday helpers find the tab's buttons by position (0
 * template, 1 object, 2 start, 3 end), so they depend on that order in the ReportsController view.
 * viewerPdf reads the exported file through the viewer's filePath. The share check first registers
 * a chooser and a PDF viewer with the shadow package manager so the started intents can resolve.
 */
package com.jalberix.wialon.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageButton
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
import com.jalberix.wialon.presentation.root.NavigationMenuPanel
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.support.TimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Reports from the reports tab (template, object, interval, orientation, run, PDF viewer, share). */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val run = AppRun()

    /**
     * Stops the app and its server after each test, whether it passed or failed.
     */
    @After
    fun stop() = run.stop()

    @Test
    fun aReportOverAnIntervalWithoutTripsShowsNoData() {
        openReports("Trips")
        // The start button is taken as the first shown button whose label ends in 00:00, and the
        // end button as the next shown button after it, so this relies on the end button directly
        // following the start button in view order.
        val end = run.views().filterIsInstance<Button>().first { it.isShown && it.text.endsWith("00:00") }.let {
            run.views().filterIsInstance<Button>().filter { b -> b.isShown }.let { buttons -> buttons[buttons.indexOf(it) + 1] }
        }
        run.click(end)
        run.waitFor<DateTimePickerDialog<*>>()
        // An end of 00:01 leaves a one-minute interval, which the test expects to hold no trips.
        run.activity.findViewById<TimePicker>(R.id.timePicker).apply { hour = 0; minute = 1 }
        run.click(run.activity.findViewById(R.id.btn_ok))
        assertTrue(end.text.toString().endsWith("00:01"))
        run.click(button("Execute"))

        // The outcome is the "No data" message and no viewer screen, even though the report was
        // executed on the server.
        assertTrue(run.idle(20000) { run.text("No data") != null })
        assertTrue(run.server.calls.contains("report/exec_report"))
        assertTrue(run.find(ReportViewerController::class.java) == null)
    }

    @Test
    fun aReportOverYesterdayOpensItsPdfAndSharesIt() {
        openReports("Trips")
        choose(0, "Stays and trips")
        choose(1, "Truck 01")
        val yesterday = pickYesterday()
        val execute = button("Execute")
        // The enabled state is checked right after the click handler runs and before any idling,
        // so it shows the button while the report is still in progress.
        execute.performClick()
        assertFalse(execute.isEnabled)

        val pdf = viewerPdf("Truck 01")
        // The file is searched for PDF text-show operators "(...) Tj": the template name, the
        // table name, and a row that starts with the unit name, spaces and yesterday's date.
        assertTrue(pdf.contains("(Stays and trips) Tj") && pdf.contains("(unit_stays) Tj") && pdf.contains("(Truck 01   $yesterday "))
        assertEquals(1, run.activity.findViewById<PDFView>(R.id.pdfView).pageCount)
        assertTrue(run.server.calls.containsAll(listOf("report/exec_report", "report/export_result", "report/cleanup_result")))

        // Must run before the share tap so that the chooser and a viewer for application/pdf
        // resolve through the package manager.
        systemChooserAndAPdfViewer()
        run.click(run.activity.findViewById<ImageButton>(R.id.shareImageButton))
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://${run.app.packageName}", "${uri.scheme}://${uri.authority}")
        val shared = File(run.find(ReportViewerController::class.java)!!.filePath!!)
        // The URI path is "/cache/" followed by the file's path relative to cacheDir; for example,
        // cacheDir/a/b.pdf is shared as /cache/a/b.pdf.
        assertEquals("/cache/" + shared.relativeTo(run.app.cacheDir).path, uri.path)

        run.activity.onBackPressed()
        run.waitFor<ReportsController>()
        choose(0, "Group trips")
        choose(1, "Trucks and vans")
        run.click(button("Execute"))
        val groupPdf = viewerPdf("Trucks and vans")
        // The group report holds rows for Truck 01 and Van 02 only; no Car 03 row shows that just
        // the group's members are reported.
        assertTrue(groupPdf.contains("(Truck 01   $yesterday ") && groupPdf.contains("(Van 02   $yesterday ") && !groupPdf.contains("(Car 03"))
    }

    @Test
    fun executingWithoutATemplateIsRefusedWithTheSettingsMessage() {
        // With no templates on the server, the template button shows "Not selected" and executing
        // has nothing to run.
        run.server.data.templates.clear()
        openReports("Not selected")
        run.click(button("Execute"))

        assertNotNull(run.text("Select a template, objects and an interval"))
        // The refusal happens in the app, so no exec_report call reaches the server.
        assertTrue(run.server.calls.none { it == "report/exec_report" })
    }

    @Test
    fun aTemplateLoadCutOffByTheNetworkHidesTheProgressAndShowsNoData() {
        run.signIn()
        run.idle(2000)
        // Cleared so that the wait below sees only the search made after the tab opens.
        run.server.calls.clear()
        run.waitFor<RootController>().view!!.findViewById<NavigationMenuPanel>(R.id.navigationViews).selectTab(2)
        // Execute stays disabled while the tab loads, and this wait confirms that loading has
        // started.
        assertTrue(run.idle(15000) { run.views().any { it is Button && it.isShown && it.text == "Execute" && !it.isEnabled } })
        // The main looper stands while the item lists load (groups and geofences from the server), so the
        // templates are asked for only after the server has gone.
        val end = System.currentTimeMillis() + 10000
        // Busy-waits in real time, for up to 10 s, until the item search has reached the server;
        // an extra second then lets the template request start before the server goes away.
        while (run.server.calls.none { it == "core/search_items" } && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(1000)
        run.server.stop()

        // When the template load fails, the tab reports "No data" and enables Execute again
        // instead of leaving it disabled.
        assertTrue(run.idle(15000) { run.text("No data") != null })
        assertTrue(button("Execute").isEnabled)
    }

    /** Signs in, opens the reports tab and waits until the template button shows [template]. */
    private fun openReports(template: String) {
        run.signIn()
        run.tab(2)
        run.waitFor<ReportsController>()
        // At least one shown button must carry the template name; the extra second of idling after
        // that lets the rest of the tab settle.
        assertTrue(run.idle(20000) { run.views().filterIsInstance<Button>().count { it.isShown && it.text == template } >= 1 })
        run.idle(1000)
    }

    /**
     * Throws NoSuchElementException if no shown button has exactly this text.
     */
    private fun button(text: String) = run.views().filterIsInstance<Button>().first { it.isShown && it.text.toString() == text }

    @Test
    fun thePickersDateIsTheDayInTheGivenZoneNearMidnight() {
        // 22:30 UTC on Monday 1 January 2024 is Tuesday in the server's zone (named by its offset in seconds)
        // and in a named zone alike.
        val time = 1_704_148_200_000L
        // SimpleTimeZone takes its offset in milliseconds, so 10_800_000 is three hours. 22:30 UTC
        // plus three hours is 01:30 the next day, and the named zone also lands on that next day.
        assertEquals("Tue, Jan 2", TimeUtils.dateFormat(run.app, time, SimpleTimeZone(10_800_000, "10800")))
        assertEquals("Tue, Jan 2", TimeUtils.dateFormat(run.app, time, TimeZone.getTimeZone("Asia/Tokyo")))
    }

    /** Taps the template (0) or object (1) button of the reports tab and the row [choice] in the list that opens. */
    private fun choose(which: Int, choice: String) {
        // which indexes the tab's buttons, so 0 opens the templates list and 1 opens the objects
        // list.
        run.click(run.views(run.find(ReportsController::class.java)!!.view!!).filterIsInstance<Button>()[which])
        run.idle(15000) { (run.find(TemplatesController::class.java) ?: run.find(ItemsController::class.java)) != null && row(choice) != null }
        run.click(row(choice)!!)
        // Done once the list has closed back to the tab and the chosen name shows on a Button.
        assertTrue(run.idle(10000) { run.find(ReportsController::class.java) != null && run.text(choice) is Button })
    }

    /**
     * Looks only at the list's laid-out children, so the wanted row has to be on screen without
     * scrolling; gives null when there is no list.
     */
    private fun row(text: String) = run.recycler()?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        ?.firstOrNull { row -> run.views(row).any { it is TextView && it.text.toString() == text } }

    /**
     * Sets the interval to the whole day before the one the start button shows, through the date-time picker:
     * the day is tapped in its calendar (the CalendarView's date listener, as the view calls it on a tap), the end
     * time set to 23:59. Returns that day as the server's report rows write it (yyyy-MM-dd).
     */
    private fun pickYesterday(): String {
        fun button(i: Int) = run.views(run.find(ReportsController::class.java)!!.view!!).filterIsInstance<Button>()[i]
        val shown = SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Parses the start label in UTC and steps back one day. Calendar.add rolls over month and
        // year, so on the first of a month the result is the last day of the previous month.
        val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = shown.parse(button(2).text.toString())!!; add(Calendar.DAY_OF_MONTH, -1) }
        // The start button (2) is set to 00:00 and the end button (3) to 23:59, each on the same
        // day.
        for ((index, time) in listOf(2 to (0 to 0), 3 to (23 to 59))) {
            run.click(button(index))
            val dialog = run.waitFor<DateTimePickerDialog<*>>().view!!
            val calendar = dialog.findViewById<CalendarView>(R.id.datePicker)
            // The listener is read from the CalendarView's internal delegate and called with the
            // day's fields. Calendar.MONTH is zero-based, just as the listener receives it.
            ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(ReflectionHelpers.getField<Any>(calendar, "mDelegate"), "mOnDateChangeListener")
                .onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = time.first; minute = time.second }
            run.click(dialog.findViewById(R.id.btn_ok))
            // Waits for the dialog to close back to the reports tab before the next button is
            // opened.
            assertTrue(run.idle(10000) { run.find(ReportsController::class.java) != null })
        }
        val label = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(day.time)
        assertEquals("$label 00:00", button(2).text.toString())
        assertEquals("$label 23:59", button(3).text.toString())
        // Locale.US keeps the digits and separators fixed whatever the default locale is.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(day.time)
    }

    /** Waits for the viewer titled [name] and returns the text of the PDF it shows. */
    private fun viewerPdf(name: String): String {
        // Allows 30 s because the viewer appears only after execute, export and cleanup have all
        // completed.
        val viewer = run.waitFor<ReportViewerController>(30000)
        assertTrue(run.idle(5000) { run.text(name) != null })
        // ISO_8859_1 maps each byte to exactly one char, so the binary PDF becomes a string that
        // can be searched for its text operators.
        return File(viewer.filePath!!).readBytes().toString(Charsets.ISO_8859_1)
    }

    /** The phone's share sheet and an app that views PDFs, as the package manager lists them. */
    private fun systemChooserAndAPdfViewer() {
        val pm = shadowOf(run.app.packageManager)
        val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
        pm.addActivityIfNotPresent(chooser)
        pm.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Registered with ACTION_VIEW and the application/pdf type, so a view intent for the
        // shared file has an app to resolve to.
        val viewer = ComponentName("com.example.pdf", "com.example.pdf.ViewActivity")
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        run.idle(10000) {
            // Checks the activity's queue of started activities first, then the application's;
            // each read takes the intent off that queue.
            intent = shadowOf(run.activity).nextStartedActivity ?: shadowOf(run.app).nextStartedActivity
            intent != null
        }
        // Fails the test if neither queue gets an intent within 10 s.
        return intent ?: throw AssertionError("no activity started")
    }
}
