/*
 * Fetches a stream link for one unit channel from a given start time, plays it full screen in a
 * VideoView, and shows a progress bar while the link and player are loading. getLinkAndStart sets
 * the state to LOADING and runs the interactor. On success the link becomes the video URI: the
 * prepared listener starts playback and sets RUNNING, and the error listener stops the stream and
 * requests a new link. stopStream detaches the error listener, clears the URI and returns to
 * STOPPED, so a link that arrives after a stop is ignored. Construction inflates the layout and
 * then injects the interactor.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ViewComponent
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import javax.inject.Inject

@SuppressLint("ViewConstructor")
class PlaybackViewFullScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set by component.inject during construction; reading it before injection would throw.
     */
    @Inject lateinit var getStreamLinkFromDevice: GetStreamLinkFromDevice

    var streamLink: String? = null
        private set
    var state: StreamState = StreamState.STOPPED

    /**
     * Start time of the most recent request, read by the error listener when it retries.
     */
    private var timeToStart: Long? = null

    var chId: Int? = null

    val component: ViewComponent by lazy {
        App.get(context).component.createViewComponent().build()
    }

    init {
        init()
    }

    fun stopStream() {
        // The error listener is detached before the URI is cleared and playback stopped, so the
        // retry handler set in getLinkAndStart no longer runs for this stream.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener(null)
        findViewById<VideoView>(R.id.videoView).setVideoURI(null)
        findViewById<VideoView>(R.id.videoView).stopPlayback()
        this.toggleProgress(false)
        streamLink = null
        state = StreamState.STOPPED
    }

    fun getLinkAndStart(startTime: Long, unitId: Long, channelId: Int, onError: (String) -> Unit, onStart: () -> Unit) {
        chId = channelId
        timeToStart = startTime
        // A stopStream call while this is still LOADING sets STOPPED, which makes the success
        // branch below drop the link.
        state = StreamState.LOADING
        this.toggleProgress(true)
        getStreamLinkFromDevice.params(startTime, unitId, channelId).execute { either ->
            either.either({
                // Stopping first resets the state and hides the progress bar before the caller
                // gets the error text.
                stopStream()
                onError(it.toString())
            }) { link ->
                if (state == StreamState.STOPPED) return@either Unit
                streamLink = link
                val videoView = findViewById<VideoView>(R.id.videoView)
                videoView.setVideoURI(Uri.parse(streamLink))
                // The progress bar stays visible until the player is prepared; only then does the
                // state become RUNNING and onStart run.
                videoView.setOnPreparedListener { mp ->
                    fitVideoCenterInside(videoView, mp)
                    videoView.start()
                    toggleProgress(false)
                    state = StreamState.RUNNING
                    onStart()
                }
                // Restart the stream after a playback error
                videoView.setOnErrorListener { _, _, _ ->
                    stopStream()
                    // timeToStart holds the start time of the latest request; the retry reuses
                    // the original unit, channel and callbacks.
                    this.getLinkAndStart(timeToStart!!, unitId, channelId, onError, onStart)
                    return@setOnErrorListener true
                }
            }
        }
    }

    private fun init() {
        // The layout is inflated and attached to this view before injection; this runs from the
        // init block during construction.
        _inflate(R.layout.view_playback_full_screen, true)
        component.inject(this)
    }

    enum class StreamState {
        RUNNING, STOPPED, LOADING
    }

    internal fun toggleProgress(show: Boolean) {
        // The safe calls skip the toggle when the layout has no progress view.
        if (show) findViewById<ProgressBar>(R.id.progress)?.visible()
        else findViewById<ProgressBar>(R.id.progress)?.invisible()
    }

    val isStopped: Boolean get() = state == StreamState.STOPPED
}
