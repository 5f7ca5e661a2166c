/*
 * Renders a video playback timeline over the span from a VideoTimelineDomain's start to its end.
 * It shows a front and background seek bar on a 0..100000 progress scale, the recorded segments
 * drawn by SegmentsView, and a chip with the current time. setData must run first, since most
 * methods dereference domainData and use fullDurationSec. startMoving then drives progress from a
 * main-thread Runnable every 42 ms, skipping gaps between segments, and stopMoving cancels it.
 * enableCutMode switches to a zoomed 60 second window where the segment strip scrolls under a
 * fixed center line and a SlidingWindowView picks a range that saveInterval reports; time changes
 * leave through the listener lambdas and survive recreation through a Bundle.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.AbsSavedState
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.absX
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        // Inflates the layout before the property initializers below run their findViewById calls;
        // Kotlin runs init blocks and initializers in declaration order, so this block must stay
        // above them.
        _inflate(R.layout.view_timeline, true)
    }

    /**
     * Called with each new current time: when the seek bar moves during playback or a drag, and on
     * every cut-mode tick or strip drag.
     */
    var onPlaybackStepListener: ((time: Long) -> Unit)? = null
    /**
     * Fired by stopIfEnd once progress reaches the end of the timeline.
     */
    var onTimelineFinishListener: (() -> Unit)? = null
    var onStartDragListener: (() -> Unit)? = null
    /**
     * Receives the chosen time in seconds, after the debounce delay for the seek bar or on finger
     * lift in cut mode.
     */
    var onStopDragListener: ((time: Long) -> Unit)? = null

    private var startTimeSeconds: Long = 0
    private var endTimeSeconds: Long = 0
    /**
     * Time shown by the chip, in the same seconds as the domain start and end. The setter hands
     * the new value to onPlaybackStepListener before storing it, so code inside the listener that
     * reads currentTimeSec still sees the previous time.
     */
    var currentTimeSec: Long = 0
        set(value) {
            onPlaybackStepListener?.invoke(value)
            field = value
        }
    /**
     * Set only around cut mode and saved with the instance state, where a null is written as 0.
     */
    private var startTimeToSave: Long? = null
    private var durationToSave: Long? = null

    /**
     * Resizes the segment frame and background bar: 24 dp in landscape outside cut mode, 60 dp
     * otherwise, and 85 dp for the bar in cut mode; requestLayout applies the new heights.
     */
    var isLandscape = false
        set(value) {
            findViewById<ConstraintLayout>(R.id.segmentsFrame).layoutParams.height =
                if (value && !isCutMode) dpToPx(24f) else dpToPx(60f)
            seekBarBack.apply {
                if (isCutMode) {
                    layoutParams.height = dpToPx(85f)
                    thumb = resources.getDrawable(R.drawable.vertical_line_85, null)
                } else {
                    if (value) {
                        layoutParams.height = dpToPx(24f)
                    } else {
                        layoutParams.height = dpToPx(60f)
                        thumb = resources.getDrawable(R.drawable.vertical_line_60, null)
                    }
                }
            }
            requestLayout()
            field = value
        }

    /**
     * Edges of the 60 second cut-mode window, recomputed by setCurrentTimeAndStartEnd on each tick
     * or drag.
     */
    private var cutModeStartTime: Long = 0
    private var cutModeEndTime: Long = 0

    /**
     * Seconds played or dragged in cut mode on top of currentTimeSec; only its rounded value is
     * added when times are derived.
     */
    private var currTimeDelta = 0f
    /**
     * Last translationX given to the segment strip in cut mode.
     */
    private var translation = 0f

    /**
     * Range bar positions as fractions 0..1 of the cut-mode window; the defaults select the whole
     * 60 seconds.
     */
    private var rightBarValue: Float = 1f
    private var leftBarValue: Float = 0f
    private lateinit var seekbarChangeListener: SeekBar.OnSeekBarChangeListener

    /**
     * Delay in milliseconds before onStopDragListener fires after the user releases the seek bar.
     */
    var debounceFactor: Long = 1500
    private var debounceHandler: Handler? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var domainData: VideoTimelineDomain? = null

    /**
     * Unrounded progress on the 0..100000 scale; keeping the fraction lets playback add steps
     * smaller than one seek bar unit, which reading back the integer progress would lose.
     */
    private var floatProgress = 0f

    private var fullDurationSec: Long = 0
    private var seekBarBack: AppCompatSeekBar = findViewById(R.id.seekBarBack)
    private var segmentsView = findViewById<SegmentsView>(R.id.segmentsView)
    var currentTimeView: TextView = findViewById(R.id.currentTimeView)
    private var seekBar: AppCompatSeekBar = findViewById(R.id.seekBar)
    private var startTime: TextView = findViewById(R.id.startTime)
    private var endTime: TextView = findViewById(R.id.endTime)
    private var slidingView: SlidingWindowView = findViewById(R.id.slidingView)
    private var isCutMode = false
    private var barTimeView: TextView = findViewById(R.id.barTimeView)
    private var dX = 0f

    /**
     * Moves both bars to the same progress while the front bar's listener is detached, so
     * onProgressChanged does not recompute currentTimeSec or notify the listeners.
     */
    private fun setProgressToSeekbarsQuietly(prog: Int) {
        seekBarBack.progress = prog
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.progress = prog
        seekBar.setOnSeekBarChangeListener(seekbarChangeListener)
    }

    /**
     * Cancels the playback Runnable and any pending debounced drag callback; passing null to
     * removeCallbacksAndMessages clears everything queued on that handler.
     */
    fun stopMoving() {
        mainHandler.removeCallbacksAndMessages(null)
        debounceHandler?.removeCallbacksAndMessages(null)
        debounceHandler = null
    }

    /**
     * Stops playback, sets the seek bar, syncs the chip, currentTimeSec and label, and returns the
     * time for the progress. For progress 50000 on a 3600 second timeline the result is
     * startTimeSeconds + 1800. Setting seekBar.progress can also run onProgressChanged, so
     * onPlaybackStepListener can fire twice.
     */
    fun jumpToAndGetTime(progress: Int) : Long {
        stopMoving()
        seekBar.progress = progress
        floatProgress = seekBar.progress.toFloat()
        moveCurrentTimeChip(progress)
        currentTimeSec = calcTime(progress.toLong())
        currentTimeView.text = formatTime(currentTimeSec)
        return (seekBar.progress.toFloat() / 100000 * fullDurationSec).toLong() + startTimeSeconds
    }

    // Progress is measured on a 0..100000 scale over the whole timeline
    private fun getProgressForTime(currentTimeSec: Long): Float {
        // Times outside the domain range clamp to the ends; for a range 1000..2000, time 1250
        // gives 100000 / 1000 * 250 = 25000.
        return when {
            currentTimeSec <= domainData!!.startTime -> 0f
            currentTimeSec >= domainData!!.endTime -> 100000f
            else -> (100000f / (domainData!!.endTime - domainData!!.startTime)) * (currentTimeSec - domainData!!.startTime)
        }
    }

    /**
     * Returns the start of the first segment that begins after the time. If none does and the time
     * is past every segment's end, it returns the timeline end; otherwise null, and callers keep
     * their position. With segments 10..20 and 40..50, time 25 gives 40, time 60 gives endTime and
     * time 45 gives null.
     */
    private fun getNextStartTimeToJump(currentTimeSec: Long): Long? {
        return domainData!!.timelineSegments
            .sortedBy { it.startTime }
            .find { currentTimeSec < it.startTime }
            ?.startTime ?: if (currentTimeSec > (domainData!!.timelineSegments.maxOfOrNull { it.endTime } ?: Long.MIN_VALUE))
            domainData!!.endTime else null
    }

    /**
     * True when no segment covers the time, both ends included; with no segments it is always
     * true.
     */
    private fun isOnEmpty(currentTimeSec: Long): Boolean {
        return domainData!!.timelineSegments.fold(true) { isEmpty, segment ->
            val newIsEmpty = isEmpty && !(segment.endTime >= currentTimeSec && segment.startTime <= currentTimeSec)
            newIsEmpty
        }
    }

    /**
     * Must be called before playback or cut mode, since those dereference domainData. Resetting
     * currentTimeSec to the start fires onPlaybackStepListener, but the seek bar progress and
     * floatProgress are left as they were.
     */
    fun setData(domainData: VideoTimelineDomain) {
        this.domainData = domainData

        startTimeSeconds = domainData.startTime
        endTimeSeconds = domainData.endTime

        currentTimeSec = startTimeSeconds
        fullDurationSec = endTimeSeconds - startTimeSeconds

        startTime.text = formatTime(startTimeSeconds)
        endTime.text = formatTime(endTimeSeconds)
        currentTimeView.text = formatTime(startTimeSeconds)

        segmentsView.drawSegments(
            domainData.timelineSegments.map { Pair(it.startTime, it.endTime) },
            domainData.startTime,
            domainData.endTime
        )
    }

    /**
     * Raw integer progress of the front seek bar on the 0..100000 scale.
     */
    fun getCurrentProgress() = seekBar.progress

    // Advances the timeline every 42 ms, i.e. by 0.042 s of playback per step
    fun startMoving() {
        // The share of the scale covered in 0.042 s: for a 3600 second timeline, 100000 / 85714 ≈
        // 1.17 units per tick. A zero duration makes it infinite, so the first normal-mode tick
        // ends playback.
        val progressPerDelay = 100000f / (fullDurationSec / 0.042f)
        if (!isCutMode)
            mainHandler.post(object : Runnable {
                override fun run() {
                    // In a gap between segments the progress first jumps to the next segment
                    // start, skipping the stretch with no recording.
                    if (isOnEmpty(currentTimeSec)) {
                        getNextStartTimeToJump(currentTimeSec)?.let {
                            floatProgress = getProgressForTime(it)
                        }
                    }
                    floatProgress += progressPerDelay
                    // Setting the seek bar runs onProgressChanged, which derives currentTimeSec
                    // from the progress and moves the chip.
                    seekBar.progress = floatProgress.roundToInt()
                    if (floatProgress >= 100000f) {
                        stopIfEnd()
                    } else {
                        mainHandler.postDelayed(this, 42)
                    }
                }
            })
        else
            mainHandler.post(object : Runnable {
                override fun run() {
                    // Cut mode leaves the seek bars still at the center; it advances currTimeDelta
                    // and scrolls the segment strip left by the same span of time.
                    currTimeDelta += 0.042f
                    setCurrentTimeAndStartEnd()
                    moveSegment()
                    val nextTimeSec = (currTimeDelta.roundToLong() + currentTimeSec)
                    // Looks one step ahead. If the next time falls in a gap, the strip is animated
                    // so the next segment start sits under the center line, and the base time
                    // moves there with the delta cleared.
                    if (isOnEmpty(nextTimeSec)) {
                        getNextStartTimeToJump(nextTimeSec)?.let {
                            // Pixels per second times the offset from the timeline start gives the
                            // target's position in the strip; negating it and adding half of the
                            // frame width minus 32 dp brings that position to the center.
                            translation = segmentsView.run {
                                -(segmentsView.width.toFloat() / fullDurationSec * (it - startTimeSeconds)) +
                                        ((parent as ConstraintLayout).width - dpToPx(32f)) / 2
                            }
                            segmentsView.apply {
                                animate()
                                    .translationX(translation)
                                    .setDuration(300)
                                    .start()
                            }
                            currentTimeSec = it
                            currTimeDelta = 0f
                        }
                    }
                    // floatProgress keeps tracking the cut-mode time so disableCutMode can return
                    // the seek bars to the matching place; reaching the end stops as in normal
                    // mode.
                    floatProgress = getProgressForTime(currentTimeSec + currTimeDelta.roundToLong())
                    if (floatProgress >= 100000f) {
                        stopIfEnd()
                    } else {
                        mainHandler.postDelayed(this, 42)
                    }
                }
            })
    }

    /**
     * Notifies onTimelineFinishListener, then resets to the start. The quiet progress reset avoids
     * a time update from onProgressChanged, and the explicit currentTimeSec assignment still sends
     * the start time to onPlaybackStepListener.
     */
    fun stopIfEnd() {
        stopMoving()
        onTimelineFinishListener?.invoke()
        setProgressToSeekbarsQuietly(0)
        currentTimeSec = startTimeSeconds
        currTimeDelta = 0f
        currentTimeView.text = formatTime(startTimeSeconds)
        moveCurrentTimeChip(0)
        floatProgress = 0f
    }

    fun moveSegment() {
        // The strip's pixel width per 42 ms of timeline: a 30000 px strip over 600 s moves 30000 /
        // (600 / 0.042) ≈ 2.1 px per tick.
        val increment = segmentsView.width / (fullDurationSec / 0.042f)
        translation = segmentsView.translationX - increment
        segmentsView.findViewById<SegmentsView>(R.id.segmentsView).translationX = translation
    }

    // In cut mode the visible window spans 30 seconds on each side of the current time
    private fun setCurrentTimeAndStartEnd() {
        // With currentTimeSec 1000 and currTimeDelta 2.6 this gives 1003 and a 973..1033 window;
        // onPlaybackStepListener receives 1003 while currentTimeSec stays unchanged.
        val currentTimeIncludingDelta = currentTimeSec + currTimeDelta.roundToLong()
        onPlaybackStepListener?.invoke(currentTimeIncludingDelta)
        currentTimeView.text = formatTime(currentTimeIncludingDelta)
        cutModeStartTime = currentTimeIncludingDelta - 30
        startTime.text = formatTime(cutModeStartTime)
        cutModeEndTime = currentTimeIncludingDelta + 30
        endTime.text = formatTime(cutModeEndTime)
    }

    /**
     * Jumping out of a gap first lets setCurrentTimeAndStartEnd build the window around a recorded
     * time; playback is then stopped so the normal-mode Runnable no longer drives the seek bar.
     */
    fun enableCutMode() {
        jumpToNextIntervalIfNeeded()
        setCurrentTimeAndStartEnd()
        stopMoving()
        isCutMode = true
        startTimeToSave = cutModeStartTime

        findViewById<AppCompatTextView>(R.id.selectedDurationTextView).visibility =
            View.VISIBLE
        updateDurationTextView()
        invisible(seekBar)
        visible(slidingView)
        seekBarBack.apply {
            // 50000 puts the background thumb at the middle, where the current time sits in the
            // zoomed strip.
            progress = 50000
            layoutParams.height = dpToPx(85f)
            thumb = resources.getDrawable(R.drawable.vertical_line_85, null)
            moveCurrentTimeChip(progress)
        }
        segmentsView.apply {
            // Stretches the strip so 60 seconds span its former width: a 300 px strip over 600 s
            // becomes 3000 px, 5 px per second.
            layoutParams.width = (width * (fullDurationSec.toFloat() / 60)).toInt()
            drawSegments(
                domainData!!.timelineSegments.map { Pair(it.startTime, it.endTime) },
                domainData!!.startTime,
                domainData!!.endTime
            )
            requestLayout()
        }

        // Posted so it runs after the new width is laid out; the offset puts the current time
        // under the center of the background bar.
        post {
            segmentsView.apply {
                val cx = -(width.toFloat() / fullDurationSec * (currentTimeSec - startTimeSeconds)) +
                        seekBarBack.width / 2

                translationX = cx
            }
        }
        requestLayout()

        segmentsView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val parentWidth =
                    findViewById<ConstraintLayout>(R.id.segmentsFrame).width.toFloat() - dpToPx(32f)

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        stopMoving()
                        // Offset between the view and the finger, so the strip keeps its place
                        // relative to the touch while it moves.
                        dX = v.x - event.rawX
                    }
                    MotionEvent.ACTION_UP -> {
                        // Reports the time under the center line when the finger lifts, with no
                        // debounce.
                        onStopDragListener?.invoke(currentTimeSec + currTimeDelta.roundToLong())
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The strip's start may not pass the center (max). Its right edge may not
                        // move left of 30 seconds' worth of pixels short of the usable frame width
                        // (min), which is capped at 0.
                        val min =
                            (parentWidth - v.width - v.width.toFloat() / fullDurationSec * 30).coerceAtMost(
                                0f
                            )
                        val max = parentWidth / 2
                        val newX = (event.rawX + dX).coerceIn(min, max)
                        // Converts the pixel move since the last event into seconds. Dragging
                        // right moves time backward, hence the negation: at 5 px per second, a 10
                        // px move right subtracts 2 s.
                        val res = fullDurationSec.toFloat() / v.width * (newX - segmentsView.translationX)
                        currTimeDelta += -res
                        setCurrentTimeAndStartEnd()

                        segmentsView.translationX = newX
                    }
                }

                return true
            }
        })
    }

    /**
     * Like getNextStartTimeToJump, but past every segment it falls back to the last segment end
     * rather than the timeline end. Setting seekBar.progress runs onProgressChanged, so
     * currentTimeSec follows before enableCutMode builds the window.
     */
    private fun jumpToNextIntervalIfNeeded() {
        if (isOnEmpty(currentTimeSec)) {
            val nextTimeSec: Long? =
                domainData!!.timelineSegments.sortedBy { it.startTime }
                    .find { currentTimeSec < it.startTime }
                    ?.startTime
                    ?: domainData!!.timelineSegments.maxOfOrNull { it.endTime }?.takeIf { currentTimeSec > it }
            nextTimeSec?.let {
                getProgressForTime(it).let {
                    floatProgress = it
                    seekBar.progress = floatProgress.roundToInt()
                }
            }
        }
    }

    /**
     * Returns to the full view. The range bars and sliding window are reset, and the seek bars go
     * back to floatProgress quietly. The strip regains its full width, drops its offset and gets a
     * touch listener that swallows touches.
     */
    fun disableCutMode() {
        stopMoving()
        isCutMode = false
        startTimeToSave = null
        durationToSave = null
        currTimeDelta = 0f
        leftBarValue = 0f
        rightBarValue = 1f

        startTime.text = formatTime(startTimeSeconds)
        endTime.text = formatTime(endTimeSeconds)
        setProgressToSeekbarsQuietly(floatProgress.toInt())

        moveCurrentTimeChip(floatProgress.toInt())
        visible(seekBar)
        seekBarBack.apply {
            layoutParams.height = dpToPx(60f)
            thumb = resources.getDrawable(R.drawable.vertical_line_60, null)
        }

        slidingView.run {
            gone(this)
            reset()
        }
        segmentsView.apply {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            drawSegments(
                domainData!!.timelineSegments.map { Pair(it.startTime, it.endTime) },
                domainData!!.startTime,
                domainData!!.endTime
            )
            requestLayout()
            translationX = 0f
            setOnTouchListener { _, _ -> true }
        }

        visible(currentTimeView)
        currentTimeView.text = formatTime(currentTimeSec)
        findViewById<AppCompatTextView>(R.id.selectedDurationTextView).visibility =
            View.GONE
    }

    init {
        // The background bar only mirrors the front one; swallowing its touches leaves the front
        // bar as the one the user drags.
        seekBarBack.setOnTouchListener { _, _ -> true }
        setSlidingListener()

        seekbarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {

                // setProgress(int, boolean) exists from API 24; passing false skips the progress
                // animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    seekBarBack.setProgress(progress, false);
                else
                    seekBarBack.progress = progress

                moveCurrentTimeChip(progress)
                currentTimeSec = calcTime(progress.toLong())
                currentTimeView.text = formatTime(currentTimeSec)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                onStartDragListener?.invoke()
                stopMoving()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Progress 25000 on a 3600 second timeline gives startTimeSeconds + 900.
                val timeSec =
                    (seekBar.progress.toFloat() / 100000 * fullDurationSec).toLong() + startTimeSeconds
                floatProgress = seekBar.progress.toFloat()
                // The handler is kept so stopMoving, which a new drag start calls, cancels a
                // pending callback; only a release not followed by another drag within
                // debounceFactor ms reaches onStopDragListener.
                debounceHandler = Handler(Looper.getMainLooper()).apply {
                    postDelayed({ onStopDragListener?.invoke(timeSec) }, debounceFactor)
                }
            }
        }
        seekBar.setOnSeekBarChangeListener(seekbarChangeListener)
    }

    /**
     * Reports the playhead with its unrounded delta, plus the selection start and length in
     * seconds. With cutModeStartTime 970, left 0.25 and right 0.75: start 970 + 15 = 985 and
     * duration 970 + 45 - 985 = 30.
     */
    fun saveInterval(callback: (time: Double, start: Double, duration: Int) -> Unit) {
        val res = currTimeDelta.toDouble() + currentTimeSec
        val startTime = cutModeStartTime.toDouble() + (leftBarValue * 60)
        val duration = cutModeStartTime + (rightBarValue * 60).roundToLong() -
                startTime
        callback(res, startTime, duration.roundToInt())
    }

    private fun calcSliderTime(sliderPercentage: Float): Long {
        // Maps a bar fraction to seconds in the window: with a 970..1030 window, 0.5 gives 1000.
        return cutModeStartTime + ((cutModeEndTime - cutModeStartTime) * sliderPercentage).roundToLong()
    }

    private fun setSlidingListener() {
        slidingView.run {
            reset()
            setListener(object : SlidingWindowView.Listener {
                override fun onDragRangeBarStart(
                    leftOrRightBar: Int,
                    left: Float,
                    right: Float
                ) {
                    barTimeView.run {
                        alpha = 0f
                        visibility = VISIBLE
                        // Bar index 0 is the left bar; only its time is stored in startTimeToSave.
                        if (leftOrRightBar == 0) {
                            startTimeToSave = calcSliderTime(left)
                            text = formatTime(startTimeToSave!!)
                        } else text = formatTime(calcSliderTime(right))
                        animate()
                            .alpha(1f)
                            .setDuration(500)
                            .start()
                    }
                }

                override fun onDragRangeBar(leftOrRightBar: Int, newLeft: Float, newRight: Float): Boolean {
                    leftBarValue = newLeft
                    rightBarValue = newRight
                    val value = if (leftOrRightBar == 0) newLeft else newRight
                    val parentWidth = this@TimelineView.findViewById<ConstraintLayout>(R.id.segmentsFrame).width
                    val parentX = this@TimelineView.findViewById<ConstraintLayout>(R.id.segmentsFrame).absX().toFloat()
                    val boundary =
                        this@TimelineView.findViewById<ConstraintLayout>(R.id.segmentsFrame).width.toFloat() to 100000f
                    // Multiplying and dividing by 100000 cancels, so the label centers on parentX
                    // plus frameWidth times value; the when below clamps it inside the frame, with
                    // the right limit offset by this view's start padding.
                    val middleCoordinate = parentX + boundary.first * (value * boundary.second) / boundary.second

                    val halfWidth = barTimeView.width.toFloat() / 2
                    val compareFactor = middleCoordinate - halfWidth
                    
                    barTimeView.x = when {
                        compareFactor >= parentX && middleCoordinate + halfWidth <= parentWidth + this@TimelineView.paddingStart
                        -> compareFactor
                        compareFactor < parentX
                        -> parentX
                        else -> parentWidth + this@TimelineView.paddingStart - barTimeView.width.toFloat()
                    }
                    barTimeView.text = formatTime(calcSliderTime(value))
                    updateDurationTextView()
                    return true
                }

                override fun onDragRangeBarEnd(leftOrRightBar: Int, left: Float, right: Float) {
                    barTimeView.run {
                        alpha = 1f
                        animate()
                            .alpha(0f)
                            .setDuration(500)
                            .withEndAction { barTimeView.visibility = GONE }
                            .start()
                    }
                }
            })
        }
    }

    /**
     * Same arithmetic as saveInterval's duration, shown as whole seconds.
     */
    private fun updateDurationTextView() {
        val startTime = cutModeStartTime.toDouble() + (leftBarValue * 60)
        val seconds = cutModeStartTime + (rightBarValue * 60).roundToLong() -
                startTime
        findViewById<AppCompatTextView>(R.id.selectedDurationTextView).text =
            context.getString(R.string.duration) + " " + context.getString(
                R.string.seconds, seconds.roundToInt().toString()
            )
    }

    private fun calcTime(progress: Long): Long {
        // Inverse of the progress scale: 3600 seconds at progress 25000 gives startTimeSeconds +
        // 900, rounded to the nearest second.
        return startTimeSeconds + (fullDurationSec.toFloat() / 100000 * progress).roundToLong()
    }

    /**
     * Twice the segment frame's start padding, added as extra room on the right when the chip is
     * clamped.
     */
    private val parentParentWidth get() = findViewById<ConstraintLayout>(R.id.segmentsFrame).paddingStart * 2

    /**
     * Treats the value as epoch seconds and formats it as HH:mm:ss in the domain time zone, or the
     * device zone before setData.
     */
    private fun formatTime(time: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        domainData?.timeZone?.let { tz ->
            simpleDateFormat.timeZone = tz
        }
        return Date(time * 1000).run {
            simpleDateFormat.format(this)
        }
    }

    /**
     * Centers the time chip over the progress position and clamps it between the view's start
     * padding and maxX. A 1000 px bar at progress 50000 gives a center of 500 px plus the bar's
     * absX; averaging res with itself leaves it unchanged, and integer division truncates the
     * pixel position.
     */
    private fun moveCurrentTimeChip(progress: Int) {
        val width = seekBarBack.width
        val maxX = paddingStart + width + parentParentWidth
        val minX = paddingStart.toFloat()
        val res = ((width * progress) / 100000 + seekBarBack.absX())
        val middleCoordinate = ((res.toFloat() + res.toFloat()) / 2)

        val halfWidth = currentTimeView.width.toFloat() / 2
        val compareFactor = middleCoordinate - halfWidth


        currentTimeView.x = when {
            compareFactor >= minX && middleCoordinate + halfWidth <= maxX
            -> compareFactor
            compareFactor < minX
            -> minX
            else -> maxX - currentTimeView.width.toFloat()
        }
    }

    /**
     * Playback is stopped first so nothing ticks after saving. domainData is not written to the
     * bundle, and the super state is nested under its own key.
     */
    override fun onSaveInstanceState(): Parcelable {
        stopMoving()
        return Bundle().apply {
            putParcelable("timelineState", super.onSaveInstanceState())
            putLong("startTimeToSave", startTimeToSave ?: 0L)
            putLong("currentTimeSec", currentTimeSec)
            putLong("durationToSave", durationToSave ?: 0L)
            putLong("startTimeSeconds", startTimeSeconds)
            putLong("endTimeSeconds", endTimeSeconds)
            putLong("cutModeStartTime", cutModeStartTime)
            putLong("cutModeEndTime", cutModeEndTime)
            putFloat("currTimeDelta", currTimeDelta)
            putFloat("translation", translation)
            putFloat("floatProgress", floatProgress)
            putBoolean("isCutMode", isCutMode)
            putLong("fullDurationSec", fullDurationSec)
            putFloat("leftBarValue", leftBarValue)
            putFloat("rightBarValue", rightBarValue)
            putFloat("dX", dX)
        }
    }

    /**
     * Assigning currentTimeSec here notifies onPlaybackStepListener. The nullable save fields come
     * back as 0 rather than null.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        var viewState = state
        if (state is Bundle) {
            startTimeToSave = state.getLong("startTimeToSave")
            durationToSave = state.getLong("durationToSave")
            currentTimeSec = state.getLong("currentTimeSec")
            startTimeSeconds = state.getLong("startTimeSeconds")
            endTimeSeconds = state.getLong("endTimeSeconds")
            cutModeStartTime = state.getLong("cutModeStartTime")
            cutModeEndTime = state.getLong("cutModeEndTime")
            currTimeDelta = state.getFloat("currTimeDelta")
            translation = state.getFloat("translation")
            floatProgress = state.getFloat("floatProgress")
            fullDurationSec = state.getLong("fullDurationSec")
            leftBarValue = state.getFloat("leftBarValue")
            rightBarValue = state.getFloat("rightBarValue")
            dX = state.getFloat("dX")

            isCutMode = state.getBoolean("isCutMode")

            // The seek bars and chip are set 100 ms later on the main looper, and in cut mode
            // enableCutMode then reruns the full cut-mode setup from the restored fields.
            Handler(Looper.getMainLooper()).postDelayed({
                setProgressToSeekbarsQuietly(floatProgress.roundToInt())
                moveCurrentTimeChip(floatProgress.roundToInt())
                if (isCutMode) enableCutMode()
            }, 100L)

            // Unwraps the nested state so the superclass receives the state it saved itself.
            viewState = state.getParcelable<AbsSavedState>("timelineState")
        }
        super.onRestoreInstanceState(viewState)
    }
}
