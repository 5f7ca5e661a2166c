/*
 * Declares the base for item data, kept as a map from Field keys to untyped values; subclasses
 * choose which keys they expose and cast values on reading.
 */
package com.jalberix.wialon.data.model.item

/**
 * @constructor Base item data
 */
abstract class ItemData : MappedData<ItemData.Field, Any>() {

    enum class Field {
        ID, UID, NAME, HARDWARE, FIRST_PHONE, SECOND_PHONE, ICON_URL, CHANGE_ICON_COUNTER,
        USER_ACCESS_LEVEL, MEASURE_SYSTEM, COMMANDS, POSITION, SENSORS, PROFILE_FIELDS,
        PROPERTY, VIDEO_PARAMS, ENGINE_HOURS_COUNTER, MILEAGE_COUNTER, GPRS_COUNTER, MESSAGES,
        MOBILE_APP, NOTIFICATIONS, PARAMETERS, MESSAGE_TIME, MESSAGE_FLAG, REPORTS_TEMPLATES,
        UNIT_CONNECTION_STATUS, GEOFENCES, GEOFENCES_GROUPS
    }
}
