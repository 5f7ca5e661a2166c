/*
 * Holds a user's settings as entries in the inherited fields map, keyed by Field, with each Kotlin
 * property acting as a typed view over one key. The init block pushes the constructor arguments
 * through the property setters, so after construction every key listed in availableFields has been
 * written, with null wherever an argument was left out. Reads cast the stored value back to the
 * property's type. Most setters are private, so outside code can change only mapZonesOld and
 * mapZones after construction.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.UserNotificationModel

/**
 * Because of erasure, the generic casts in the getters below cannot check element types at
 * runtime. A list or map with the wrong element type passes the cast and fails only when an
 * element is used. The annotation silences the compiler's warning about this.
 */
@Suppress("UNCHECKED_CAST")
class UserPropertyData(
        email: String? = null,
        isHosting: Boolean = true,
        mobileMonitoringUnitIds: List<Long>? = null,
        hostingMonitoringUnitIds: List<Long>? = null,
        hostingMonitoringUnitsCreatedIds: List<Long>? = null,
        mobileMonitoringUnitsCreatedIds: List<Long>? = null,
        mobileMonitoringGroupIds: Map<Long, List<Long>>? = null,
        hostingMonitoringGroupIds: Map<Long, List<Long>>? = null,
        mapLayer: Int? = null,
        googleTraffic: Int? = null,
        unitIcons: Int? = null,
        unitNames: Int? = null,
        groupUnits: Int? = null,
        geofences: Int? = null,
        geofenceInsteadAddress: Int? = null,
        timeZone: Int? = null,
        addressFormat: String? = null,
        showDirection: Boolean? = null,
        notifications: List<UserNotificationModel>? = null,
        mapZonesOld: String? = null,
        mapZones: String? = null,
        znsn: String? = null,
        zlg: String? = null,
        ringtoneId: Int? = null,
        gprsDuration: Long? = null,
        moveDuration: Long? = null
) : PropertyData() {

    /**
     * Lists the keys this type stores. It matches one-for-one the twenty-six properties assigned
     * in init, so adding a property means adding its key here too to keep the two in step.
     */
    override val availableFields: Set<Field> = setOf(
            Field.EMAIL,
            Field.IS_HOSTING,
            Field.MAP_LAYER,
            Field.UNIT_ICONS,
            Field.UNIT_NAMES,
            Field.GROUP_UNITS,
            Field.GEOFENCES,
            Field.GOOGLE_TRAFFIC,
            Field.GEOFENCE_INSTEAD_ADDRESS,
            Field.MOBILE_MONU,
            Field.MOBILE_MONUNITSUPDATE,
            Field.HOSTING_MONU,
            Field.HOSTING_MONUNITSUPDATE,
            Field.MOBILE_MONGR,
            Field.HOSTING_MONGR,
            Field.TIME_ZONE,
            Field.ADDRESS_FORMAT,
            Field.SHOW_DIRECTION,
            Field.MESSAGES,
            Field.MAP_ZONES_OLD,
            Field.MAP_ZONES,
            Field.MAP_ZNSN,
            Field.MAP_ZLG,
            Field.RINGTONE_ID,
            Field.GPRS_DURATION,
            Field.MOVE_DURATION
    )

    /**
     * Reads with a safe cast, so a missing key and a value of another type both give null. Most
     * nullable properties below read the same way.
     */
    var email: String?
        get() = fields[Field.EMAIL] as? String
        private set(value) {
            fields[Field.EMAIL] = value
        }

    /**
     * Unlike the other getters, this one uses a hard cast to a non-null Boolean, so reading it
     * throws if the key holds null or a value of another type. The non-null constructor parameter,
     * with its default of true, keeps a value in place.
     */
    var isHosting: Boolean
        get() = fields[Field.IS_HOSTING] as Boolean
        private set(value) {
            fields[Field.IS_HOSTING] = value
        }

    var mobileMonitoringUnitIds: List<Long>?
        get() = fields[Field.MOBILE_MONU] as? List<Long>
        private set(value) {
            fields[Field.MOBILE_MONU] = value
        }

    var hostingMonitoringUnitIds: List<Long>?
        get() = fields[Field.HOSTING_MONU] as? List<Long>
        private set(value) {
            fields[Field.HOSTING_MONU] = value
        }

    var hostingMonitoringUnitsCreatedIds: List<Long>?
        get() = fields[Field.HOSTING_MONUNITSUPDATE] as? List<Long>
        private set(value) {
            fields[Field.HOSTING_MONUNITSUPDATE] = value
        }

    var mobileMonitoringUnitsCreatedIds: List<Long>?
        get() = fields[Field.MOBILE_MONUNITSUPDATE] as? List<Long>
        private set(value) {
            fields[Field.MOBILE_MONUNITSUPDATE] = value
        }

    /**
     * The cast checks only that the stored value is a Map. The Long keys and the Long elements of
     * each list are not checked, as the suppressed warning above allows.
     */
    var mobileMonitoringGroupIds: Map<Long, List<Long>>?
        get() = fields[Field.MOBILE_MONGR] as? Map<Long, List<Long>>
        private set(value) {
            fields[Field.MOBILE_MONGR] = value
        }

    var hostingMonitoringGroupIds: Map<Long, List<Long>>?
        get() = fields[Field.HOSTING_MONGR] as? Map<Long, List<Long>>
        private set(value) {
            fields[Field.HOSTING_MONGR] = value
        }

    var mapLayer: Int?
        get() = fields[Field.MAP_LAYER] as? Int
        private set(value) {
            fields[Field.MAP_LAYER] = value
        }

    var unitIcons: Int?
        get() = fields[Field.UNIT_ICONS] as? Int
        private set(value) {
            fields[Field.UNIT_ICONS] = value
        }

    var unitNames: Int?
        get() = fields[Field.UNIT_NAMES] as? Int
        private set(value) {
            fields[Field.UNIT_NAMES] = value
        }

    var groupUnits: Int?
        get() = fields[Field.GROUP_UNITS] as? Int
        private set(value) {
            fields[Field.GROUP_UNITS] = value
        }

    var geofences: Int?
        get() = fields[Field.GEOFENCES] as? Int
        private set(value) {
            fields[Field.GEOFENCES] = value
        }

    var googleTraffic: Int?
        get() = fields[Field.GOOGLE_TRAFFIC] as? Int
        private set(value) {
            fields[Field.GOOGLE_TRAFFIC] = value
        }

    var geofenceInsteadAddress: Int?
        get() = fields[Field.GEOFENCE_INSTEAD_ADDRESS] as? Int
        private set(value) {
            fields[Field.GEOFENCE_INSTEAD_ADDRESS] = value
        }

    var timeZone: Int?
        get() = fields[Field.TIME_ZONE] as? Int
        private set(value) {
            fields[Field.TIME_ZONE] = value
        }

    var addressFormat: String?
        get() = fields[Field.ADDRESS_FORMAT] as? String
        private set(value) {
            fields[Field.ADDRESS_FORMAT] = value
        }

    var showDirection: Boolean?
        get() = fields[Field.SHOW_DIRECTION] as? Boolean
        private set(value) {
            fields[Field.SHOW_DIRECTION] = value
        }

    var notifications: List<UserNotificationModel>?
        get() = fields[Field.MESSAGES] as? MutableList<UserNotificationModel>
        private set(value) {
            fields[Field.MESSAGES] = value
        }

    /**
     * Here and for the two durations below, the cast is to a nullable type rather than a safe
     * cast. Null reads as null, but a value of another type, such as an Int stored under a Long
     * key, throws ClassCastException instead of giving null.
     */
    var ringtoneId: Int?
        get() = fields[Field.RINGTONE_ID] as Int?
        private set(value) {
            fields[Field.RINGTONE_ID] = value
        }

    var gprsDuration: Long?
        get() = fields[Field.GPRS_DURATION] as Long?
        private set(value) {
            fields[Field.GPRS_DURATION] = value
        }

    var moveDuration: Long?
        get() = fields[Field.MOVE_DURATION] as Long?
        private set(value) {
            fields[Field.MOVE_DURATION] = value
        }

    /**
     * Unlike most properties here, this setter and the one for mapZones are public, so these two
     * entries can be replaced after construction.
     */
    var mapZonesOld: String?
        get() = fields[Field.MAP_ZONES_OLD] as? String
        set(value) {
            fields[Field.MAP_ZONES_OLD] = value
        }

    var mapZones: String?
        get() = fields[Field.MAP_ZONES] as? String
        set(value) {
            fields[Field.MAP_ZONES] = value
        }

    var znsn: String?
        get() = fields[Field.MAP_ZNSN] as? String
        private set(value) {
            fields[Field.MAP_ZNSN] = value
        }

    var zlg: String?
        get() = fields[Field.MAP_ZLG] as? String
        private set(value) {
            fields[Field.MAP_ZLG] = value
        }

    /**
     * Runs after the PropertyData constructor has finished. On each right-hand side the name
     * refers to the constructor parameter, which shadows the property, and the assignment goes
     * through the property's setter into the map.
     */
    init {
        this.email = email
        this.isHosting = isHosting
        this.mapLayer = mapLayer
        this.unitIcons = unitIcons
        this.unitNames = unitNames
        this.groupUnits = groupUnits
        this.geofences = geofences
        this.googleTraffic = googleTraffic
        this.geofenceInsteadAddress = geofenceInsteadAddress
        // Each line writes a different key, so the order of these assignments does not change the
        // resulting map.
        this.mobileMonitoringUnitIds = mobileMonitoringUnitIds
        this.hostingMonitoringUnitsCreatedIds = hostingMonitoringUnitsCreatedIds
        this.mobileMonitoringUnitsCreatedIds = mobileMonitoringUnitsCreatedIds
        this.hostingMonitoringUnitIds = hostingMonitoringUnitIds
        this.mobileMonitoringGroupIds = mobileMonitoringGroupIds
        this.hostingMonitoringGroupIds = hostingMonitoringGroupIds
        this.timeZone = timeZone
        this.addressFormat = addressFormat
        this.showDirection = showDirection
        this.notifications = notifications
        // These two may be null here and filled in later through their public setters, while every
        // other entry keeps the value given at construction.
        this.mapZonesOld = mapZonesOld
        this.mapZones = mapZones
        this.znsn = znsn
        this.zlg = zlg
        // These three are later read back with nullable hard casts, so the parameter types
        // declared above are what keep those reads from throwing.
        this.ringtoneId = ringtoneId
        this.gprsDuration = gprsDuration
        this.moveDuration = moveDuration
    }
}
