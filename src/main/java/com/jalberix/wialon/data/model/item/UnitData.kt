/*
 * Stores a unit's server values in the inherited field map and reads each one back through a typed
 * getter. The constructor writes every mapped argument with put, so a null argument still leaves
 * its key present with a null value, and getNotNullFields then drops it. For example, UnitData(id
 * = 7, name = "Truck") reports only ID and NAME as set. Drivers, trailers and both field maps sit
 * in plain properties and never appear in getNotNullFields. Only messageTime can be changed after
 * construction.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.VideoParamsData

/**
 * A unit as the data layer holds it. Values that have a [ItemData.Field] live in the fields map,
 * so a partial update from the server carries only what it sets; drivers, trailers and the custom
 * and admin fields are kept beside the map.
 */
@Suppress("UNCHECKED_CAST")
class UnitData(
    id: Long,
    uid: String? = null,
    name: String? = null,
    hardware: Long? = null,
    firstPhoneNumber: String? = null,
    secondPhoneNumber: String? = null,
    iconUrl: String? = null,
    changeIconCounter: Int? = null,
    userAccessLevel: Long? = null,
    measureSystem: Int? = null,
    position: PositionData? = null,
    property: UnitPropertyData? = null,
    videoParams: VideoParamsData? = null,
    mileageCounter: Long? = null,
    engineHoursCounter: Long? = null,
    gprsCounter: Long? = null,
    sensors: List<SensorData>? = null,
    profileFields: List<ProfileFieldData>? = null,
    commands: List<CommandData>? = null,
    drivers: List<Driver>? = null,
    trailers: List<Trailer>? = null,
    customFields: Map<Long, Pair<String, String>>? = null,
    administratorFields: Map<Long, Pair<String, String>>? = null,
    parameters: List<ParameterData>? = null,
    unitConnectionStatus: Int? = null,
    messageTime: Long? = null
) : ItemData() {

    /**
     * Every key the init block writes must be listed here. put silently drops any other key, and
     * its getter would then return null.
     */
    override val availableFields: Set<Field> = setOf(
        Field.ID, Field.UID, Field.NAME, Field.HARDWARE, Field.FIRST_PHONE, Field.SECOND_PHONE,
        Field.ICON_URL, Field.CHANGE_ICON_COUNTER, Field.USER_ACCESS_LEVEL, Field.MEASURE_SYSTEM,
        Field.POSITION, Field.PROPERTY, Field.VIDEO_PARAMS, Field.MILEAGE_COUNTER,
        Field.ENGINE_HOURS_COUNTER, Field.GPRS_COUNTER, Field.SENSORS, Field.PROFILE_FIELDS,
        Field.COMMANDS, Field.PARAMETERS, Field.UNIT_CONNECTION_STATUS, Field.MESSAGE_TIME
    )

    /**
     * These four live outside the field map, so getNotNullFields never includes them.
     */
    var drivers: List<Driver>? = drivers
    var trailer: List<Trailer>? = trailers
    var customFields: Map<Long, Pair<String, String>>? = customFields
    var adminFields: Map<Long, Pair<String, String>>? = administratorFields

    /**
     * Must stay below availableFields: property initialisers and init blocks run in source order,
     * and put reads availableFields, which would still be null here and throw a
     * NullPointerException if this block came first.
     */
    init {
        // ID is always written, and the constructor parameter is a non-null Long; the hard cast in
        // the id getter relies on this.
        put(Field.ID, id)
        put(Field.UID, uid)
        put(Field.NAME, name)
        put(Field.HARDWARE, hardware)
        put(Field.FIRST_PHONE, firstPhoneNumber)
        put(Field.SECOND_PHONE, secondPhoneNumber)
        put(Field.ICON_URL, iconUrl)
        put(Field.CHANGE_ICON_COUNTER, changeIconCounter)
        put(Field.USER_ACCESS_LEVEL, userAccessLevel)
        put(Field.MEASURE_SYSTEM, measureSystem)
        put(Field.POSITION, position)
        put(Field.PROPERTY, property)
        put(Field.VIDEO_PARAMS, videoParams)
        put(Field.MILEAGE_COUNTER, mileageCounter)
        put(Field.ENGINE_HOURS_COUNTER, engineHoursCounter)
        put(Field.GPRS_COUNTER, gprsCounter)
        put(Field.SENSORS, sensors)
        put(Field.PROFILE_FIELDS, profileFields)
        put(Field.COMMANDS, commands)
        put(Field.PARAMETERS, parameters)
        put(Field.UNIT_CONNECTION_STATUS, unitConnectionStatus)
        put(Field.MESSAGE_TIME, messageTime)
    }

    /**
     * Throws instead of returning null if null or a value other than a Long were ever put under
     * ID.
     */
    val id: Long
        get() = fields[Field.ID] as Long
    /**
     * The as? casts return null when a key is absent, holds null or holds another type, such as an
     * Int where a Long is expected.
     */
    val uid: String?
        get() = fields[Field.UID] as? String
    val name: String?
        get() = fields[Field.NAME] as? String
    val hardware: Long?
        get() = fields[Field.HARDWARE] as? Long
    val firstPhoneNumber: String?
        get() = fields[Field.FIRST_PHONE] as? String
    val secondPhoneNumber: String?
        get() = fields[Field.SECOND_PHONE] as? String
    val iconUrl: String?
        get() = fields[Field.ICON_URL] as? String
    val changeIconCounter: Int?
        get() = fields[Field.CHANGE_ICON_COUNTER] as? Int
    val userAccessLevel: Long?
        get() = fields[Field.USER_ACCESS_LEVEL] as? Long
    val measureSystem: Int?
        get() = fields[Field.MEASURE_SYSTEM] as? Int
    val position: PositionData?
        get() = fields[Field.POSITION] as? PositionData
    val property: UnitPropertyData?
        get() = fields[Field.PROPERTY] as? UnitPropertyData
    val videoParams: VideoParamsData?
        get() = fields[Field.VIDEO_PARAMS] as? VideoParamsData
    val mileageCounter: Long?
        get() = fields[Field.MILEAGE_COUNTER] as? Long
    val engineHoursCounter: Long?
        get() = fields[Field.ENGINE_HOURS_COUNTER] as? Long
    val gprsCounter: Long?
        get() = fields[Field.GPRS_COUNTER] as? Long
    /**
     * Only the List type is checked at runtime, not its elements, which is what the UNCHECKED_CAST
     * suppression covers.
     */
    val sensors: List<SensorData>?
        get() = fields[Field.SENSORS] as? List<SensorData>
    val profileFields: List<ProfileFieldData>?
        get() = fields[Field.PROFILE_FIELDS] as? List<ProfileFieldData>
    val commands: List<CommandData>?
        get() = fields[Field.COMMANDS] as? List<CommandData>
    val parameters: List<ParameterData>?
        get() = fields[Field.PARAMETERS] as? List<ParameterData>
    val unitConnectionStatus: Int?
        get() = fields[Field.UNIT_CONNECTION_STATUS] as? Int

    /**
     * Assigning null stores a null entry, so the time drops out of getNotNullFields while the key
     * remains.
     */
    var messageTime: Long?
        get() = fields[Field.MESSAGE_TIME] as? Long
        set(value) = put(Field.MESSAGE_TIME, value)
}
