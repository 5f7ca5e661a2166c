package com.jalberix.wialon.domain.entities.reports

/**
 * A generated report saved on the device as [file] (a path).
 */
data class Report(val file: String)
