/*
 * Plays a recorded video file in videoView with a play overlay, a progress bar and a camera name,
 * tracking a four-value state. prepare loads the link while STOPPED, keeps the prepared
 * MediaPlayer and reports its duration. play, from STOPPED or PAUSED, goes through
 * tryToStartStream, which sets RUNNING and starts playback; completion sets STOPPED and cancels
 * job. seekTo reloads the stored link when STOPPED, or otherwise seeks the kept MediaPlayer.
 */
package com.jalberix.wialon.presentation.support.views.videofiles

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.fitVideoCenterInside
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

import kotlinx.android.synthetic.main.view_stream_video.view.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class VideoFilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        init()
    }

    /**
     * Starts STOPPED; play, prepare and seekTo all choose their branch from it.
     */
    var state = VideoFilesState.STOPPED

    var chId: Int? = null

    enum class VideoFilesState {
        RUNNING,
        STOPPED,
        LOADING,
        PAUSED
    }

    /**
     * Kept by prepare and tryToStartStream so that seekTo can reload it while STOPPED; cleared by
     * stopStream.
     */
    var streamLink: String? = null

    /**
     * Cancelled on completion and in stopStream; launchPeriodicAsync returns a Deferred of this
     * type.
     */
    var job: Deferred<Unit>? = null

    /**
     * Set only in the prepared listeners of prepare and seekTo, so seeks while PAUSED or RUNNING
     * do nothing before one of them has run.
     */
    var mediaPlayer: MediaPlayer? = null

    private fun init() {
        _inflate(R.layout.view_stream_video, true)

        playButton?.gone()
        progressBar?.invisible()
    }

    fun play(channelId: Int, streamLink: String?, onError: (String) -> Unit) {
        // LOADING and RUNNING are ignored, so a repeated play call does not restart playback.
        when(state) {
            VideoFilesState.STOPPED -> tryToStartStream(streamLink, channelId, onError)
            VideoFilesState.PAUSED -> tryToStartStream(streamLink, channelId, onError)
            else -> {}
        }
    }

    fun stopStreamManually() {
        videoView.apply {
            // Unlike the internal stopStream, which the error listener also calls, this also
            // detaches the error listener and clears the video URI.
            setOnErrorListener(null)
            setVideoURI(null)
        }

        stopStream()
    }

    fun pauseStream() {
        // Pausing keeps the position; a later play from PAUSED calls start again through
        // tryToStartStream.
        videoView.pause()
        this.state = VideoFilesState.PAUSED
    }

    fun setStreamName(title: String) {
        camNameTextView?.text = title
    }

    private fun tryToStartStream(streamLink: String?, channelId: Int, onError: (String) -> Unit) {
        this.chId = channelId
        this.state = VideoFilesState.LOADING

        playButtonOverlay?.gone()

        if (state != VideoFilesState.STOPPED) {
            this.streamLink = streamLink

            videoView.apply {
                // The what code from the player is passed to onError as text, and returning true
                // marks the error as handled.
                setOnErrorListener { _, what, _ ->
                    stopStream()
                    onError(what.toString())
                    true
                }
                startVideoUriPlaying(streamLink!!)
            }
        }
    }

    private fun VideoView.startVideoUriPlaying(link: String) {
        hideProgressAndPlay()
        state = VideoFilesState.RUNNING
        start()
        // After completion the state is STOPPED, so the next seekTo reloads streamLink before
        // seeking.
        setOnCompletionListener {
            state = VideoFilesState.STOPPED
            job?.cancel()
        }
    }

    private fun hideProgressAndPlay() {
        progressBar?.invisible()
        playButtonOverlay?.gone()
    }

    private fun stopStream() {
        videoView.stopPlayback()

        // The overlay is shown again so playback can be restarted by the user.
        playButtonOverlay?.visible()
        progressBar?.invisible()

        streamLink = null
        state = VideoFilesState.STOPPED
        job?.cancel()
    }

    fun prepare(channelId: Int, streamLink: String?, onError: (String) -> Unit, onPrepared: (Int) -> Unit) {
        this.streamLink = streamLink

        // Only a STOPPED view loads the link; in any other state prepare changes only streamLink.
        when(state) {
            VideoFilesState.STOPPED -> {
                videoView.apply {
                    setVideoURI(Uri.parse(streamLink))
                    setOnPreparedListener { mp ->
                        fitVideoCenterInside(mp)

                        mediaPlayer = mp

                        hideProgressAndPlay()

                        // Positions the player at 1 ms; getDuration then reports the length in
                        // milliseconds to onPrepared.
                        mediaPlayer!!.seekTo(1)

                        onPrepared(mediaPlayer!!.duration)
                    }
                }
            }
            else -> {
            }
        }
    }

    fun seekTo(timeInSec: Int, onSeekComplete: () -> Unit) {
        try {
            when(state) {
                VideoFilesState.STOPPED -> {
                    videoView.apply {
                        // When stopped, the last stored link is loaded again and the seek happens
                        // once it is prepared; the link is null after stopStream, and then there is
                        // nothing to seek, so the seek counts as complete.
                        val link = this@VideoFilesView.streamLink ?: run { onSeekComplete(); return }
                        setVideoURI(Uri.parse(link))
                        setOnPreparedListener { mp ->
                            fitVideoCenterInside(mp)

                            mediaPlayer = mp
                            hideProgressAndPlay()
                            // Seconds become milliseconds, so timeInSec 12 seeks to 12000 ms.
                            mediaPlayer!!.seekTo(timeInSec * 1000)

                            // Only this STOPPED path reports completion; seeks while PAUSED or
                            // RUNNING never call onSeekComplete.
                            mediaPlayer!!.setOnSeekCompleteListener {
                                onSeekComplete()
                            }
                        }
                    }
                }
                VideoFilesState.PAUSED -> {
                    mediaPlayer?.seekTo(timeInSec * 1000)
                }
                VideoFilesState.RUNNING -> {
                    mediaPlayer?.seekTo(timeInSec * 1000)
                }
                else -> {}
            }
        } catch (e: IllegalStateException) {
            // MediaPlayer throws IllegalStateException when called in a state that does not allow
            // it; the trace is printed and onSeekComplete is not called.
            e.printStackTrace()
        }
    }

    /**
     * A member extension, so it needs both a CoroutineScope receiver and this view in scope to be
     * called.
     */
    fun CoroutineScope.launchPeriodicAsync(
        repeatMillis: Long,
        action: () -> Unit
    ): Deferred<Unit> {
        return async {
            // Runs the action repeatedly until the job is cancelled
            while (isActive) {
                action()
                // The delay follows the action, so the first run is immediate: with repeatMillis
                // 1000 the runs start at about 0, 1 and 2 seconds plus the action time. The delay
                // is cancellable, so cancelling the job ends the loop between runs.
                delay(repeatMillis)
            }
        }
    }
}
