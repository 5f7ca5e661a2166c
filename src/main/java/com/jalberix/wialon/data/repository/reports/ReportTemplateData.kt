/*
 * Data shapes of report templates. There is the list entry with its item kind and resource, whose
 * bindings are attached later, and the details record, whose bindings are required. Reports_mapper
 * turns them into domain templates.
 */
package com.jalberix.wialon.data.repository.reports

/**
 * A report template of a resource; [bindings] are filled in once the template's details are
 * loaded.
 */
data class ReportTemplateData(
    val id: Long,
    val itemType: ItemTypeData,
    val name: String,
    val resourceId: Long,
    var bindings: BindingData? = null
)

/**
 * The kind of item a report template runs on.
 */
enum class ItemTypeData {
    /**
     * Each value maps one to one to ItemType in Reports_mapper. ReportsDataRepository treats both
     * geofence kinds alike.
     */
    UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS
}

/**
 * The items a report template is bound to; a null list means no binding of that kind.
 */
data class BindingData(
    val unitsBinding: List<Long>?,
    val groupsBinding: List<Long>?,
    val unitsByGroupsBinding: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupsBinding: List<String>?
)

/**
 * A report template's details as the server returns them.
 */
data class ReportTemplateDetailsData(
    val id: Long,
    val name: String?,
    val templateType: String?,
    val bindings: BindingData
)
