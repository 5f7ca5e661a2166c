package com.jalberix.wialon.domain.entities.reports

/**
 * A unit's speeding settings from its report properties, used to mark speedings in its history.
 */
data class ReportSettings(
    val speedingMode: Int?,
    val speedLimit: Int?,
    val speedingMinDuration: Int?
)
