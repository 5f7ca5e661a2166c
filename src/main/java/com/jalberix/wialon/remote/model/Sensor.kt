package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A sensor of a unit's "sens": id, name, type, description, metrics, flags, the message parameter
 * it reads and its configuration text.
 */
class Sensor(
    @SerializedName("id") val id: Long?,
    @SerializedName("n") val name: String?,
    @SerializedName("t") val type: String?,
    @SerializedName("d") val description: String?,
    @SerializedName("m") val metrics: String?,
    @SerializedName("f") val sensorFlags: Int?,
    @SerializedName("p") val parameter: String?,
    @SerializedName("c") val configuration: String?
)
