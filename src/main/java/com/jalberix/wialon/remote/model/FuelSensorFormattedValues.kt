package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Formatted fields of a [FuelSensorSummary], with units.
 */
data class FuelSensorFormattedValues(
    @SerializedName("consumption") val consumption: String?
)
