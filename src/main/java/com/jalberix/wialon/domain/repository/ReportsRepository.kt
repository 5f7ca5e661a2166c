/*
 * Declares template loading with a cached variant, report generation and retrieval, and status
 * checks. GenerateReport, GetReport, GetTemplates and IsReportExecuting each forward to one of
 * these.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.reports.Report
import com.jalberix.wialon.domain.entities.reports.ReportSettings
import com.jalberix.wialon.domain.entities.reports.Template

/**
 * Report templates and running reports on the server.
 */
interface ReportsRepository {

    /** Templates kept from the last load, or null before any load. */
    fun getCachedTemplates(): List<Template>?

    fun getTemplates(): List<Template>

    /**
     * Plain call that returns the Report directly; GenerateReport wraps it without any check.
     */
    fun generateReport(
        itemId: Long,
        itemResourceId: Long?,
        name: String,
        template: Template,
        intervalFrom: Long,
        intervalTo: Long,
        pageOrientation: String
    ): Report

    /** The last generated report, or null if there is none. */
    fun getReport(): Report?

    /** True when the stored report settings have to be edited before the report can run. */
    fun checkReport(): Boolean

    fun isReportExecuting(): Boolean

    /**
     * Settings are looked up per unit id.
     */
    fun getReportSettings(unitId: Long): ReportSettings
}
