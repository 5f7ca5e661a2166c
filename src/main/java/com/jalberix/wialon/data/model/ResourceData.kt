/*
 * Models a resource item whose properties are typed views over the inherited fields map keyed by
 * Field: each getter reads an entry and casts it, and each private setter writes it, so the map is
 * the only storage. One constructor fills all seven entries, one stores just the id, and one
 * stores the id plus a single caller-chosen field. Because the setters are private, later changes
 * can only happen through the mutable collections the getters hand out.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

class ResourceData : ItemData {

    /**
     * Every constructor stores the id, so the non-null assertion holds on any constructed object;
     * the other getters use as? and yield null for a missing entry instead of throwing.
     */
    var id: Long
        get() = fields[Field.ID]!! as Long
        private set(value) {
            fields[Field.ID] = value
        }

    /**
     * Here and in the getters below, the generic as? checks only the outer collection type;
     * element types are erased and not verified, so a wrongly typed entry surfaces later where its
     * elements are used.
     */
    var measureUser: MutableMap<Long, Int>?
        get() = fields[Field.MEASURE_SYSTEM] as? MutableMap<Long, Int>
        private set(value) {
            fields[Field.MEASURE_SYSTEM] = value
        }

    var notifications: MutableList<NotificationData>?
        get() = fields[Field.NOTIFICATIONS] as? MutableList<NotificationData>
        private set(value) {
            fields[Field.NOTIFICATIONS] = value
        }

    var geoFences: MutableList<GeoFenceData>?
        get() = fields[Field.GEOFENCES] as? MutableList<GeoFenceData>
        private set(value) {
            fields[Field.GEOFENCES] = value
        }

    var geoFencesGroups: MutableList<GeoFencesGroupData>?
        get() = fields[Field.GEOFENCES_GROUPS] as? MutableList<GeoFencesGroupData>
        private set(value) {
            fields[Field.GEOFENCES_GROUPS] = value
        }

    var reportTemplates: MutableList<ReportTemplateData>?
        get() = fields[Field.REPORTS_TEMPLATES] as? MutableList<ReportTemplateData>
        private set(value) {
            fields[Field.REPORTS_TEMPLATES] = value
        }

    var userAccessLevel: MutableMap<Long, Long>?
        get() = fields[Field.USER_ACCESS_LEVEL] as? MutableMap<Long, Long>
        private set(value) {
            fields[Field.USER_ACCESS_LEVEL] = value
        }

    override val availableFields = setOf(
        Field.ID,
        Field.MEASURE_SYSTEM,
        Field.NOTIFICATIONS,
        Field.USER_ACCESS_LEVEL,
        Field.REPORTS_TEMPLATES,
        Field.GEOFENCES,
        Field.GEOFENCES_GROUPS
    )

    constructor(
        id: Long,
        measureUser: MutableMap<Long, Int>,
        userAccessLevel: MutableMap<Long, Long>,
        notifications: MutableList<NotificationData>?,
        reportsReportTemplates: MutableList<ReportTemplateData>,

        geoFences: MutableList<GeoFenceData>?,
        geoFencesGroups: MutableList<GeoFencesGroupData>?
    ) : super() {

        this.id = id
        this.measureUser = measureUser
        this.userAccessLevel = userAccessLevel
        this.notifications = notifications
        this.reportTemplates = reportsReportTemplates
        this.geoFences = geoFences
        this.geoFencesGroups = geoFencesGroups
    }

    /**
     * Only the id is stored, so reading measureUser on this object returns null.
     */
    constructor(id: Long) : super() {
        this.id = id
    }

    constructor(id: Long, field: Field, value: Any) : super() {
        this.id = id
        put(field, value)
        // The value is also written straight into fields after put, so the matching getter reads
        // back exactly this value whatever put does with it.
        fields[field] = value
    }

}
