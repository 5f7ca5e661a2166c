/*
 * A view that plays one live video channel of a unit in a VideoView, with a progress bar and a
 * play overlay. A start asks GetStreamLinkFromDevice for a link, sets that link on the VideoView
 * and begins playback once the video is prepared. Each completed request posts an analytics event.
 * The state field moves from STOPPED to LOADING when a start begins, from LOADING to RUNNING when
 * the video is prepared, and back to STOPPED in stopStream, and onClick reads it to toggle
 * playback.
 */
package com.jalberix.wialon.presentation.support.views.streaming

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ViewComponent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.view_stream_video.view.*

import javax.inject.Inject

class StreamingView : ConstraintLayout {

    enum class StreamState {
        RUNNING, STOPPED, LOADING
    }

    /**
     * Holds the channel of the latest start attempt and is set before the link request finishes.
     */
    var chId: Int? = null

    var state = StreamState.STOPPED

    /**
     * Built lazily on first access, which is the inject call in init.
     */
    val component: ViewComponent by lazy { App.get(context).component.createViewComponent().build() }

    /**
     * The link being played, which stopStream clears.
     */
    var streamLink: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Both fields are filled by component.inject during construction, before any start can use
     * them.
     */
    @Inject lateinit var getStreamLinkFromDevice: GetStreamLinkFromDevice
    @Inject lateinit var analyticsPostEvent: AnalyticsPostEvent

    private fun init() {
        _inflate(this, R.layout.view_stream_video, true)
        component.inject(this)
    }

    fun startStream(unitId: Long?, channelId: Int?, onError: (String) -> Unit) {
        // Both ids must be non-null, because !! throws a NullPointerException here otherwise.
        tryToStartStream(unitId!!, channelId!!, onError)
    }

    fun isVideoRunning(): Boolean {
        // LOADING counts as running, so a start that is still pending is treated as active.
        return videoView.isPlaying || state == StreamState.LOADING
    }

    fun stopStreamManually() {
        // The listener is cleared first, so a later playback error no longer restarts the stream
        // after a manual stop.
        videoView.setOnErrorListener(null)
        videoView.setVideoURI(null)
        stopStream()
    }

    fun setStreamName(title: String) {
        camNameTextView?.text = title
    }

    fun onClick(channelId: Int, unitId: Long, onError: (String) -> Unit) {
        when (state) {
            StreamState.STOPPED -> tryToStartStream(unitId, channelId, onError)
            StreamState.RUNNING -> stopStream()
            // Clicks are ignored while loading, so a second link request cannot start.
            StreamState.LOADING -> Unit
        }
    }

    private fun tryToStartStream(unitId: Long, channelId: Int, onError: (String) -> Unit) {
        this.chId = channelId
        state = StreamState.LOADING
        progressBar?.let { visible(it) }
        playButtonOverlay?.let { gone(it) }

        // The callback runs when the request completes, and by then the stream may already have
        // been stopped.
        getStreamLinkFromDevice.params(unitId = unitId, channelId = channelId).execute { data ->
            data.either({
                stopStream()
                onError.invoke(context.getString(R.string.live_stream_is_not_available))
                analyticsPostEvent.params(AnalyticsEvent("video_stream", "is_video_stream_started", "false"))
                        .execute { }
            }, {
                // This skips playback if stopStream ran while the link was loading, for example
                // through stopStreamManually.
                if (state != StreamState.STOPPED) {
                    streamLink = it
                    // On a playback error the stream is restarted
                    videoView.setOnErrorListener { _, _, _ ->
                        stopStream()
                        // The restart uses the same unit, channel and onError, and it returns to
                        // LOADING before the new link arrives.
                        tryToStartStream(unitId, channelId, onError)
                        true
                    }
                    startVideoUriStreaming(videoView, it)
                    analyticsPostEvent.params(AnalyticsEvent("video_stream", "is_video_stream_started", "true"))
                            .execute { }
                }
            })
        }
    }

    private fun hideProgressAndPlay() {
        progressBar?.let { invisible(it) }
        playButtonOverlay?.let { gone(it) }
    }

    private fun startVideoUriStreaming(videoView: VideoView, link: String) {
        videoView.setVideoURI(Uri.parse(link))
        // RUNNING is set only in this callback, so the view stays LOADING until the video is
        // prepared.
        videoView.setOnPreparedListener {
            videoView.fitVideoCenterInside(it)
            hideProgressAndPlay()
            state = StreamState.RUNNING
            videoView.start()
        }
    }

    private fun stopStream() {
        // stopStream is also called from the failure and error paths, so it resets the overlay,
        // progress bar, link and state whatever the previous state was.
        videoView.stopPlayback()
        playButtonOverlay?.let { visible(it) }
        progressBar?.let { invisible(it) }
        streamLink = null

        state = StreamState.STOPPED
    }
}
