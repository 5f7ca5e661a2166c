/*
 * Builds localized display text for durations, times of day, speeds, distances, areas and
 * perimeters. The duration, start-time and speed builders return Spanned text in which pieces
 * alternate between a big and a small TextAppearanceSpan. durationTimeFormatter picks a resource
 * pattern by magnitude, fills it in, and hands the result to twoFontFormatted for styling. The
 * area and perimeter builders choose a unit and a scale from measureSystem, where 0 and 3 count as
 * metric. They then take a numeric pattern from getNumberFormat and fill it with the scaled value
 * through String.format. splitKeeping serves startingTimeTwoFontFormatted when the text ends in a
 * marker that contains spaces.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.TimeUtils.DAY
import com.jalberix.wialon.presentation.support.TimeUtils.HOUR
import com.jalberix.wialon.presentation.support.TimeUtils.MINUTE
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Picks one of four resource patterns by the size of the absolute value of timeInMs: seconds under
 * a minute, minutes under an hour, hours and minutes under msToSwitchDayFormat, and days and hours
 * beyond it. Units smaller than the ones shown are truncated, not rounded.
 */
fun durationTimeFormatter(
    context: Context,
    timeInMs: Long,
    bigTextStyle: Int,
    smallTextStyle: Int,
    msToSwitchDayFormat: Long = DAY // in ms
): Spanned {
    var spanned: Spanned
    var val1: String
    var val2: String
    // The sign is kept apart and prefixed to the pattern, so the unit arithmetic below works on
    // the magnitude only; for example, -90_000 ms becomes "-" with 1 minute.
    val sign = if (timeInMs >= 0) "" else "-"
    var millis: Long = if (timeInMs < 0) timeInMs * -1 else timeInMs

    when {
        millis < MINUTE -> {
            val1 = toStringWithLocale(millis / 1_000)
            val2 = String.format(sign + context.getString(R.string.events_interval_seconds), val1)
            spanned =
                twoFontFormatted(context, val2, bigTextStyle = bigTextStyle, smallTextStyle = smallTextStyle)
        }

        millis < HOUR -> {
            val1 = toStringWithLocale(millis / 60_000)
            val2 = String.format(sign + context.getString(R.string.events_interval_minutes), val1)
            spanned =
                twoFontFormatted(context, val2, bigTextStyle = bigTextStyle, smallTextStyle = smallTextStyle)
        }

        // With the default DAY bound this branch covers 1 h up to 23 h 59 min; a larger
        // msToSwitchDayFormat lets the hour count here go past 23.
        millis < msToSwitchDayFormat -> {
            // Minutes left over after whole hours: 5_400_000 ms gives 90 - 60 * 1 = 30 minutes and
            // 1 hour.
            val1 = toStringWithLocale(millis / 60_000 - 60 * (millis / HOUR))
            val2 = NumberFormat.getInstance(Locale.getDefault())
                .format(millis / HOUR)
            val2 = String.format(sign + context.getString(R.string.events_interval_hours_minutes), val2, val1)
            spanned =
                twoFontFormatted(context, val2, bigTextStyle = bigTextStyle, smallTextStyle = smallTextStyle)
        }

        else -> {
            // Hours left over after whole days: 90_000_000 ms gives 25 - 24 * 1 = 1 hour and 1
            // day.
            val1 = toStringWithLocale(millis / HOUR - 24 * (millis / DAY))
            val2 =
                NumberFormat.getInstance(Locale.getDefault()).format(millis / DAY)
            val2 = String.format(sign + context.getString(R.string.events_interval_days_hours), val2, val1)
            spanned =
                twoFontFormatted(context, val2, bigTextStyle = bigTextStyle, smallTextStyle = smallTextStyle)
        }
    }

    return spanned
}

/**
 * Styles a time-of-day string as a big clock part and a small suffix on the next line; for "10:30
 * PM" the split on spaces gives a big "10:30" and a small "\nPM".
 */
fun startingTimeTwoFontFormatted(
    context: Context,
    string: String,
    bigTextStyle: Int,
    smallTextStyle: Int
): Spanned {
    val tokens: MutableList<String>
    // A marker such as "a. m." contains spaces that a plain split would break apart, so the last
    // five characters are taken as the marker and kept whole by splitKeeping.
    if (string.contains(". m.")) {
        tokens = string.trim().splitKeeping(string.substring(string.length - 5)).toMutableList()
    } else {
        tokens = string.trim().split(" ").toMutableList()
    }
    val secondToken = tokens[0].trimEnd().trimStart()
    if (tokens.size > 1) {
        // Only the second piece moves to a new line; any later pieces keep alternating big and
        // small styles on that same line.
        tokens[1] = "\n" + tokens[1].trimEnd().trimStart()
    }
    val builderSecond = SpannableStringBuilder()
    for (j in 0 until tokens.size) {
        if ((j % 2) == 0) {
            var spannableString = SpannableString(tokens[j])
            if (j != 0) {
                val newStr = "${tokens[j]}"
                spannableString = SpannableString(newStr)
            }
            spannableString.setSpan(
                TextAppearanceSpan(context, bigTextStyle),
                0,
                spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            builderSecond.append(spannableString)
        } else {
            val newStr = "${tokens[j]}"
            val spannableString = SpannableString(newStr)
            spannableString.setSpan(
                TextAppearanceSpan(context, smallTextStyle),
                0,
                spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            builderSecond.append(spannableString)
        }
    }

    return builderSecond
}

/**
 * Splits on single spaces, styles even-indexed words big and odd-indexed words small, and puts one
 * space back before each word after the first. For example, "5 h 30 min" yields a big "5", a small
 * " h", a big " 30" and a small " min". Consecutive spaces produce empty words that still count in
 * the alternation.
 */
fun twoFontFormatted(
    context: Context,
    string: String,
    bigTextStyle: Int,
    smallTextStyle: Int
): Spanned {
    val tokens: List<String> = string.trim().split(" ")
    val builderSecond = SpannableStringBuilder()

    for (j in 0 until tokens.size) {
        if ((j % 2) == 0) {
            var spannableString = SpannableString(tokens[j])
            if (j != 0) {
                val newStr = " ${tokens[j]}"
                spannableString = SpannableString(newStr)
            }
            spannableString.setSpan(
                TextAppearanceSpan(context, bigTextStyle),
                0,
                spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            builderSecond.append(spannableString)
        } else {
            val newStr = " ${tokens[j]}"
            val spannableString = SpannableString(newStr)
            spannableString.setSpan(
                TextAppearanceSpan(context, smallTextStyle),
                0,
                spannableString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            builderSecond.append(spannableString)
        }
    }
    return builderSecond
}

fun speedFormatted(
    measureSystem: Int,
    speed: Int,
    bigTextStyle: Int,
    smallTextStyle: Int,
    context: Context
): Spanned {
    // Values 0 and 3 select km/h; any other value converts to mph, so 100 becomes 62.137, rounded
    // to 62.
    val isSi = measureSystem == 0 || measureSystem == 3
    val mainText = toStringWithLocale(if (isSi) speed else (speed * 0.62137).roundToInt())
    val secondText = if (isSi) {
        context.getString(R.string.km_h)
    } else {
        context.getString(R.string.mph)
    }
    val builder = SpannableStringBuilder()
    val spannableMainText = SpannableString(mainText).apply {
        setSpan(
            TextAppearanceSpan(context, bigTextStyle),
            0,
            this.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    }.also { builder.append(it) }
    // The unit goes on a line below the number rather than beside it.
    builder.append("\n")
    builder.append(SpannableString(secondText).apply {
        setSpan(
            TextAppearanceSpan(context, smallTextStyle),
            0,
            this.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
    })
    return builder
}

fun distanceFormat(measureSystem: Int, distance: Int, context: Context): String {
    val isSi = measureSystem == 0 || measureSystem == 3
    // Uses 3.28084 feet per metre, rounded to the nearest whole foot, so 10 gives 33 ft.
    val mainText = toStringWithLocale(if (isSi) distance else (distance * 3.28084).roundToInt())
    val secondText = if (isSi) {
        context.getString(R.string.m)
    } else {
        context.getString(R.string.ft)
    }
    return String.format("%s %s", mainText, secondText)
}

fun areaFormat(
    geoFenceArea: Double?,
    measureSystem: Int,
    context: Context
): String {
    val isSi = measureSystem == 0 || measureSystem == 3
    // A null area counts as 0. The metric figure is the value divided by 10_000 and labelled ha,
    // so 25_000 prints "2.500 ha".
    var area = if (geoFenceArea == null) 0.0 else geoFenceArea / 10_000
    // The string is itself a format pattern: getNumberFormat puts "%.0f" or "%.3f" in front of the
    // unit, and the final String.format fills in area with the default locale's decimal separator.
    var string = "${getNumberFormat(area.toInt())} ${context.getString(R.string.ha)}"
    if (!isSi) {
        // Outside systems 0 and 3 the undivided value is used. Above 25_000 it is divided by
        // 27_878_400, which is 5_280 squared, and labelled mi2; otherwise it is labelled ft2.
        area = geoFenceArea ?: 0.0
        if (area > 25_000) {
            area /= 27_878_400
            string = "${getNumberFormat(area.toInt())} ${context.getString(R.string.mi2)}"
        } else {
            string = "${getNumberFormat(area.toInt())} ${context.getString(R.string.ft2)}"
        }
    }
    return String.format(Locale.getDefault(), string, area)
}

fun perimeterFormat(
    geoFencePerimeter: Double?,
    measureSystem: Int,
    context: Context
): String {
    val isSi = measureSystem == 0 || measureSystem == 3
    var perimeter = geoFencePerimeter ?: 0.0
    var string = "${getNumberFormat(perimeter.toInt())} ${context.getString(R.string.m)}"
    if (isSi) {
        // Metric perimeters above 1000 switch to km, so 1500 becomes 1.5 and prints "1.500 km",
        // while 800 stays "800.000 m".
        if (perimeter > 1000) {
            perimeter /= 1_000
            string = "${getNumberFormat(perimeter.toInt())} ${context.getString(R.string.km)}"
        }
    } else {
        // Other systems switch to miles above 5000 by dividing by 5_280, so 10_560 prints "2.000
        // mi". At or below 5000 the value keeps its size and is labelled ft, so 4000 prints "4000
        // ft".
        if (perimeter > 5000) {
            perimeter /= 5_280
            string = "${getNumberFormat(perimeter.toInt())} ${context.getString(R.string.mi)}"
        } else {
            string = "${getNumberFormat(perimeter.toInt())} ${context.getString(R.string.ft)}"
        }
    }

    return String.format(Locale.getDefault(), string, perimeter)
}

/**
 * toLong truncates toward zero, so 10 km gives 6 miles; likewise 1 mile gives 1 km below.
 */
fun convertKmToMiles(km: Long): Long = (km * 0.621371).toLong()

fun convertMilesToKm(miles: Long): Long = (miles * 1.609344).toLong()

/**
 * Returns a printf pattern, not text: whole parts of 1000 or more drop decimals and smaller ones
 * keep three. So 999.5 prints as "999.500" and 1000.5 as "1001".
 */
fun getNumberFormat(value: Int): String {
    return if (value >= 1000) "%.0f" else "%.3f"
}

/**
 * Splits around each occurrence of [delimiter] and keeps the delimiters as items of their own, for
 * example "10:30 a. m." on "a. m." gives "10:30 " and "a. m.". Empty pieces are left out.
 */
private fun String.splitKeeping(delimiter: String): List<String> {
    // An empty delimiter would be found at start on every pass and never advance, so the whole
    // string is returned instead.
    if (delimiter.isEmpty()) return listOf(this)
    val result = mutableListOf<String>()
    var start = 0
    var index = indexOf(delimiter)
    while (index >= 0) {
        if (index > start) result.add(substring(start, index))
        result.add(delimiter)
        // The search resumes after the delimiter so the same occurrence is not matched again.
        start = index + delimiter.length
        index = indexOf(delimiter, start)
    }
    if (start < length) result.add(substring(start))
    return result
}
