/*
 * Kinds of target objects, one constant for each kind of object.
 */
package com.jalberix.wialon.domain.entities.reports

/**
 * Kind of object a report template runs on.
 */
enum class ItemType {
    UNITS,
    GROUPS,
    GEOFENCES,
    GEOFENCES_GROUPS
}
