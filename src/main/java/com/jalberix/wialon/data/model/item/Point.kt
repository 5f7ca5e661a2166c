/*
 * timeSec divides timeMs by 1000 and truncates, so 1500 ms gives 1 and a null time stays null.
 */
package com.jalberix.wialon.data.model.item

/**
 * A moment of a track: time in milliseconds and the coordinates there, y latitude and x longitude.
 */
class Point(time: Long?, lat: Double? = null, lng: Double? = null) {
    var timeMs: Long? = time
    val y: Double? = lat
    val x: Double? = lng
    val timeSec: Long?
        get() = timeMs?.div(1000)
}
