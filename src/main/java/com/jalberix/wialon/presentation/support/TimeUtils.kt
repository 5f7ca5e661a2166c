/*
 * Holds millisecond unit constants and builds date and time text for display. Most formatters take
 * an instant in milliseconds and a time zone, set that zone on a new formatter and format the
 * instant; the overloads without a zone use the device default zone through Android's DateFormat.
 * DateUtils.formatDateRange takes a zone id rather than a TimeZone, so gmtZoneId first turns the
 * zone's offset at that instant into a GMT id. formatToYesterdayOrToday measures today against the
 * server's clock and zone, not the device's.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.math.abs

object TimeUtils {
    /**
     * Durations in milliseconds; MINUTE, HOUR and DAY bound the branches of durationTimeFormatter.
     */
    const val SECOND = 1_000L
    const val MINUTE = 60 * SECOND
    const val HOUR = 60 * MINUTE
    const val DAY = 24 * HOUR
    const val WEEK = 7 * DAY

    fun timeFormat(
        context: Context,
        timeMs: Long,
        timeZone: TimeZone
    ): String {
        // для корректной работы формата с учетом 12/24 настроек
        val df = DateFormat.getTimeFormat(context)
        // The instant is rendered in the given zone instead of the device's default zone.
        df.timeZone = timeZone
        val date = Date(timeMs)
        return df.format(date).toString()
    }

    fun getAmPmSuffix(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("a")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    fun dayFormat(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("dd")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    fun monthFormat(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("MMM")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    fun dayOfWeekFormat(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("EEEE")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    fun dayOfWeekShortFormat(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("EE")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    fun dayMonthFormat(timeMs: Long, timeZone: SimpleTimeZone): String {
        val dateFormat = SimpleDateFormat("dd MMM")
        dateFormat.timeZone = timeZone
        return dateFormat.format(timeMs).toString()
    }

    /**
     * Unlike the zoned overload above, this uses the device's default zone.
     */
    fun dayFormat(timeMs: Long): String {
        return DateFormat.format("dd", timeMs).toString()
    }

    fun dateFormat(timeMs: Long): String {
        return DateFormat.format("dd.MM.yyyy", timeMs).toString()
    }

    /**
     * A GMT zone id of the zone's offset at that instant: the server's zones are named by their
     * offset in seconds ("10800"), which is no zone id, and a display name is none either.
     */
    private fun gmtZoneId(timeZone: TimeZone, timeMs: Long): String {
        // getOffset includes daylight saving at that instant. An offset of 10_800_000 ms gives 180
        // minutes and "GMT+03:00", and -19_800_000 ms gives -330 and "GMT-05:30".
        val minutes = timeZone.getOffset(timeMs) / MINUTE.toInt()
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "GMT%c%02d:%02d", if (minutes < 0) '-' else '+', abs(minutes) / 60, abs(minutes) % 60)
    }

    fun dateFormat(context: Context, timeMs: Long, timeZone: TimeZone): String {
        // The flags give an abbreviated weekday and date without the year; start and end are the
        // same instant, so a single date is printed.
        var flags = 0
        flags = flags or DateUtils.FORMAT_ABBREV_ALL
        flags = flags or DateUtils.FORMAT_SHOW_DATE
        flags = flags or DateUtils.FORMAT_NO_YEAR
        flags = flags or DateUtils.FORMAT_SHOW_WEEKDAY
        return DateUtils.formatDateRange(
            context,
            Formatter(StringBuilder(50), Locale.getDefault()),
            timeMs,
            timeMs,
            flags,
            gmtZoneId(timeZone, timeMs)
        ).toString()
    }

    // TimeUtils. dayMonthFormat is less flexible
    fun dayOfWeekDateFormat(
        context: Context,
        timeMs: Long,
        timeZone: SimpleTimeZone,
        showWeekDay: Boolean = true
    ): String {
        var flags = 0
        flags = flags or DateUtils.FORMAT_ABBREV_ALL
        flags = flags or DateUtils.FORMAT_SHOW_DATE
        flags = flags or DateUtils.FORMAT_SHOW_YEAR
        // Unlike dateFormat, this shows the year, and shows the weekday only when showWeekDay is
        // true.
        if (showWeekDay) {
            flags = flags or DateUtils.FORMAT_SHOW_WEEKDAY
        }
        return DateUtils.formatDateRange(
            context,
            Formatter(StringBuilder(50), Locale.getDefault()),
            timeMs,
            timeMs,
            flags,
            gmtZoneId(timeZone, timeMs)
        ).toString()
    }

    fun monthFormat(timeMs: Long): String {
        return DateFormat.format("MMM", timeMs).toString()
    }

    fun dayOfWeekFormat(timeMs: Long): String {
        return DateFormat.format("EEEE", timeMs).toString()
    }

    fun formatToYesterdayOrToday(context: Context, time: Long, serverTime: ServerTime): String {
        var time = time
        // The time argument is in seconds and is converted to milliseconds here.
        time *= 1000
        val day = Date(time)
        var formatPattern = "HH:mm"
        var formatPatternYesterday = "d MMM, HH:mm"
        var formatToYesterdayOrToday = SimpleDateFormat(formatPattern, Locale.getDefault())
        var sdf = SimpleDateFormat(formatPatternYesterday, Locale.getDefault())
        // When the device uses 12-hour time, both patterns switch to hh with an "a" marker.
        if (!DateFormat.is24HourFormat(context)) {
            formatPattern = "hh:mm a"
            formatPatternYesterday = "d MMM, hh:mm a"
            formatToYesterdayOrToday = SimpleDateFormat(formatPattern, Locale.getDefault())
            sdf = SimpleDateFormat(formatPatternYesterday, Locale.getDefault())
        }

        formatToYesterdayOrToday.timeZone = serverTime.timeZone
        sdf.timeZone = serverTime.timeZone

        // Today comes from the server's time and zone, so the result does not depend on the device
        // clock.
        val dateNow = Calendar.getInstance(serverTime.timeZone)
        dateNow.timeInMillis = serverTime.timeInMs
        val dayOfYearNow = dateNow[Calendar.DAY_OF_YEAR]

        val date = Calendar.getInstance(serverTime.timeZone)
        date.timeInMillis = time
        val dayOfYear = date[Calendar.DAY_OF_YEAR]
        // Adding -1 to DAY_OF_YEAR also rolls the year, so on the first day of a year, yesterday
        // falls on the last day of the previous year and still passes the YEAR check below.
        val yesterday = dateNow.clone() as Calendar
        yesterday.add(Calendar.DAY_OF_YEAR, -1)

        val res = context.resources
        // The YEAR and DAY_OF_YEAR values are compared with today and the day before it;
        // every other day, including a future one, gets the full date pattern.
        val formattedDate = when {
            dateNow[Calendar.YEAR] == date[Calendar.YEAR] && dayOfYearNow == dayOfYear ->
                res.getString(R.string.today) + ", " + formatToYesterdayOrToday.format(day)
            yesterday[Calendar.YEAR] == date[Calendar.YEAR] && yesterday[Calendar.DAY_OF_YEAR] == dayOfYear ->
                res.getString(R.string.yesterday) + ", " + formatToYesterdayOrToday.format(day)
            else -> sdf.format(day)
        }
        return formattedDate
    }
}
