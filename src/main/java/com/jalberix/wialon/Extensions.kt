/*
 * Small shared helpers: error logging under the one tag "App", a receiver-scoped block run only
 * for non-null values, and a Boolean-to-Long conversion.
 */
package com.jalberix.wialon

import android.util.Log

private const val LOG_TAG = "App"

/**
 * Writes [msg] to the error log.
 */
fun e(msg: String) {
    Log.e(LOG_TAG, msg)
}

/**
 * Runs [block] on this value when it is not null.
 */
inline fun <T : Any> T?.notNull(block: T.() -> Unit) {
    if (this != null) block()
}

/**
 * 1 for true, 0 for false (as a Long, the type of list item ids).
 */
fun toInt(value: Boolean): Long = if (value) 1L else 0L
