package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Model represents full summary object for a fuel sensor.
 *
 * @property sumCounter Summary counter value.
 * @property initialValue Initial level.
 * @property finalValue Final level.
 * @property format Formatted fields. See [FuelSensorFormattedValues] structure.
 * @property countIvals Quantity of intervals in current response.
 * @property sumSeconds Sum of intervals in seconds.
 * @property sumFillings Sum of level growth.
 * @property sumThefts Sum of level loss.
 * @property consumption Fuel consumption.
 */
data class FuelSensorSummary(
    @SerializedName("sumCounter") val sumCounter: Double,
    @SerializedName("initialValue") val initialValue: Double,
    @SerializedName("finalValue") val finalValue: Double,
    @SerializedName("format") val format: FuelSensorFormattedValues?,
    @SerializedName("countIvals") val countIvals: Long?,
    @SerializedName("sumSeconds") val sumSeconds: Long?,
    @SerializedName("sumFillings") val sumFillings: Double?,
    @SerializedName("sumThefts") val sumThefts: Double?,
    @SerializedName("consumption") val consumption: Double?
)
