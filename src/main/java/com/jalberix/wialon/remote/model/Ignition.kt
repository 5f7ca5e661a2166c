package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * An ignition-on interval of the ignition detector of /events; [sensorId] comes from the key the
 * interval is listed under.
 */
data class Ignition(
    @SerializedName("from") val from: Point,
    @SerializedName("to") val to: Point,
    var sensorId: Long? = null
)
