package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A unit's report settings from unit/get_report_settings: how speedings are detected.
 */
data class ReportSettingsModel(
    @SerializedName("speedingMode") val speedingMode: Int?,
    @SerializedName("speedLimit") val speedLimit: Int?,
    @SerializedName("speedingMinDuration") val speedingMinDuration: Int?
)
