package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Formatted fields of an [Lls] event: the filled or the stolen amount, with units.
 */
data class LlsFormattedValue(
    @SerializedName("filled") val filled: String?,
    @SerializedName("theft") val theft: String?
)
