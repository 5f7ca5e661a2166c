/*
 * Shows a dialog-style Conductor controller where the user picks a time (and, in date mode, a day)
 * for the start or end of an interval, optionally bounded by minimum and maximum epoch
 * milliseconds. The listener constructor copies its values into args so the Bundle constructor can
 * rebuild the same dialog later. Both pickers' listeners write straight into the shared dateTime
 * Calendar. The OK button reports that Calendar's millis to the target controller.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import java.util.Calendar

/**
 * T must be both a Controller and an OnTimeChanged, so the listener can be stored as
 * targetController and cast back to OnTimeChanged when OK is pressed.
 */
class TimePickerDialog<T> : Controller where  T : Controller, T : TimePickerDialog.OnTimeChanged {
    companion object {
        private const val ARG_IS_FROM = ".is_from"
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_MIN_TIME = ".min_time"
        private const val ARG_MAX_TIME = ".max_time"
    }

    private var isDateMode = false
    private var isFrom = true
    private lateinit var dateTime: Calendar
    private var minTime: Long? = null
    private var maxTime: Long? = null

    /**
     * Reads missing bounds with a default of -1 and turns that into null, so a stored bound of
     * exactly -1L also comes back as null.
     */
    constructor(args: Bundle) : super(args) {

        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        isFrom = args.getBoolean(ARG_IS_FROM)
        minTime = args.getLong(ARG_MIN_TIME, -1)
        if (minTime == -1L) {
            minTime = null
        }
        maxTime = args.getLong(ARG_MAX_TIME, -1)

        if (maxTime == -1L) {
            maxTime = null
        }
    }

    /**
     * Null bounds are simply not written to args, which is what makes the Bundle constructor read
     * them back as -1 and then null.
     */
    constructor(dateTime: Calendar, isFrom: Boolean, minTime: Long?, maxTime: Long?, listener: T) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime

        args.putSerializable(ARG_DATE_TIME, dateTime)
        args.putBoolean(ARG_IS_FROM, isFrom)
        if (null != minTime) {
            args.putLong(ARG_MIN_TIME, minTime)
        }
        if (null != maxTime) {
            args.putLong(ARG_MAX_TIME, maxTime)
        }

        targetController = listener
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_date_time_picker)
        val switchButton = view.findViewById<Button>(R.id.switchButton)

        gone(switchButton)
        // OK passes isFrom and the current dateTime millis to the target and then pops this
        // controller; dismiss and a tap on dialog_window only pop it and report nothing.
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            (targetController as OnTimeChanged).timeChanged(isFrom, dateTime.timeInMillis)
            router.popController(this)
        }
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this)
        }
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }

        // Both bounds limit only the CalendarView; the time listener below enforces only the
        // minimum.
        if (null != maxTime) {
            view.findViewById<CalendarView>(R.id.datePicker).maxDate = maxTime!!
        }

        if (null != minTime) {
            view.findViewById<CalendarView>(R.id.datePicker).minDate = minTime!!
        }

        view.findViewById<TextView>(R.id.tv_title).text = resources!!.getString( if(isFrom) {R.string.start_of_interval} else {R.string.end_of_interval})

        // API 23 and newer use hour/minute, while older versions fall back to
        // currentHour/currentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            view.findViewById<TimePicker>(R.id.timePicker).hour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).minute = dateTime.get(Calendar.MINUTE)
        } else {
            view.findViewById<TimePicker>(R.id.timePicker).currentHour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).currentMinute = dateTime.get(Calendar.MINUTE)
        }
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(DateFormat.is24HourFormat(view.context))
        view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { _, h, min ->

            var set = true
            // For example, with a minimum of 14:30 on the selected day, picking 14:10 gives h ==
            // 14 and min 10 < 30, so the picker is reset to 14:30 and dateTime is left unchanged.
            if (null != minTime) {
                val minTime = minTime!!.toLong()

                val minCalendar = Calendar.getInstance().apply {
                    timeInMillis = this@TimePickerDialog.minTime!!
                }
                val minH = minCalendar.get(Calendar.HOUR_OF_DAY)
                val minM = minCalendar.get(Calendar.MINUTE)

                // On the day of the minimum, a time before it snaps the picker back to the minimum
                if (minCalendar.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) &&
                    minCalendar.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH) &&
                    minCalendar.get(Calendar.DAY_OF_MONTH) == dateTime.get(Calendar.DAY_OF_MONTH) && (h < minH || (h == minH && min < minM))) {

                    set = false
                    if (Build.VERSION.SDK_INT >= 23) {
                        view.findViewById<TimePicker>(R.id.timePicker).hour = minH
                        view.findViewById<TimePicker>(R.id.timePicker).minute = minM
                    } else {
                        view.findViewById<TimePicker>(R.id.timePicker).currentHour = minH
                        view.findViewById<TimePicker>(R.id.timePicker).currentMinute = minM
                    }
                }
            }

            // Seconds become 0 for a start and 59 for an end, so the interval covers whole
            // minutes: picking 10:15 gives 10:15:00 as a start and 10:15:59 as an end.
            if (set) {
                dateTime.set(Calendar.HOUR_OF_DAY, h)
                dateTime.set(Calendar.MINUTE, min)
                dateTime.set(Calendar.SECOND, if (isFrom) {
                    0
                } else {
                    59
                })
            }
        }

        // Shift by the difference between the device and the date's time zones so the calendar shows the date's own day
        val offsetClient = Calendar.getInstance().timeZone.rawOffset
        val offsetDateTime = dateTime.timeZone.rawOffset

        // For example, a device at UTC+3 (10800000 ms) and a dateTime in UTC (0 ms) give an offset
        // of 10800000, so the calendar is shown three hours earlier. rawOffset ignores daylight
        // saving.
        val offset = offsetClient - offsetDateTime

        view.findViewById<CalendarView>(R.id.datePicker).date = dateTime.timeInMillis - offset
        // Only year, month (zero-based, as in Calendar) and day are replaced, so the time already
        // picked is kept.
        view.findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener { _, y, m, d ->
            dateTime.set(Calendar.YEAR, y)
            dateTime.set(Calendar.MONTH, m)
            dateTime.set(Calendar.DAY_OF_MONTH, d)
        }
        // isDateMode decides which of the two pickers is visible. switchButton is hidden above, so
        // this view offers no way to toggle between them.
        setVisible(!isDateMode, view.findViewById<TimePicker>(R.id.timePicker))
        setVisible(isDateMode, view.findViewById<CalendarView>(R.id.datePicker))
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    /**
     * The target receives which end of the interval was edited and the chosen moment as epoch
     * milliseconds.
     */
    interface OnTimeChanged {
        fun timeChanged(isFrom: Boolean, dateTime: Long)
    }
}
