/*
 * Server clock kept in seconds, with milliseconds derived from it.
 */
package com.jalberix.wialon.domain.entities

import java.util.SimpleTimeZone

/**
 * Server clock: [time] in seconds and the user's time zone on the server.
 */
data class ServerTime(val time: Long, val timeZone: SimpleTimeZone) {
    /**
     * For example, 1700 s gives 1700000 ms.
     */
    val timeInMs: Long
        get() = time * 1000
}
