/*
 * Holds a batch interval's bounds. timeFrom and timeTo return exactly fromMillis and toMillis.
 */
package com.jalberix.wialon.data.repository.history

/**
 * A time interval of a batch request, bounds as the server returns them (seconds since epoch).
 */
data class Interval(val fromMillis: Long, val toMillis: Long) {
    val timeFrom: Long
        get() = fromMillis
    val timeTo: Long
        get() = toMillis
}
