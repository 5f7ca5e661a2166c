/*
 * Shows a live video stream full screen, fetching a playable link through an injected use case
 * before playing it in the inflated videoView. getLinkAndStart sets LOADING, shows the progress
 * view and asks for a link, then either reports the failure or passes the link on to startStream.
 * startStream plays once the player is prepared, and on a playback error it stops and calls
 * getLinkAndStart again. stopStream detaches the error listener, clears the link and returns the
 * view to STOPPED.
 */
package com.jalberix.wialon.presentation.support.views.streaming

import android.content.Context
import android.net.Uri
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.App
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ViewComponent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.view_stream_full_screen.view.*

import javax.inject.Inject

class StreamingViewFullScreen @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var getStreamLinkFromDevice: GetStreamLinkFromDevice

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    /**
     * Set by startStream and cleared by stopStream, so it is non-null only while a stream has been
     * started.
     */
    var streamLink: String? = null
        private set
    var chId: Int? = null

    enum class StreamState {
        RUNNING,
        STOPPED,
        LOADING
    }

    /**
     * Moves STOPPED, LOADING, RUNNING through getLinkAndStart and the prepared listener, and back
     * to STOPPED in stopStream; isStopped reads it.
     */
    var state = StreamState.STOPPED

    /**
     * Built lazily, on its first use in init(), when inject is called.
     */
    val component: ViewComponent by lazy { App[context].component.createViewComponent().build() }

    init {
        init()
    }

    private fun init() {
        _inflate(R.layout.view_stream_full_screen, true)
        // Injection has to run here, before getLinkAndStart or any other use of the lateinit
        // fields, or reading them throws.
        component.inject(this@StreamingViewFullScreen)
    }

    fun getLinkAndStart(unitId: Long, channelId: Int, onError: (String) -> Unit) {
        this.chId = channelId

        this.state = StreamState.LOADING
        toggleProgress(true)

        getStreamLinkFromDevice.params(unitId = unitId, channelId = channelId)
                .execute {
                    // The left branch receives the failure and the right branch receives the
                    // stream link.
                    it.either({ failure ->
                        toggleProgress(false)
                        stopStream()
                        onError(failure.toString())
                    }, { link ->
                        startStream(link, unitId, channelId, onError)
                    })
                }
    }

    fun startStream(streamLink: String, unitId: Long?, channelId: Int?, onError: (String) -> Unit) {
        this.streamLink = streamLink

        videoView.apply {
            setVideoURI(Uri.parse(streamLink))
            setOnPreparedListener { mp ->
                fitVideoCenterInside(mp)
                start()
                toggleProgress(false)
                // State becomes RUNNING only after preparation, so between startStream and this
                // point it stays LOADING when reached through getLinkAndStart.
                state = StreamState.RUNNING
            }
            // On a playback error the link is requested again and the stream restarted
            setOnErrorListener { _, _, _ ->
                stopStream()
                getLinkAndStart(unitId!!, channelId!!, onError)
                // Returning true marks the error as handled by this listener.
                true
            }
        }
    }

    fun isStopped() = state == StreamState.STOPPED

    fun stopStream() {
        videoView.apply {
            // The retry listener set in startStream is removed first, so it is no longer attached
            // once the URI is cleared and playback stopped.
            setOnErrorListener(null)
            setVideoURI(null)
            stopPlayback()
        }

        toggleProgress(false)

        streamLink = null
        state = StreamState.STOPPED
    }

    private fun toggleProgress(show: Boolean) {
        if (show) {
            progress?.run { visible() }
        } else {
            progress?.run { invisible() }
        }
    }

}
