package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A speeding of the speedings detector of /events: the top speed between two points and the
 * limit it broke.
 */
data class Speeding(
    @SerializedName("from") val from: Point,
    @SerializedName("to") val to: Point,
    @SerializedName("max_speed") val maxSpeed: Int?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("track") val track: String?,
    @SerializedName("format") val format: SpeedingFormattedValues?
)

/**
 * Formatted fields of a [Speeding], with units.
 */
data class SpeedingFormattedValues(
    @SerializedName("max_speed") val max_speed: String?,
    @SerializedName("limit") val limit: String?
)
