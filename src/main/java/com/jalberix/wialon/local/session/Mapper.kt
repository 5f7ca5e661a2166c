/*
 * Flattens unit id lists, given alone or keyed by group id, into MonitoringEntity lists with one
 * entry per unit, and returns an empty list for null input. The map form hands each non-empty
 * group to the list form, with the group key as groupId.
 */
package com.jalberix.wialon.local.session

fun List<Long>?.convertToMonitoringEntities(
    isHosting: Boolean,
    groupId: Long? = null,
    isUnitUpdate: Boolean = false
): List<MonitoringEntity> {
    return this?.map { MonitoringEntity(it, isHosting, groupId, isUnitUpdate) } ?: arrayListOf()
}

fun Map<Long, List<Long>?>?.convertToMonitoringEntities(isHosting: Boolean): List<MonitoringEntity> {
    if (this == null)
        return arrayListOf()

    val entities = ArrayList<MonitoringEntity>()
    // Each group yields at least one entity, so the result is never shorter than the map.
    this.forEach { group ->
        if (group.value.isNullOrEmpty()) {
            // a group without units is still kept, with -1 in place of a unit id
            entities.add(MonitoringEntity(-1, isHosting, group.key))
        } else {
            entities.addAll(
                group.value.convertToMonitoringEntities(
                    isHosting,
                    group.key
                )
            )
        }
    }
    return entities
}
