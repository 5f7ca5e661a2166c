package com.jalberix.wialon.data.repository.reports

/**
 * A unit's speeding settings from its report properties.
 */
data class ReportSettingsData(
    val speedingMode: Int?,
    val speedLimit: Int?,
    val speedingMinDuration: Int?
)
