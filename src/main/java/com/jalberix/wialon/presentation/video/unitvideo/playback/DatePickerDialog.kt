/*
 * Shows a Conductor dialog in which the user picks a day for a date and time value and hands the
 * chosen moment back to the controller that opened it. The Calendar it receives is kept in a
 * field, and the date picker changes that same object in place as the user taps days. Pressing OK
 * sends its millisecond value through OnDateChanged to the target controller and then pops the
 * dialog. Dismiss, or a tap on the window background, pops it with no callback. The layout also
 * holds a time picker, which is filled in but hidden while date mode is on.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_date_time_picker.view.*
import java.util.Calendar

/**
 * The two bounds on T let the listener be stored as the targetController and later cast back to
 * OnDateChanged when OK is pressed.
 */
class DatePickerDialog<T> : Controller where T : Controller, T : DatePickerDialog.OnDateChanged {

    companion object {
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_MAX_TIME = ".max_time"
    }

    /**
     * Only year, month and day are changed by the picker, so the hour and minute passed in are
     * kept in the value sent back.
     */
    private var dateTime: Calendar
    /**
     * Never reassigned here, so the date picker is always the visible one.
     */
    private var isDateMode: Boolean = true
    /**
     * Upper limit in milliseconds for the date picker; null leaves the picker unbounded.
     */
    private var maxTime: Long? = null

    interface OnDateChanged {
        fun dateChanged(dateTime: Long)
    }

    /**
     * Used when Conductor recreates the controller from its args; the cast throws if the Calendar
     * entry is missing.
     */
    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
    }

    /**
     * The max time goes into args only when it is non-null, since a Bundle cannot hold a null Long
     * with putLong.
     */
    constructor(dateTime: Calendar, maxTime: Long?, listener: T) : super() {
        this.dateTime = dateTime
        args.putSerializable(ARG_DATE_TIME, dateTime)
        targetController = listener
        this.maxTime = maxTime
        if (maxTime != null)
            args.putLong(ARG_MAX_TIME, maxTime)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    @SuppressLint("NewApi")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        with(container._inflate(R.layout.controller_date_time_picker)) {
            findViewById<Button>(R.id.switchButton).gone()
            // The target must still be set and implement OnDateChanged, or the cast throws.
            btn_ok.setOnClickListener {
                (targetController as OnDateChanged).dateChanged(dateTime.timeInMillis)
                router.popController(this@DatePickerDialog)
            }
            btn_dismiss.setOnClickListener { router.popController(this@DatePickerDialog) }
            dialog_window.setOnClickListener { router.popController(this@DatePickerDialog) }
            maxTime?.let { datePicker.maxDate = it }
            tv_title.text = this@DatePickerDialog.resources!!.getString(R.string.date)
            // The hour and minute setters exist only from API 23; older devices use the deprecated
            // currentHour and currentMinute.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
                timePicker.minute = dateTime.get(Calendar.MINUTE)
            } else {
                @Suppress("DEPRECATION")
                timePicker.currentHour = dateTime.get(Calendar.HOUR_OF_DAY)
                @Suppress("DEPRECATION")
                timePicker.currentMinute = dateTime.get(Calendar.MINUTE)
            }
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context))
            timePicker.setOnTimeChangedListener { _, _, _ ->

            }
            // Shift by the time zone difference so the calendar shows the date of dateTime's zone
            val offset =
                Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
            // For example, with the device on UTC+3 and dateTime on UTC, the offset is 3 hours, so
            // 22:00 UTC on the 5th is shown as 19:00 UTC, which is 22:00 local on the 5th rather
            // than the 6th; rawOffset ignores daylight saving.
            datePicker.date = dateTime.timeInMillis - (offset)
            // The picker's month is zero-based like Calendar.MONTH, so it can be set directly; the
            // fields are set in dateTime's own time zone.
            datePicker.setOnDateChangeListener { v, year, month, dayOfMonth ->
                dateTime.set(Calendar.YEAR, year)
                dateTime.set(Calendar.MONTH, month)
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }
            setVisible(!isDateMode, timePicker)
            setVisible(isDateMode, datePicker)
            return this
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

}
