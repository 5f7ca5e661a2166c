package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.dpToPx
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Playback tab of the unit video screen: the user picks a camera, a day and a time interval, and
 * the recorded video of that interval is requested and opened in full screen.
 */
class PlaybackController(private var unit: UnitModel?) :
    BaseViewStateController<PlaybackContract.ContractView, PlaybackContract.Presenter, PlaybackState>(),
    PlaybackContract.ContractView,
    CameraSelectorController.CameraSelectorUpdateListener,
    DatePickerDialog.OnDateChanged,
    TimePickerDialog.OnTimeChanged {

    /**
     * Restore path: the unit comes back from the args written by the primary constructor.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>(KEY_UNIT) as? UnitModel)

    private var selectedId: Int = -1
    private var cameraName: String = ""
    private var timeZone: TimeZone = TimeZone.getDefault()
    private var maxTime: Long? = null
    private var intervalFrom: Long = 0
    private var intervalTo: Long = 0

    private lateinit var cameraButton: Button
    private lateinit var dateButton: Button
    private lateinit var fromButton: Button
    private lateinit var toButton: Button
    private lateinit var executeButton: Button
    private lateinit var progress: ProgressBar

    init {
        args.putParcelable(KEY_UNIT, unit)
    }

    override fun createPresenter(): PlaybackContract.Presenter = component.playbackPresenter

    override fun createViewState() = PlaybackState()

    override fun onNewViewStateInstance() {
        presenter.getServerTime()
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.getServerTime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val padding = dpToPx(16f)
        fun button(onClick: () -> Unit) = Button(context).apply { setOnClickListener { onClick() } }
        fun label(text: Int) = TextView(context).apply { setText(text) }

        cameraButton = button { unit?.videoSettings?.let { presenter.showCameraSelectorDialog(it, selectedId, this) } }
        dateButton = button { presenter.showDatePicker(calendarAt(intervalFrom), maxTime, this) }
        fromButton = button { presenter.showTimePicker(calendarAt(intervalFrom), true, null, intervalTo, this) }
        toButton = button { presenter.showTimePicker(calendarAt(intervalTo), false, intervalFrom, maxTime, this) }
        executeButton = button(::requestPlayback).apply { setText(R.string.playback) }
        progress = ProgressBar(context).apply { visibility = View.GONE }

        selectFirstCamera(context.getString(R.string.cam))
        updateLabels()

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(label(R.string.cam))
            addView(cameraButton)
            addView(label(R.string.date))
            addView(dateButton)
            addView(label(R.string.start_of_interval))
            addView(fromButton)
            addView(label(R.string.end_of_interval))
            addView(toButton)
            addView(executeButton)
            addView(progress)
        }
    }

    /**
     * Stops waiting for a requested playback, e.g. when the tab is left.
     */
    fun stopRequest() {
        presenter.abortRequest()
    }

    override fun setServerTime(serverTime: ServerTime) {
        timeZone = serverTime.timeZone
        val now = serverTime.time * 1000L
        maxTime = now
        if (intervalTo == 0L) {
            intervalTo = now
            intervalFrom = now - DEFAULT_INTERVAL_MS
        }
        updateLabels()
    }

    override fun playBackError() {
        showLoader(false)
        enableExecuteButton(true)
        resources?.let { showErrorAlert(it.getString(R.string.no_data)) }
    }

    override fun playBackOk(videoTimeline: VideoTimelineDomain) {
        showLoader(false)
        enableExecuteButton(true)
        unit?.let { presenter.showFullscreen(videoTimeline, it.id, selectedId, cameraName) }
    }

    override fun showLoader(show: Boolean) {
        if (view != null) progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun enableExecuteButton(enable: Boolean) {
        if (view != null) executeButton.isEnabled = enable
    }

    override fun onCameraSelectorUpdate(selectedCamId: Int, cameraName: String) {
        selectedId = selectedCamId
        this.cameraName = cameraName
        updateLabels()
    }

    /**
     * Moves the interval to the chosen day, keeping its times of day.
     */
    override fun dateChanged(dateTime: Long) {
        val day = calendarAt(dateTime)
        intervalFrom = onDay(intervalFrom, day)
        intervalTo = onDay(intervalTo, day)
        maxTime?.let { max -> if (intervalTo > max) intervalTo = max }
        if (intervalFrom > intervalTo) intervalFrom = intervalTo - DEFAULT_INTERVAL_MS
        updateLabels()
    }

    override fun timeChanged(isFrom: Boolean, dateTime: Long) {
        if (isFrom) intervalFrom = dateTime else intervalTo = dateTime
        updateLabels()
    }

    private fun requestPlayback() {
        val unit = unit ?: return
        if (selectedId < 0 || intervalFrom >= intervalTo) return
        ifNetworkAvailable {
            showLoader(true)
            enableExecuteButton(false)
            presenter.loadPlayback(unit, intervalFrom, intervalTo, selectedId)
        }
    }

    private fun selectFirstCamera(defaultName: String) {
        if (selectedId >= 0) return
        unit?.videoSettings?.cameras?.firstOrNull { it.isAvailable }?.let {
            selectedId = it.id
            cameraName = if (it.name.isNotBlank()) it.name else "$defaultName ${it.id}"
        }
    }

    private fun calendarAt(time: Long): Calendar = Calendar.getInstance(timeZone).apply { timeInMillis = time }

    private fun onDay(time: Long, day: Calendar): Long = calendarAt(time).apply {
        set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis

    private fun updateLabels() {
        if (!::cameraButton.isInitialized) return
        val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).apply { timeZone = this@PlaybackController.timeZone }
        val timeFormat = SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).apply { timeZone = this@PlaybackController.timeZone }
        cameraButton.text = cameraName
        dateButton.text = dateFormat.format(intervalFrom)
        fromButton.text = timeFormat.format(intervalFrom)
        toButton.text = timeFormat.format(intervalTo)
    }

    companion object {
        private const val KEY_UNIT = "unit"
        private const val DEFAULT_INTERVAL_MS = 5 * 60 * 1000L
        private const val DATE_FORMAT = "MMM dd, yyyy"
        private const val TIME_FORMAT = "HH:mm:ss"
    }
}
