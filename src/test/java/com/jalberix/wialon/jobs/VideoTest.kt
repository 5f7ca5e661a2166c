package com.jalberix.wialon.jobs

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.AppRun
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.video.settings.VideoSettingsController
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesController
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView
import com.jalberix.wialon.presentation.video.unitvideo.UnitVideoController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private val run = AppRun()

    @After
    fun stop() = run.stop()

    /** The list row holding [v]. */
    private fun row(v: View): View = if (v.parent is RecyclerView) v else row(v.parent as View)

    private fun texts(root: View) = run.views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** A finger tap on [v] (down and up), then the double-tap wait that makes it a single tap. */
    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
        run.advance(ViewConfiguration.getDoubleTapTimeout() + 100L)
        run.idle(300)
    }

    /** Signs in, opens the video tab and waits for [unit] on its list. */
    private fun videoTab(unit: String = "Bus 04") {
        run.signIn()
        run.tab(8)
        assertTrue("video list shows $unit; calls ${run.server.calls}", run.idle(15000) { run.text(unit) != null })
    }

    /** Opens the unit's video screen from the video tab. */
    private fun openUnitVideo(): UnitVideoController {
        videoTab()
        run.click(row(run.text("Bus 04")!!))
        return run.waitFor()
    }

    @Test
    fun theVideoTabListsTheUnitsWithVideoAndTheirCameraCount() {
        videoTab()
        val row = row(run.text("Bus 04")!!)
        assertEquals(listOf("2", "Bus 04"), texts(row))
        assertNull(run.text("Truck 01"))
        assertTrue(run.server.calls.containsAll(listOf("core/search_items", "/unit/get_video_settings")))
    }

    @Test
    fun tappingPlayOnACameraGetsAVideoTokenAndOpensItsLiveStream() {
        openUnitVideo()
        val streams = run.views().filterIsInstance<StreamingView>().filter { it.isShown && texts(it).firstOrNull() in setOf("Road", "Cabin") }
        assertEquals(listOf("Road", "Cabin"), streams.map { texts(it).first() })
        val cabin = streams[1]
        tap(cabin)
        assertTrue("calls ${run.server.calls}", run.idle(15000) { cabin.streamLink != null })
        assertEquals("${run.server.baseUrl}/v1/media/304-2-live.m3u8", cabin.streamLink)
        assertTrue(run.server.calls.containsAll(listOf("token/list", "token/update", "/v1/streams/304")))
        assertEquals(listOf("Video service"), run.server.data.tokens.map { it["app"].asString })
    }

    @Test
    fun renamingACameraInTheVideoSettingsSavesItOnTheServer() {
        openUnitVideo()
        // The settings button shows once the live page is selected (here after a look at the playback page).
        val tabs = run.views().filterIsInstance<TabLayout>().first()
        tabs.getTabAt(1)!!.select(); run.idle(300)
        tabs.getTabAt(0)!!.select(); run.idle(300)
        run.click(run.activity.findViewById(R.id.videoSettingsButton))
        val settings = run.waitFor<VideoSettingsController>().view!!
        val names = run.views(settings).filterIsInstance<EditText>().filter { it.id == R.id.cameraName }
        assertEquals(listOf("Road", "Cabin"), names.map { it.text.toString() })
        names[1].setText("Rear door")
        run.activity.onBackPressed()
        assertTrue("calls ${run.server.calls}", run.idle(15000) { run.server.data.unit(304)!!.videoSettings.map { it.third } == listOf("Road", "Rear door") })
        assertTrue(run.server.calls.contains("/unit/update_video_settings"))
    }
}
