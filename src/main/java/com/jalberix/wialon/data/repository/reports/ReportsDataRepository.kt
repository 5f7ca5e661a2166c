/*
 * Repository over report templates and report generation. getTemplates gathers the templates of
 * each session resource, attaches bindings in one batch request, and stores the result both in the
 * local cache and in the session; getCachedTemplates reads that cache back. generateReport runs
 * execute, export, cleanup and save in that order and sets isExecuting while it runs.
 */
package com.jalberix.wialon.data.repository.reports

import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.Report
import com.jalberix.wialon.domain.entities.reports.ReportSettings
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ReportsRepository

/**
 * Report templates of the user's resources and the reports run from them; one report runs at a
 * time and its file is kept on the device.
 */
class ReportsDataRepository(
    private val reportsLocal: ReportsLocal,
    private val reportsRemote: ReportsRemote,
    private val sessionLocal: SessionLocal,
    geoFenceRemote: GeoFenceRemote,
    private val batchRemote: BatchRemote,
    private val itemRemote: ItemRemote,
    private val eventObservable: EventObservable
) : ReportsRepository {

    /**
     * Volatile so a thread calling isReportExecuting sees the flag as soon as generateReport sets
     * or clears it.
     */
    @Volatile
    private var isExecuting = false

    /**
     * Null before templates were ever loaded.
     */
    override fun getCachedTemplates(): List<Template>? = reportsLocal.templates?.toDomain()

    /**
     * Loads the templates of every resource of the session with their bindings and caches them.
     */
    override fun getTemplates(): List<Template> {
        val sid = sessionLocal.sid
        // Each resource id is converted with toLong, and one template request is made per
        // resource.
        val templates = sessionLocal.resources.flatMap { itemRemote.loadReportsTemplate(it.toLong(), sid) }
        // Skips the batch call when there is nothing to bind.
        val withBindings = if (templates.isEmpty()) templates else batchRemote.getReportTemplatesWithBindings(templates, sid)
        reportsLocal.templates = withBindings
        // The session gets the same list as the local cache.
        sessionLocal.reportTemplates = withBindings
        return withBindings.toDomain()
    }

    /**
     * A geofence report runs on the geofence's resource with the geofence as secondary object.
     */
    override fun generateReport(
        itemId: Long,
        itemResourceId: Long?,
        name: String,
        template: Template,
        intervalFrom: Long,
        intervalTo: Long,
        pageOrientation: String
    ): Report {
        val sid = sessionLocal.sid
        // Geofence and geofence-group templates both take the geofence path.
        val isGeoFence = template.itemType == ItemType.GEOFENCES || template.itemType == ItemType.GEOFENCES_GROUPS
        // For example, geofence 55 on resource 9 gives objectId 9 and objectSecId 55. A null
        // itemResourceId falls back to the template's resource. A unit template gives objectId
        // itemId and objectSecId 0.
        val objectId = if (isGeoFence) itemResourceId ?: template.resourceId else itemId
        val objectSecId = if (isGeoFence) itemId else 0L
        // Set before the remote calls. The finally block clears it even when a step throws.
        isExecuting = true
        try {
            reportsRemote.executeReport(template.resourceId, template.id, objectId, objectSecId, intervalFrom, intervalTo, sid)
            val content = reportsRemote.exportReport(pageOrientation, sid)
            // Runs only after export succeeds, since export reads the report the execute step left
            // on the server.
            reportsRemote.cleanupReport(sid)
            val file = reportsLocal.saveReport(name, content)
            // Raised only after the file is saved; a failing step skips it.
            eventObservable.notify(Event.REPORT_READY)
            return Report(file)
        } finally {
            isExecuting = false
        }
    }

    /**
     * Wraps the last saved file path, or returns null when there is none.
     */
    override fun getReport(): Report? = reportsLocal.reportFile?.let { Report(it) }

    /**
     * True when no template is left on the server to run a report with.
     */
    override fun checkReport(): Boolean = getTemplates().isEmpty()

    /**
     * True only between the set and the finally reset in generateReport.
     */
    override fun isReportExecuting(): Boolean = isExecuting

    /**
     * Fetched from the server on each call, with no caching.
     */
    override fun getReportSettings(unitId: Long): ReportSettings =
        reportsRemote.getReportSettings(unitId, sessionLocal.sid).toDomain()
}
