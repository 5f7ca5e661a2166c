package com.jalberix.wialon.domain.entities.reports

/**
 * A report template of a resource. [bindings] limit the objects it may run on; an empty or missing
 * list means any object of its [itemType].
 */
data class Template(
    val id: Long,
    val itemType: ItemType,
    val name: String,
    val resourceId: Long,
    val bindings: TemplateBindings? = null
)

/**
 * Objects a template is bound to: unit, group and unit-by-group ids, and geofence and geofence group
 * keys ("resourceId_id").
 */
data class TemplateBindings(
    val unitBindings: List<Long>? = null,
    val groupBindings: List<Long>? = null,
    val unitsByGroupBindings: List<Long>? = null,
    val geoFencesBindings: List<String>? = null,
    val geoFencesGroupBindings: List<String>? = null
)
