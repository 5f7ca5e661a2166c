/*
 * Shows a dialog that edits one end of a report interval, using a CalendarView for the day and a
 * TimePicker for the time, with a button that switches between the two. Both pickers write
 * straight into the shared dateTime Calendar. OK hands dateTime's millis to the target controller
 * as OnDateTimeChanged, along with isFrom, and then pops the dialog. minTime and maxTime bound the
 * calendar, and minTime also floors the time on its own day. Every value except isDateMode goes
 * into args so the Bundle constructor can rebuild the dialog.
 */
package com.jalberix.wialon.presentation.reports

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
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import java.util.Calendar

class DateTimePickerDialog<T> : Controller  where T : Controller, T : DateTimePickerDialog.OnDateTimeChanged{

    /**
     * Starts in date mode, with the calendar shown and the switch button labelled with the time;
     * this flag is not saved in args.
     */
    private var isDateMode = true
    private var isFrom = true
    private var minTime: Long? = null
    private var maxTime: Long? = null
    private lateinit var dateTime : Calendar

    companion object {
        /**
         * Used as Bundle keys for the constructor arguments.
         */
        private const val ARG_IS_FROM = ".is_from"
        private const val ARG_DATE_TIME = ".date_time"
        private const val ARG_MIN_TIME = ".min_time"
        private const val ARG_MAX_TIME = ".max_time"
    }


    interface OnDateTimeChanged {
        fun dateTimeChanged(isFrom: Boolean, dateTime: Long)
    }

    constructor(dateTime: Calendar, isFrom: Boolean, minTime : Long?, maxTime: Long?, listener: T) {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime
        args.putSerializable(ARG_DATE_TIME,dateTime)
        args.putBoolean(ARG_IS_FROM, isFrom)
        // Absent bounds are simply not stored; the Bundle constructor reads a missing key as -1
        // and turns it back into null.
        if(minTime != null) args.putLong(ARG_MIN_TIME, minTime)
        if(maxTime != null) args.putLong(ARG_MAX_TIME, maxTime)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(ARG_DATE_TIME) as Calendar
        isFrom = args.getBoolean(ARG_IS_FROM)
        // A bound actually equal to -1 would also be read back as null.
        minTime = args.getLong(ARG_MIN_TIME, -1)
        if(minTime == -1L) minTime = null
        maxTime = args.getLong(ARG_MAX_TIME, -1)
        if (maxTime == -1L) maxTime = null
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_date_time_picker)

        // In date mode the switch button shows the time, so its label always previews the view it
        // switches to.
        view.findViewById<Button>(R.id.switchButton).text = TimeUtils.timeFormat(view.context, dateTime.timeInMillis, dateTime.timeZone)
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            (targetController as OnDateTimeChanged).dateTimeChanged(isFrom, dateTime.timeInMillis)
            router.popController(this)
        }
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener { router.popController(this) }

        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }
        // Bounds are applied before the date is set further down.
        maxTime?.let { view.findViewById<CalendarView>(R.id.datePicker).maxDate = it }
        minTime?.let { view.findViewById<CalendarView>(R.id.datePicker).minDate = it }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 added hour/minute; older versions use currentHour/currentMinute. Both
            // branches set the same title.
            view.findViewById<TextView>(R.id.tv_title).text = if (isFrom) resources!!.getString(R.string.start_of_interval) else resources!!.getString(R.string.end_of_interval)
            view.findViewById<TimePicker>(R.id.timePicker).hour = dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).minute = dateTime.get(Calendar.MINUTE)
        }
        else{
            view.findViewById<TextView>(R.id.tv_title).text = if (isFrom) resources!!.getString(R.string.start_of_interval) else resources!!.getString(R.string.end_of_interval)
            view.findViewById<TimePicker>(R.id.timePicker).currentHour =  dateTime.get(Calendar.HOUR_OF_DAY)
            view.findViewById<TimePicker>(R.id.timePicker).currentMinute =  dateTime.get(Calendar.MINUTE)
        }
        view.findViewById<TimePicker>(R.id.timePicker).setIs24HourView(DateFormat.is24HourFormat(view.context))
        view.findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { timePicker, hour, min ->
            // On the day of minTime, a time before minTime is reset back to minTime
            var set = true
            if(minTime != null){
                val cal = Calendar.getInstance()
                cal.timeInMillis = minTime!!
                val hours = cal.get(Calendar.HOUR_OF_DAY)
                val minutes = cal.get(Calendar.MINUTE)
                // Year, month and day of month are compared; minTime is read in the device zone.
                if(cal.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) &&
                    cal.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH) &&
                    cal.get(Calendar.DAY_OF_MONTH) == dateTime.get(Calendar.DAY_OF_MONTH))
                // Example: if minTime is 09:30 on the selected day, picking 09:15 gives hour ==
                // hours and min < minutes, so set becomes false, the picker snaps back to 09:30,
                // and dateTime keeps its previous time.
                if(hour < hours) set = false
                else if(hour == hours)
                    if(min < minutes) set = false
                if(!set){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        view.findViewById<TimePicker>(R.id.timePicker).hour = hours
                        view.findViewById<TimePicker>(R.id.timePicker).minute = minutes
                    } else {
                        view.findViewById<TimePicker>(R.id.timePicker).currentHour =  hours
                        view.findViewById<TimePicker>(R.id.timePicker).currentMinute =  minutes
                    }
                }
            }
            if(set){
                dateTime.set(Calendar.HOUR_OF_DAY, hour)
                dateTime.set(Calendar.MINUTE, min)
                // Seconds are 0 for the start and 59 for the end, so the minute the user picks is
                // fully included at both ends of the interval.
                dateTime.set(Calendar.SECOND, if(isFrom) 0 else 59)
            }
        }

        // CalendarView works in the device time zone, so shift by the difference to the calendar's zone
        val offsetDiff = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        // Example: with the device at UTC+3 (rawOffset 10800000) and dateTime in UTC (0),
        // offsetDiff is 3 hours and the calendar is given the time 3 hours earlier. The day it
        // shows therefore follows dateTime's own zone.
        view.findViewById<CalendarView>(R.id.datePicker).date = dateTime.timeInMillis - offsetDiff
        // Only year, month and day are changed, so the time picked in the other view is kept.
        view.findViewById<CalendarView>(R.id.datePicker).setOnDateChangeListener { calendarView, year, month, dayOfMonth ->
            dateTime.set(Calendar.YEAR, year)
            dateTime.set(Calendar.MONTH, month)
            dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }

        view.findViewById<Button>(R.id.switchButton).setOnClickListener {
            // The two fades run on the same container, so the time picker fades out as the
            // calendar fades in, and the reverse.
            isDateMode = !isDateMode

            val fade = Fade()
            fade.duration = 300
            fade.addTarget(R.id.timePicker)
            TransitionManager.beginDelayedTransition(view.findViewById(R.id.dialog_container),fade)
            setVisible(!isDateMode, view.findViewById<TimePicker>(R.id.timePicker))

            val fade2 = Fade()
            fade2.duration = 300
            fade2.addTarget(R.id.datePicker)
            TransitionManager.beginDelayedTransition(view.findViewById(R.id.dialog_container),fade2)
            setVisible(isDateMode, view.findViewById<CalendarView>(R.id.datePicker))

            // The label is rebuilt from dateTime on each switch, so it shows any edits made in the
            // view being left.
            if(isDateMode) view.findViewById<Button>(R.id.switchButton).text = TimeUtils.timeFormat(view.context, dateTime.timeInMillis, dateTime.timeZone)
            else view.findViewById<Button>(R.id.switchButton).text = TimeUtils.dateFormat(view.context, dateTime.timeInMillis, dateTime.timeZone)
        }

        return view
    }
}
