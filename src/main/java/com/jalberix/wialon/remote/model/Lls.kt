package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Model represents a pair of points with level data.
 *
 * @property from Point from which level has been measured.
 * @property to Point up to which level has been measured.
 * @property value Change of level value.
 * @property level Level value.
 * @property filled Level change.
 * @property format Formatted fields. See [LlsFormattedValue] structure.
 * @property timeDiff Time difference between `from` and `to` points.
 * @property latDiff Latitude difference between `from` and `to` points.
 * @property lonDiff Longitude difference between `from` and `to` points.
 */
data class Lls(
    @SerializedName("from") val from: Point,
    @SerializedName("to") val to: Point,
    @SerializedName("value") val value: Double,
    @SerializedName("level") val level: Double,
    @SerializedName("filled") val filled: Double,
    @SerializedName("format") val format: LlsFormattedValue?,
    @SerializedName("timeDiff") val timeDiff: Long?,
    @SerializedName("latDiff") val latDiff: Double?,
    @SerializedName("lonDiff") val lonDiff: Double?
)
