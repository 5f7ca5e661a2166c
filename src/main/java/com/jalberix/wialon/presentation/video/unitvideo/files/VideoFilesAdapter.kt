/*
 * Binds each VideoFilesModel row to a VideoFilesView that prepares the channel's stream and
 * reports its duration. The adapter gathers one duration per channel. Once the count matches the
 * row count, it reports the longest one through onVideoPrepared. Double-tapping a row switches it
 * to loading and hands the model to onFullScreen. Stream errors go to onStreamError, and a row's
 * stream is stopped when its view leaves the window.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView

class VideoFilesAdapter(
    private val onStreamError: (String) -> Unit,
    val unit: UnitModel,
    private val onFullScreen: (VideoFilesModel) -> Unit,
    private val onVideoPrepared: (Int, Long) -> Unit

) : RecyclerView.Adapter<VideoFilesAdapter.ViewHolder>() {

    var items: MutableList<VideoFilesModel> = ArrayList()
    /**
     * Pairs of (channel, duration), one per channel, replaced each time its stream reports it is prepared.
     */
    var preparedItems: MutableList<Pair<Int, Int>> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent._inflate(R.layout.item_video_files_view))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(items[position], position)

    fun submitList(list: List<VideoFilesModel>) {
        // Replaces the whole list and redraws every row; preparedItems is cleared as well.
        items.clear()
        preparedItems.clear()
        items.addAll(list)
        // Every row rebinds, which calls prepare again, so durations are collected afresh into the
        // emptied preparedItems.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops playback for rows scrolled off or removed, so detached views do not keep
        // streaming.
        holder.v.findViewById<VideoFilesView>(R.id.videoFilesView).stopStreamManually()
    }

    internal fun videoPreparing(channel: Int, duration: Int) {
        // Dropping the old pair first keeps one entry per channel. Rows sharing a channel
        // therefore count once, and then the size never reaches items.size.
        preparedItems.removeAll { it.first == channel }
        preparedItems.add(Pair(channel, duration))
        // With 3 rows on channels 1, 2 and 5 reporting 40, 90 and 60, the third report triggers
        // onVideoPrepared(2, 90L). Any later report fires it again.
        if (preparedItems.size == items.size) {
            // The sort is stable, so on equal durations the entry earliest in the list wins.
            val longest = preparedItems.sortedByDescending { it.second }.first()
            onVideoPrepared.invoke(longest.first, longest.second.toLong())
        }

    }


    inner class ViewHolder(var v: View) : RecyclerView.ViewHolder(v) {
        fun bind(videoFilesModel: VideoFilesModel, position: Int) {

            val videoFilesView = v.findViewById<VideoFilesView>(R.id.videoFilesView)
            // A new detector is built on every bind and captures this row's model.
            val mGestureDetector = GestureDetector(v.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    // Returning true on down makes the touch listener consume the gesture, so the
                    // detector receives the later events it needs to see a double tap.
                    return true
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    return super.onSingleTapConfirmed(e)
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // Loading state and channel are set on the view before full screen is
                    // requested.
                    v.findViewById<VideoFilesView>(R.id.videoFilesView).state = VideoFilesView.VideoFilesState.LOADING
                    v.findViewById<VideoFilesView>(R.id.videoFilesView).chId = videoFilesModel.channel
                    onFullScreen(videoFilesModel)
                    return super.onDoubleTap(e)
                }

            })
            videoFilesView.setOnTouchListener { _, event ->
                mGestureDetector.onTouchEvent(event)
            }
            // Uses the configured camera's name when the channel matches a camera id. Otherwise it
            // falls back to the "cam" string plus the channel number.
            val cameraName = unit.videoSettings?.cameras?.firstOrNull { it.id == videoFilesModel.channel }?.let {
                it.getValidName(videoFilesView.context)
            } ?: videoFilesView.context.getString(R.string.cam) + " " + videoFilesModel.channel
            videoFilesView.setStreamName(cameraName)

            v.findViewById<VideoFilesView>(R.id.videoFilesView)
                .prepare(videoFilesModel.channel, videoFilesModel.url, { onStreamError(it) }) { duration ->
                    videoFilesView.setBackgroundColor(getColor(videoFilesView.context, R.color.black))
                    videoPreparing(videoFilesModel.channel, duration)
                }
        }

        fun play(obj: VideoFilesModel) {
            v.findViewById<VideoFilesView>(R.id.videoFilesView)
                .play(obj.channel, obj.url) { onStreamError(it) }
        }

        fun seekTo(position: Int, camId: Int, onSeekComplete: (Int) -> Unit) {
            v.findViewById<VideoFilesView>(R.id.videoFilesView).seekTo(position) {
                // The camera id is passed back unchanged when the seek completes.
                onSeekComplete.invoke(camId)
            }
        }

        fun pause() {
            v.findViewById<VideoFilesView>(R.id.videoFilesView).pauseStream()
        }

        fun stop() {
            pause()
            // Stopping is a pause followed by a seek to position 1, with camId -1 and a callback
            // that does nothing.
            seekTo(1, -1) {}
        }
    }
}
