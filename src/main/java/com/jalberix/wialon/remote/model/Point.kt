package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Model represents point [Lls.from] and [Lls.to].
 *
 * @property time Time of the point.
 */
data class Point(
    @SerializedName("t") val time: Long,
    @SerializedName("x") val x: Double,
    @SerializedName("y") val y: Double
)
