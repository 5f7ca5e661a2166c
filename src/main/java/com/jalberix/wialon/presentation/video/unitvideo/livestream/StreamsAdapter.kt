/*
 * Shows one unit's stream cameras as a list, one StreamingView per row, and updates rows through a
 * DiffUtil callback. Binding a row adds a gesture detector to its StreamingView: a confirmed
 * single tap calls onClick with the camera and unit ids and sends errors to onStreamError, and a
 * double tap sets the view to LOADING and passes its link, the ids and a title to onFullScreen. A
 * row that leaves the window has stopStreamManually called on its StreamingView.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.notifications.StreamsDiffUtilCallBack
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView

class StreamsAdapter(
        private val onStreamError: (String) -> Unit,
        val unit: UnitModel,
        private val onFullScreen: (String, Long, Int, String) -> Unit)
    : ListAdapter<StreamCamera, StreamsAdapter.ViewHolder>(StreamsDiffUtilCallBack()) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                parent._inflate(R.layout.item_stream_view))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.bind(getItem(position), position)

    /**
     * Runs when a row scrolls off screen or is removed, so the stream is stopped before the view
     * can be recycled for another camera.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.v.findViewById<StreamingView>(R.id.streamView).stopStreamManually()
    }

    inner class ViewHolder(var v: View) : RecyclerView.ViewHolder(v) {
        fun bind(obj: StreamCamera, position: Int) {
            val view: StreamingView = v.findViewById(R.id.streamView)
            val gestureDetector = GestureDetector(v.context, object : GestureDetector.SimpleOnGestureListener() {
                // A confirmed single tap fires only after the double-tap timeout passes, so a
                // double tap never also triggers onClick.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    view.onClick(obj.id, unit.id) { onStreamError(it) }
                    return super.onSingleTapConfirmed(e)
                }

                // Returning true on the down event makes the touch listener report it as consumed,
                // so the view keeps receiving the rest of the gesture.
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }
                override fun onDoubleTap(e: MotionEvent): Boolean {

                    // A blank name falls back to the camera label plus the id, for example the
                    // label followed by " 3" for camera 3.
                    var name = if (obj.name.isBlank()) "${v.context?.getString(R.string.cam)} ${obj.id}" else obj.name

                    val streamView = v.findViewById<StreamingView>(R.id.streamView)
                    streamView.state = StreamingView.StreamState.LOADING
                    streamView.chId = obj.id
                    // A null stream link is sent as an empty string, and the title joins camera
                    // and unit names with a slash.
                    onFullScreen.invoke(view.streamLink ?: "", unit.id, obj.id, "$name/${this@StreamsAdapter.unit.name}")
                    return super.onDoubleTap(e)
                }
            })

            // The detector's result is the listener's result, so the view handles only the touches
            // the detector consumes.
            view.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
            }

            view.setStreamName(if (obj.name.isBlank()) "${view.context.getString(R.string.cam)} ${obj.id}" else obj.name)
        }
    }
}
