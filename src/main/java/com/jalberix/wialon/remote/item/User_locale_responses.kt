package com.jalberix.wialon.remote.item

import com.google.gson.annotations.SerializedName

/**
 * The reply of user/get_locale: the date and time format ("fd") and the first day of the week
 * ("wd").
 */
class UserLocaleResponse(
    @SerializedName("fd") val dateTimeFormate: String,
    @SerializedName("wd") val firstWeekDay: Int
)

/**
 * One daylight saving period of user/get_dst_time, in seconds.
 */
class UserDstResponse(
    @SerializedName("from") val dstFrom: Long,
    @SerializedName("to") val dstTo: Long
)
