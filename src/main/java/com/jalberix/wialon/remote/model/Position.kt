/*
 * Holds one position that Gson decodes from short JSON keys such as y, x and z.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Only time and flag are nullable vars, so they may be absent from the JSON or set later.
 */
data class Position(
    @SerializedName("y")
    val latitude: Double,
    @SerializedName("x")
    val longitude: Double,
    @SerializedName("z")
    val altitude: Double,
    @SerializedName("s")
    val speed: Int,
    @SerializedName("c")
    val course: Int,
    @SerializedName("sc")
    val satellitesCount: Int,
    @SerializedName("t")
    var time: Long?,
    @SerializedName("f")
    var flag: Long?
)
