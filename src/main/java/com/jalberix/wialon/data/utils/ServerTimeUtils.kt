/*
 * Computes day bounds in the server's time zone. dayStart truncates server time to that zone's
 * midnight, and the public methods shift from it or measure from it.
 */
package com.jalberix.wialon.data.utils

import java.util.Calendar
import java.util.Date

/**
 * Day arithmetic in the server's time zone; an offset counts days from today (-1 is yesterday).
 */
object ServerTimeUtils {

    /**
     * Seconds in one day (24 × 3600).
     */
    private const val DAY_SECONDS = 86400L

    /**
     * Start and end (inclusive) in seconds of the day [offsetFromNow] days from the server's today.
     */
    fun getEventInterval(offsetFromNow: Int, serverTime: ServerTime): LongArray {
        // The offset is added as calendar days in the server's zone, after truncating to midnight.
        val dayStart = dayStart(serverTime).apply { add(Calendar.DAY_OF_MONTH, offsetFromNow) }
        val from = dayStart.timeInMillis / 1000
        // The end is from + 86399, so from 1000 gives an end of 87399.
        return longArrayOf(from, from + DAY_SECONDS - 1)
    }

    /**
     * Minutes passed since the start of the server's today.
     */
    fun getTodayLastsMinutes(serverTime: ServerTime): Long =
        (serverTime.time - dayStart(serverTime).timeInMillis / 1000) / 60

    /**
     * The moment [offsetFromNow] days away from [timeMs].
     */
    fun getDayDate(offsetFromNow: Int, timeMs: Long): Date = Date(timeMs + offsetFromNow * DAY_SECONDS * 1000)

    /**
     * A new Calendar in the server's zone on each call. The time is set first and the fields
     * cleared after, which leaves midnight of that day.
     */
    private fun dayStart(serverTime: ServerTime): Calendar = Calendar.getInstance(serverTime.timeZone).apply {
        timeInMillis = serverTime.timeInMs
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
