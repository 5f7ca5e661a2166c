/*
 * Pairs server seconds with a zone so ServerTimeUtils can compute day bounds.
 */
package com.jalberix.wialon.data.utils

import java.util.SimpleTimeZone

/**
 * Server time in seconds together with the user's time zone.
 */
data class ServerTime(val time: Long, val timeZone: SimpleTimeZone) {
    /**
     * For example, 90 seconds gives 90000 ms.
     */
    val timeInMs: Long
        get() = time * 1000
}
