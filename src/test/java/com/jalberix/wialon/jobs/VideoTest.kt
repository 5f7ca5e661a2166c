/*
 * Drives the unit video screens of the running app: the video tab's unit list, live streams,
 * camera settings, playback of a picked interval, restoring after the process dies, and the files
 * page. Most tests go through openUnitVideo (sign in, tab 8, the Bus 04 row) and then page() to
 * choose the live, playback or files page. pickDay and pickTime operate the dialogs' own widgets.
 * The default time zone is set to UTC before each test and restored after it, and yesterday() and
 * day() compute and format times in UTC, so the button labels and the expected URLs, which embed
 * epoch seconds, match the server. Assertions check both the screen text and what the server
 * recorded: calls, tokens, settings, saved clips and deleted files.
 */
package com.jalberix.wialon.jobs

import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.video.settings.CamerasVisibilityController
import com.jalberix.wialon.presentation.video.settings.VideoSettingsController
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesController
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.video.unitvideo.UnitVideoController
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesAdapter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesController
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPreviewController
import com.jalberix.wialon.presentation.video.unitvideo.playback.DatePickerDialog
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.TimePickerDialog
import com.jalberix.wialon.presentation.video.unitvideo.playback.save.PlaybackTagChooseController
import androidx.appcompat.widget.Toolbar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val run = AppRun()
    private val zone = TimeZone.getDefault()
    private val utc = TimeZone.getTimeZone("UTC")

    /** The phone keeps the server's time zone (UTC), so its pickers and the server agree on the day. */
    @Before
    fun phoneInUtc() = TimeZone.setDefault(utc)

    @After
    fun stop() {
        run.stop()
        // Restores the default so that later tests in the same JVM do not inherit UTC.
        TimeZone.setDefault(zone)
    }

    /** Yesterday at [h]:[m] (UTC): the stand-in's Bus 04 drives 09:00-11:00, 14:00-15:00 and 19:00-21:00 every day. */
    private fun yesterday(h: Int = 0, m: Int = 0) = Calendar.getInstance(utc).apply {
        // Steps back a day first and then fixes the time of day. Seconds and milliseconds are
        // zeroed so that timeInMillis / 1000 is exact; for example, yesterday(9, 30) is
        // 09:30:00.000 UTC, the start second used in the stream URL.
        add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /**
     * The default pattern is the one the date buttons and file rows use for the day.
     */
    private fun day(c: Calendar, pattern: String = "MMM dd, yyyy") = SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = utc }.format(c.time)

    /** Selects page [i] of the unit's video screen (0 live, 1 playback, 2 files). */
    private fun page(i: Int) {
        run.views().filterIsInstance<TabLayout>().first().getTabAt(i)!!.select()
        run.idle(500)
    }

    /**
     * Takes the first shown text of each laid-out row, so rows scrolled out of view are not
     * included.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).first() }

    /** Taps [button] for the date dialog and taps the day [c] in its calendar (the month's day cell, as TalkBack would), then OK. */
    private fun pickDay(button: Button, c: Calendar) {
        run.click(button)
        val dialog = run.waitFor<DatePickerDialog<*>>().view!!
        // Reads private fields of the framework's SimpleMonthView, so the names must match the
        // platform's own source.
        fun field(v: View, name: String) = v.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(v)
        // More than one month view may be laid out, so the one showing c's month and year is
        // chosen.
        val month = run.views(dialog).first { it.javaClass.simpleName == "SimpleMonthView" &&
            field(it, "mMonth") == c.get(Calendar.MONTH) && field(it, "mYear") == c.get(Calendar.YEAR) }
        // The virtual view id of a day cell is its day of month, and performAction returns true
        // only when the click was handled.
        assertTrue(month.accessibilityNodeProvider.performAction(c.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null))
        run.click(dialog.findViewById(R.id.btn_ok))
    }

    /** Taps [button] for the time dialog, turns its clock to [h]:[m], then OK. */
    private fun pickTime(button: Button, h: Int, m: Int) {
        run.click(button)
        val dialog = run.waitFor<TimePickerDialog<*>>().view!!
        dialog.findViewById<android.widget.TimePicker>(R.id.timePicker).apply { hour = h; minute = m }
        run.click(dialog.findViewById(R.id.btn_ok))
    }

    /** The list row holding [v]. */
    private fun row(v: View): View = if (v.parent is RecyclerView) v else row(v.parent as View)

    /**
     * Only shown TextViews are included, in view-tree order.
     */
    private fun texts(root: View) = run.views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** A finger tap on [v] (down and up), then the double-tap wait that makes it a single tap. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // Down and up are sent at the view's centre, 50 ms apart, so they form a tap and not a
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
        // Advances past the double-tap timeout, so a listener that waits to rule out a second tap
        // sees a single tap.
        run.advance(ViewConfiguration.getDoubleTapTimeout() + 100L)
        run.idle(300)
    }

    /** Signs in, opens the video tab and waits for [unit] on its list. */
    private fun videoTab(unit: String = "Bus 04") {
        run.signIn()
        run.tab(8)
        // The failure message includes the server calls, which helps diagnose why the unit never
        // appeared.
        assertTrue("video list shows $unit; calls ${run.server.calls}", run.idle(15000) { run.text(unit) != null })
    }

    /** Opens the unit's video screen from the video tab. */
    private fun openUnitVideo(): UnitVideoController {
        videoTab()
        run.click(row(run.text("Bus 04")!!))
        // The controller type is inferred from the return type.
        return run.waitFor()
    }

    @Test
    fun theVideoTabListsTheUnitsWithVideoAndTheirCameraCount() {
        videoTab()
        val row = row(run.text("Bus 04")!!)
        // The row shows the camera count before the unit name.
        assertEquals(listOf("2", "Bus 04"), texts(row))
        // Truck 01 has no video, so it is not listed on this tab.
        assertNull(run.text("Truck 01"))
        assertTrue(run.server.calls.containsAll(listOf("core/search_items", "/unit/get_video_settings")))
    }

    @Test
    fun tappingPlayOnACameraGetsAVideoTokenAndOpensItsLiveStream() {
        openUnitVideo()
        // Keeps the StreamingViews whose first shown text is a camera name.
        val streams = run.views().filterIsInstance<StreamingView>().filter { it.isShown && texts(it).firstOrNull() in setOf("Road", "Cabin") }
        assertEquals(listOf("Road", "Cabin"), streams.map { texts(it).first() })
        val cabin = streams[1]
        tap(cabin)
        assertTrue("calls ${run.server.calls}", run.idle(15000) { cabin.streamLink != null })
        // The link is built from unit 304, channel 2 (Cabin) and "live".
        assertEquals("${run.server.baseUrl}/v1/media/304-2-live.m3u8", cabin.streamLink)
        assertTrue(run.server.calls.containsAll(listOf("token/list", "token/update", "/v1/streams/304")))
        // A single token exists, so the video token was either reused or updated and never
        // duplicated.
        assertEquals(listOf("Video service"), run.server.data.tokens.map { it["app"].asString })
    }

    @Test
    fun renamingACameraInTheVideoSettingsSavesItOnTheServer() {
        openUnitVideo()
        // The settings button shows once the live page is selected (here after a look at the playback page).
        val tabs = run.views().filterIsInstance<TabLayout>().first()
        // Switching to playback and back makes the settings button appear.
        tabs.getTabAt(1)!!.select(); run.idle(300)
        tabs.getTabAt(0)!!.select(); run.idle(300)
        run.click(run.activity.findViewById(R.id.videoSettingsButton))
        val settings = run.waitFor<VideoSettingsController>().view!!
        val names = run.views(settings).filterIsInstance<EditText>().filter { it.id == R.id.cameraName }
        assertEquals(listOf("Road", "Cabin"), names.map { it.text.toString() })
        names[1].setText("Rear door")
        // Leaving the settings screen is what saves the names, so the wait below polls the
        // server's stored triples.
        run.activity.onBackPressed()
        assertTrue("calls ${run.server.calls}", run.idle(15000) { run.server.data.unit(304)!!.videoSettings.map { it.third } == listOf("Road", "Rear door") })
        assertTrue(run.server.calls.contains("/unit/update_video_settings"))
    }

    @Test
    fun playingBackYesterdaysDriveShowsItsTimelineOpensTheRecordingAndSavesAClip() {
        openUnitVideo()
        page(1)
        // Destructures the first five buttons in view order: camera, date, from, to, play.
        val (camera, date, from, to, play) = run.views(run.waitFor<PlaybackController>().view!!).filterIsInstance<Button>()
        assertTrue(run.idle(15000) { date.text.isNotEmpty() })
        pickDay(date, yesterday())
        pickTime(from, 9, 30)
        pickTime(to, 9, 40)
        // The end time shows :59, so a picked end minute covers that whole minute.
        assertEquals(listOf("Road", day(yesterday()), "09:30:00", "09:40:59"), listOf(camera, date, from, to).map { it.text.toString() })
        run.click(play)
        // The device reports the timeline a moment later, with the next poll of the server's events.
        val full = run.waitFor<PlaybackFullScreenController>(40000).view!!
        assertEquals("Road", full.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("09:30:00", "09:40:59"), listOf(R.id.startTime, R.id.endTime).map { full.findViewById<TextView>(it).text.toString() })
        run.click(full.findViewById(R.id.playIcon))
        val player = run.find(PlaybackFullScreenController::class.java)!!
        assertTrue("calls ${run.server.calls}", run.idle(15000) { !player.streamLink.isNullOrEmpty() })
        // Channel 1 (Road), with the start given as the epoch seconds of yesterday 09:30.
        assertEquals("${run.server.baseUrl}/v1/media/304-1-${yesterday(9, 30).timeInMillis / 1000}.m3u8", player.streamLink)
        // Cut mode, then save the cut with the tag "Speed".
        run.click(full.findViewById(R.id.cutIcon))
        run.click(full.findViewById(R.id.saveIcon))
        val tags = run.waitFor<PlaybackTagChooseController<*>>().view!!
        run.click(run.views(tags).filterIsInstance<RadioButton>().first { it.text == "Speed" })
        run.click(tags.findViewById(R.id.btn_ok))
        assertTrue("calls ${run.server.calls}", run.idle(15000) { run.server.data.savedClips.isNotEmpty() })
        val (unit, clip) = run.server.data.savedClips.single()
        // The clip is stored for unit 304 with the tag in lowercase and channel 1.
        assertEquals(listOf("304", "speed", "1"), listOf(unit.toString(), clip["tag"].asString, clip["cha_n"].asString))
        assertTrue(run.server.calls.containsAll(listOf("unit/send_cmd", "/v1/streams/304", "/v1/files/304")))
    }

    @Test
    fun theFullScreenPlaybackComesBackWithItsTimelineAfterTheProcessIsKilled() {
        openUnitVideo()
        page(1)
        val (_, date, from, to, play) = run.views(run.waitFor<PlaybackController>().view!!).filterIsInstance<Button>()
        assertTrue(run.idle(15000) { date.text.isNotEmpty() })
        pickDay(date, yesterday())
        pickTime(from, 9, 30)
        pickTime(to, 9, 40)
        run.click(play)
        val old = run.waitFor<PlaybackFullScreenController>(40000)
        // The process dies: a new activity restores the screens from the saved state alone, written to a parcel.
        val state = Bundle().also { run.activityController.pause().stop().saveInstanceState(it).destroy() }
        // The round trip through a Parcel makes every saved value survive parceling. readBundle is
        // given the app's class loader so the app's own classes can be rebuilt.
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val saved = parcel.readBundle(MainActivity::class.java.classLoader).also { parcel.recycle() }
        // The new controller replaces the old one in run, so later calls act on the restored
        // activity.
        run.activityController = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        val restored = run.waitFor<PlaybackFullScreenController>()
        // The restored controller is a new instance and is the top screen.
        assertTrue(restored !== old && run.top === restored)
        val timeline = restored.view!!.findViewById<View>(R.id.timelineView)
        assertEquals(listOf("09:30:00", "09:40:59"), listOf(R.id.startTime, R.id.endTime).map { timeline.findViewById<TextView>(it).text.toString() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFilesTabListsADaysRecordingsPreviewsOneAndDeletesIt() {
        openUnitVideo()
        page(2)
        val files = run.waitFor<VideoFilesController>().view!!
        val days = files.findViewById<RecyclerView>(R.id.calendarVideoFiles)
        // Needs more than three items because the test scrolls to position 3.
        assertTrue(run.idle(15000) { (days.adapter?.itemCount ?: 0) > 3 })
        // The strip starts with today, week and month; swipe it on to yesterday and tap that day.
        days.scrollToPosition(3); run.idle(500)
        // The view holder exists only after the scroll has laid position 3 out.
        run.click(days.findViewHolderForAdapterPosition(3)!!.itemView)
        val list = files.findViewById<RecyclerView>(R.id.filesRecycler)
        val d = day(yesterday())
        // Recordings are listed newest first, so the first two rows are 18:55 and 13:55.
        assertTrue("calls ${run.server.calls}", run.idle(15000) { rows(list).take(2) == listOf("$d 18:55:00", "$d 13:55:00") })
        // The second row carries "Trip start" and then an empty text after its time.
        assertEquals(listOf("Trip start", ""), texts(list.getChildAt(1)).drop(1))

        // Preview: the recording of both cameras at 13:55.
        run.click(list.getChildAt(1))
        val preview = run.waitFor<VideoFilesPreviewController>().view!!
        assertEquals("$d 13:55:00", preview.findViewById<Toolbar>(R.id.toolbar).title)
        val t = yesterday(13, 55).timeInMillis / 1000
        val cameras = preview.findViewById<RecyclerView>(R.id.videoFilesRecycler).adapter as VideoFilesAdapter
        assertTrue(run.idle(10000) { cameras.items.size == 2 })
        // One mp4 per channel, 1 and 2, both named with the same start second.
        assertEquals(listOf(1, 2).map { "${run.server.baseUrl}/v1/media/304_${it}_$t.mp4" }, cameras.items.map { it.url })
        // Advancing a second lets the screen change back complete.
        run.activity.onBackPressed(); run.advance(1000); run.idle(500)

        // Delete it: the delete screen, the 13:55 row ticked, the bin.
        run.click(run.activity.findViewById(R.id.deleteFilesButton))
        val delete = run.waitFor<DeleteVideoFilesController>().view!!
        val choices = delete.findViewById<RecyclerView>(R.id.filesRecycler)
        // The delete screen lists all three recordings of the day, including 08:55.
        assertTrue(run.idle(5000) { rows(choices) == listOf("$d 18:55:00", "$d 13:55:00", "$d 08:55:00") })
        run.click(choices.getChildAt(1))
        run.screenshot("video-files-choose")
        run.click(delete.findViewById(R.id.deleteButton))
        // Deleting the 13:55 row removes both channels' files on the server.
        assertTrue("calls ${run.server.calls}", run.idle(15000) { run.server.data.deletedVideoFiles == setOf("304_1_$t.mp4", "304_2_$t.mp4") })
        assertTrue(run.idle(5000) { rows(choices) == listOf("$d 18:55:00", "$d 08:55:00") })
        run.activity.onBackPressed(); run.advance(1000)
        // The files page has also dropped the deleted recording.
        assertTrue(run.idle(5000) { rows(list).take(2) == listOf("$d 18:55:00", "$d 08:55:00") })
    }

    @Test
    fun askingToPlayBackAQuarterHourWithNothingRecordedSaysNoData() {
        openUnitVideo()
        page(1)
        val (_, date, from, to, play) = run.views(run.waitFor<PlaybackController>().view!!).filterIsInstance<Button>()
        assertTrue(run.idle(15000) { date.text.isNotEmpty() })
        // Yesterday 03:00-03:15 the bus stood parked: the device reports no recorded segment.
        pickDay(date, yesterday())
        pickTime(from, 3, 0)
        pickTime(to, 3, 15)
        run.click(play)
        // With no recorded segment, the app shows "No data" instead of opening the full-screen
        // player.
        assertTrue("calls ${run.server.calls}", run.idle(40000) { run.text("No data") != null })
        assertTrue(run.top !is PlaybackFullScreenController)
        // Play is enabled again, so another interval can be tried.
        assertTrue(play.isEnabled)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun switchingChannelsInTheVideoSettingsSavesThemOnTheServer() {
        openUnitVideo()
        page(1); page(0)
        run.click(run.activity.findViewById(R.id.videoSettingsButton))
        val settings = run.waitFor<VideoSettingsController>().view!!
        run.screenshot("video-settings")
        run.click(settings.findViewById(R.id.setOfCameras))
        val slots = run.waitFor<CamerasVisibilityController<*>>().view!!.findViewById<RecyclerView>(R.id.camerasRecyclerView)
        val boxes = (0 until slots.childCount).map { slots.getChildAt(it).findViewById<CheckBox>(R.id.checkBox) }
        run.screenshot("camera-visibility")
        // Channels 1 and 2 start ticked and channel 3 unticked.
        assertEquals(listOf(true, true, false), boxes.take(3).map { it.isChecked })
        // Channel 3 on, channel 2 off.
        run.click(boxes[2]); run.click(boxes[1])
        run.activity.onBackPressed(); run.advance(1000); run.idle(500)
        // Only the ticked channels show a name field, and channel 3 shows its default name.
        assertEquals(listOf("Road", "Cam 3"), run.views(settings).filterIsInstance<EditText>().filter { it.isShown }.map { it.text.toString() })
        run.activity.onBackPressed(); run.advance(1000)
        assertTrue("calls ${run.server.calls}", run.idle(15000) {
            // Each triple is channel, on flag and name. Cabin keeps its name but is stored with
            // its flag at 0.
            run.server.data.unit(304)!!.videoSettings == listOf(Triple(1, 1, "Road"), Triple(2, 0, "Cabin"), Triple(3, 1, "Cam 3"))
        })
        assertTrue(run.server.calls.contains("/unit/update_video_settings"))
    }
}
