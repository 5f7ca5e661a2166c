/*
 * Builds the JSON specs that choose which items a session tracks and which data flags each one
 * carries. Each flag constant is a bitwise OR of flag values. The add builders write mode 1 or 0
 * and the remove builders write mode 2. The getUpdate* functions gather these specs into one
 * JsonArray and leave out any spec that ends up with no "type" key, which is what the builders
 * return for empty or null input.
 */
package com.jalberix.wialon.remote.api.item.dataflags

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.wialon.ItemType

/**
 * Base flag set for tracked units; getAddInfoUnitsSpec ORs extra flags on top of it.
 */
internal val UNITS_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or
        DataFlag.CUSTOM_PROPERTIES.value or
        DataFlag.IMAGE.value or
        UnitDataFlag.CONNECTION_STATUS.value or
        UnitDataFlag.LAST_MESSAGE.value or
        UnitDataFlag.COMMANDS.value

internal val USER_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or
        UserDataFlag.NOTIFICATIONS.value

internal val RESOURCE_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or
        ResourcesFlag.NOTIFICATIONS.value or
        ResourcesFlag.REPORT_TEMPLATES.value

internal val GROUPS_UPDATE_DATA_FLAGS: Long = DataFlag.BASE.value or
        DataFlag.IMAGE.value

/**
 * Has three outcomes. A null list asks for units by item type, capped at 100 items. A non-empty
 * list names the units as a collection with no cap, so [5, 7] gives type "col", max_items -1 and
 * data [5, 7]. An empty list matches neither branch and sets no "type".
 */
internal fun getAddUnitsSpec(ids: List<Long>?): JsonObject {
    val spec = JsonObject()
    when {
        ids == null -> {
            spec.addProperty("type", "type")
            spec.addProperty("data", ItemType.AVL_UNIT.value)
            spec.addProperty("max_items", 100)
        }
        ids.isNotEmpty() -> {
            spec.addProperty("type", "col")
            spec.addProperty("max_items", -1)
            val ja = JsonArray()
            for (id in ids) {
                ja.add(id)
            }
            spec.add("data", ja)
        }
    }
    // Mode and flags are added in every case, even for an empty list, so callers must test
    // has("type") rather than size to tell whether the spec is usable.
    spec.addProperty("mode", 1)
    spec.addProperty("flags", UNITS_UPDATE_DATA_FLAGS)
    return spec
}

/**
 * Adds one unit with mode 0, using the unit base flags plus seven detail flags such as sensors,
 * counters and profile.
 */
internal fun getAddInfoUnitsSpec(id: Long): JsonObject {
    val spec = JsonObject()
    spec.addProperty("type", "col")
    spec.addProperty("max_items", -1)
    val ja = JsonArray()
    ja.add(id)
    spec.add("data", ja)
    spec.addProperty("mode", 0)
    spec.addProperty(
        "flags", UNITS_UPDATE_DATA_FLAGS
                or UnitDataFlag.SENSORS.value
                or UnitDataFlag.RESTRICTED.value
                or DataFlag.CUSTOM_FIELDS.value
                or DataFlag.ADMIN_FIELDS.value
                or UnitDataFlag.COUNTERS.value
                or UnitDataFlag.MESSAGE_PARAMS.value
                or UnitDataFlag.PROFILE.value
    )
    return spec
}

/**
 * Mode 2 with only the seven detail flags that getAddInfoUnitsSpec adds, leaving the base unit
 * flags untouched.
 */
internal fun getRemoveInfoItemsSpec(id: Long): JsonObject {
    val spec = JsonObject()
    spec.addProperty("type", "col")
    spec.addProperty("max_items", -1)
    val ja = JsonArray()
    ja.add(id)
    spec.add("data", ja)
    spec.addProperty("mode", 2)
    spec.addProperty(
        "flags", (UnitDataFlag.SENSORS.value
                or UnitDataFlag.RESTRICTED.value
                or DataFlag.CUSTOM_FIELDS.value
                or DataFlag.ADMIN_FIELDS.value
                or UnitDataFlag.COUNTERS.value
                or UnitDataFlag.MESSAGE_PARAMS.value
                or UnitDataFlag.PROFILE.value)
    )
    return spec
}

/**
 * A null or empty list returns an empty object with no "type" key. Unlike the add specs, this one
 * has no max_items and uses -1 for flags.
 */
internal fun getRemoveItemsSpec(ids: List<Long>?): JsonObject {
    val spec = JsonObject()
    if (ids?.isNotEmpty() == true) {
        spec.addProperty("mode", 2)
        spec.addProperty("type", "col")
        spec.addProperty("flags", -1)

        val realIds = JsonArray()
        for (id in ids) {
            realIds.add(id)
        }
        spec.add("data", realIds)
    }
    return spec
}

/**
 * A null list does not mean "all groups" here, unlike getAddUnitsSpec; both null and empty return
 * an empty object.
 */
internal fun getAddGroupsSpec(ids: List<Long>?): JsonObject {
    val spec = JsonObject()
    when {
        ids?.isNotEmpty() == true -> {
            spec.addProperty("type", "col")
            spec.addProperty("max_items", -1)

            val ja = JsonArray()
            for (id in ids) {
               ja.add(id)
            }
            spec.add("data", ja)
            spec.addProperty("mode", 1)
            spec.addProperty("flags", GROUPS_UPDATE_DATA_FLAGS)
        }
    }
    return spec
}

/**
 * Merges removeUnits and removeGroups into a single removal spec and puts it first, then the units
 * spec, then the groups spec. For example, removeUnits [3], addUnits null and addGroups [9] give
 * [remove data [3], units by type, groups data [9]].
 */
internal fun getUpdateDataFlagsSpec(
    addUnits: List<Long>?,
    removeUnits: List<Long>?,
    addGroups: List<Long>? = null,
    removeGroups: List<Long>? = null
): JsonArray {
    val addUnitSpec = getAddUnitsSpec(addUnits)
    val addGroupsSpec = getAddGroupsSpec(addGroups)
    val removedItems = mutableListOf<Long>().apply {
        addAll(removeUnits ?: emptyList())
        addAll(removeGroups ?: emptyList())
    }
    val removeSpec = getRemoveItemsSpec(removedItems)
    val ja = JsonArray()
    if(removedItems.isNotEmpty()) {
        ja.add(removeSpec)
    }
    // This check drops the empty-list units spec; a null addUnits still passes and adds the query
    // by type.
    if (addUnitSpec.has("type")) ja.add(addUnitSpec)
    // The groups spec is included only for a non-empty list, which is exactly when
    // getAddGroupsSpec sets "type".
    if (addGroups?.isNotEmpty() == true) ja.add(addGroupsSpec)
    return ja
}

/**
 * Single-id overload. A null id skips its spec. A non-null id always yields a one-element
 * collection, so has("type") is then true. Removal goes before addition.
 */
internal fun getUpdateDataFlagsSpec(
    addUnit: Long?,
    removeUnit: Long?
): JsonArray {

    val addUnitSpec = addUnit?.let { getAddUnitsSpec(listOf(it)) }
    val removeSpec = removeUnit?.let { getRemoveItemsSpec(listOf(it)) }
    val ja = JsonArray()
    if (removeSpec?.has("type") == true) ja.add(removeSpec)
    if (addUnitSpec?.has("type") == true) ja.add(addUnitSpec)
    return ja
}

/**
 * The add spec comes before the remove spec here, the opposite order from both
 * getUpdateDataFlagsSpec overloads.
 */
internal fun getUpdateInfoDataFlagsSpec(
    addUnit: Long?,
    removeUnit: Long?
): JsonArray {

    val addInfoUnitsSpec = addUnit?.let { getAddInfoUnitsSpec(it) }
    val removeSpec = removeUnit?.let { getRemoveInfoItemsSpec(it) }
    val ja = JsonArray()
    if (addInfoUnitsSpec?.has("type") == true) ja.add(addInfoUnitsSpec)
    if (removeSpec?.has("type") == true) ja.add(removeSpec)

    return ja
}
