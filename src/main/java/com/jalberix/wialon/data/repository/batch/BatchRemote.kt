/*
 * Server calls that each bundle several requests into one batch and run under the session id
 * passed last. The update methods take both the additions or removals and the current monitoring
 * lists. They return what the server sent back grouped by ItemType, in untyped lists the caller
 * must cast.
 */
package com.jalberix.wialon.data.repository.batch

import com.jalberix.wialon.data.model.DataToUpdatePostLogin
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.wialon.ItemType

/**
 * Server requests that combine several calls into one batch.
 */
interface BatchRemote {
    /**
     * Runs after login with the user, the resource, the shown zones and the unit id lists;
     * mapZones and zonesFlags have the same shape as in GeoFenceRemote.updateGeoFencesLayers.
     */
    fun doPostLoginInitialization(
        userId: Long,
        resourceId: Long,
        mapZones: HashMap<Long, List<Long>?>,
        zonesFlags: Int,
        timeZoneOffset: Int,
        deviceDensity: Int,
        updatedUnitsIds: List<Long>,
        units: List<Long>,
        sid: String
    ): DataToUpdatePostLogin

    /**
     * Fills in the bindings of the given templates and returns the same list.
     */
    fun getReportTemplatesWithBindings(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData>

    fun updateMonitoringGroups(
        itemId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        isHosting: Boolean,
        sid: String
    ): Map<ItemType, List<Any>>

    fun updateUserProperties(itemId: Long, properties: Map<String, String>, sid: String)

    fun updateMonitoringUnits(
        itemId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        isHosting: Boolean,
        sid: String
    ): Map<ItemType, List<Any>>

    /**
     * Subscribes to the full data of [addUnit], dropping the subscription of [removeUnit].
     */
    fun unitInfoInitialization(addUnit: Long, removeUnit: Long?, sid: String): Map<ItemType, List<Any>>
}
