/*
 * Declares the base for property data, kept as a map from Field keys to untyped values, which
 * subclasses such as UnitPropertyData narrow through availableFields and read with safe casts.
 */
package com.jalberix.wialon.data.model.item

/**
 * @constructor Base property data
 */
abstract class PropertyData : MappedData<PropertyData.Field, Any>() {

    /**
     * This enum is separate from ItemData.Field, so GEOFENCES and MESSAGES here are different keys
     * from those names there.
     */
    enum class Field {
        IMAGE_ROTATION,
        EMAIL,
        //User properties
        IS_HOSTING,
        MAP_LAYER,
        UNIT_ICONS,
        UNIT_NAMES,
        GROUP_UNITS,
        GEOFENCES,
        //User show properties
        GOOGLE_TRAFFIC,
        GEOFENCE_INSTEAD_ADDRESS,
        MOBILE_MONU,
        HOSTING_MONU,
        HOSTING_MONUNITSUPDATE,
        MOBILE_MONUNITSUPDATE,
        MOBILE_MONGR,
        HOSTING_MONGR,
        TIME_ZONE,
        ADDRESS_FORMAT,
        SHOW_DIRECTION,
        MESSAGES,
        MAP_ZONES_OLD,
        MAP_ZONES,
        MAP_ZNSN,
        MAP_ZLG,
        RINGTONE_ID,
        GPRS_DURATION,
        MOVE_DURATION,
        VIDEO_CHANNEL_MASK,
        VIDEO_CHANNEL_MASK_USER,
        VIDEO_TIMELINE
    }
}
