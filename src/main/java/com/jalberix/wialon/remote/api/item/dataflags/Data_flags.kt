package com.jalberix.wialon.remote.api.item.dataflags

/**
 * Data flags that every item type understands, sent as "flags" of core/search_items and
 * core/update_data_flags.
 */
enum class DataFlag(val value: Long) {
    BASE(0x1),
    CUSTOM_PROPERTIES(0x2),
    CUSTOM_FIELDS(0x8),
    IMAGE(0x10),
    ADMIN_FIELDS(0x80),
    /** Every bit set: all data of the item. */
    ALL_FIELDS(-1)
}

/**
 * Data flags of units (avl_unit).
 */
enum class UnitDataFlag(val value: Long) {
    RESTRICTED(0x100),
    COMMANDS(0x200),
    LAST_MESSAGE(0x400),
    SENSORS(0x1000),
    COUNTERS(0x2000),
    MESSAGE_PARAMS(0x100000),
    CONNECTION_STATUS(0x200000),
    PROFILE(0x800000)
}

/**
 * Data flags of users (user).
 */
enum class UserDataFlag(val value: Long) {
    NOTIFICATIONS(0x200)
}

/**
 * Data flags of resources (avl_resource).
 */
enum class ResourcesFlag(val value: Long) {
    BASE(0x1),
    NOTIFICATIONS(0x400),
    GEOFENCES(0x1000),
    REPORT_TEMPLATES(0x2000),
    GEOFENCES_GROUPS(0x100000)
}

/**
 * Message filters of messages/load_interval; ALL_MESSAGES as both flags and flagsMask filters
 * nothing out.
 */
enum class MessageFlag(val value: Long) {
    ALL_MESSAGES(0)
}
