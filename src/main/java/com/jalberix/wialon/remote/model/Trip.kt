package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A trip of the trips detector of /events.
 *
 * @property state Trip state of the unit: 1 in a trip, 0 parked.
 * @property format Server-formatted average speed and distance.
 */
data class Trip(
    @SerializedName("from") val from: Point,
    @SerializedName("to") val to: Point,
    @SerializedName("state") val state: Int?,
    @SerializedName("max_speed") val maxSpeed: Int?,
    @SerializedName("curr_speed") val currSpeed: Int?,
    @SerializedName("avg_speed") val avgSpeed: Int?,
    @SerializedName("distance") val distance: Int?,
    @SerializedName("odometer") val odometer: Int?,
    @SerializedName("course") val course: Int?,
    @SerializedName("altitude") val altitude: Int?,
    @SerializedName("track") val track: String?,
    @SerializedName("format") val format: TripFormattedValues?
)

/**
 * Formatted fields of a [Trip], with units.
 */
data class TripFormattedValues(
    @SerializedName("avg_speed") val avg_speed: String?,
    @SerializedName("distance") val distance: String?
)
