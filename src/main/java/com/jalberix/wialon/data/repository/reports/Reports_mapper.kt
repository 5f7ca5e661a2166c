/*
 * Maps report data to domain entities field by field. Item kinds map one to one, and bindings stay
 * null when not yet loaded.
 */
package com.jalberix.wialon.data.repository.reports

import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportSettings
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.entities.reports.TemplateBindings

/**
 * Null bindings stay null, for templates whose details are not loaded.
 */
fun ReportTemplateData.toDomain(): Template = Template(
    id = id,
    itemType = when (itemType) {
        // The when covers every ItemTypeData value, so a new data kind will not compile until it
        // is mapped here.
        ItemTypeData.UNITS -> ItemType.UNITS
        ItemTypeData.GROUPS -> ItemType.GROUPS
        ItemTypeData.GEOFENCES -> ItemType.GEOFENCES
        ItemTypeData.GEOFENCES_GROUPS -> ItemType.GEOFENCES_GROUPS
    },
    name = name,
    resourceId = resourceId,
    bindings = bindings?.toDomain()
)

/**
 * Keeps the collection's iteration order.
 */
fun Collection<ReportTemplateData>.toDomain(): List<Template> = map { it.toDomain() }

/**
 * Null binding lists pass through unchanged, keeping the meaning "no binding of that kind".
 */
fun BindingData.toDomain(): TemplateBindings = TemplateBindings(
    unitBindings = unitsBinding,
    groupBindings = groupsBinding,
    unitsByGroupBindings = unitsByGroupsBinding,
    geoFencesBindings = geoFencesBinding,
    geoFencesGroupBindings = geoFencesGroupsBinding
)

/**
 * Arguments are positional, so their order must match ReportSettings.
 */
fun ReportSettingsData.toDomain(): ReportSettings = ReportSettings(speedingMode, speedLimit, speedingMinDuration)
