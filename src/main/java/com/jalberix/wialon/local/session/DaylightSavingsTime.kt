/*
 * Holds a DST start and end rule in mutable fields, set in groups through updateStartTime and
 * updateEndTime.
 */
package com.jalberix.wialon.local.session

/**
 * Daylight saving rule in the terms of java.util.SimpleTimeZone: month (Calendar constant), day
 * (week ordinal, or day of month when dayOfWeek is 0), day of week (Calendar constant), time in
 * milliseconds after midnight and time mode (0 wall, 1 standard, 2 UTC). All zero means no DST.
 */
class DaylightSavingsTime {
    var mStartMonth = 0
    var mStartDay = 0
    var mStartDayOfWeek = 0
    var mStartTime = 0
    var mStartTimeMode = 0
    var mEndMonth = 0
    var mEndDay = 0
    var mEndDayOfWeek = 0
    var mEndTime = 0
    var mEndTimeMode = 0

    /** The saving in milliseconds, one hour. */
    var mDaylightSavings = 3600000

    /**
     * Sets the month, day, day of week and time of the start. The time mode is left unchanged, and
     * time defaults to 0, midnight.
     */
    fun updateStartTime(month: Int, day: Int, dayOfWeek: Int, time: Int = 0) {
        mStartMonth = month
        mStartDay = day
        mStartDayOfWeek = dayOfWeek
        mStartTime = time
    }

    /**
     * Same for the end fields; mEndTimeMode is left as it was.
     */
    fun updateEndTime(month: Int, day: Int, dayOfWeek: Int, time: Int = 0) {
        mEndMonth = month
        mEndDay = day
        mEndDayOfWeek = dayOfWeek
        mEndTime = time
    }
}
