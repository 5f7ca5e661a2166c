/*
 * Converts Room-side entities and composites into the data-layer models. UnitEntity.toData is the
 * core unit mapper: its optional position, sensors, profile fields, custom and admin fields,
 * parameters, drivers and trailers are filled only when callers pass them, and otherwise stay
 * null. UnitWithPosition.toData and convertToGroupedUnits map the joined rows and feed them into
 * it. The remaining functions map one entity each, or map a collection element by element.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

fun Collection<UnitWithPosition>.toUnitWithPositionDataList(): List<UnitData> {
    return this.map {
        it.toData()
    }
}

/**
 * Groups joined rows in a HashMap keyed by GroupData, so rows fall into the same bucket when their
 * GroupData values are equal, and the map's iteration order is unspecified. A row with no group is
 * dropped. A row with a group but no unit still creates that group's entry, so empty groups appear
 * with an empty list. For example, rows (g1,u1), (g1,u2) and (g2,null) give {g1:[u1,u2], g2:[]}.
 * If the same unit appears in two rows of one group, it is added twice.
 */
fun convertToGroupedUnits(list: List<FullUnitWithGroup>): Map<GroupData, List<UnitData>> {
    val groupedUnits = HashMap<GroupData, MutableList<UnitData>>()

    for (item in list) {
        // A missing position row leaves the unit's position null instead of skipping the unit.
        val positionData = item.position?.toData()
        val unitData = item.unit?.toData(positionData)
        val groupData = item.group?.toData()

        if (groupData != null) {
            if (!groupedUnits.containsKey(groupData)) {
                groupedUnits[groupData] = ArrayList<UnitData>()
            }

            if (unitData != null) {
                groupedUnits[groupData]!!.add(unitData)
            }
        }
    }

    return groupedUnits
}

/**
 * Passes every extra argument straight through, converting sensors and profile fields on the way,
 * so an argument left null stays null in the result rather than becoming an empty list.
 */
fun UnitWithPosition.toData(
    sensors: List<SensorEntity>? = null,
    profileFields: List<ProfileFieldEntity>? = null,
    customFields: Map<Long,Pair<String,String>>? = null,
    adminFields: Map<Long,Pair<String,String>>? = null,
    parameters: List<ParameterData>? = null,
    drivers: List<Driver>? = null,
    trailer: List<Trailer>? = null
): UnitData {
    return unit.toData(
        position = position?.toData(),
        sensor = sensors?.toData(),
        profileFields = profileFields?.toProfileFieldsDataList(),
        customFields = customFields,
        adminFields = adminFields,
        parameters = parameters,
        drivers = drivers,
        trailers = trailer
    )
}

fun Collection<UnitEntity>.toUnitDataList(): List<UnitData> {
    return this.map {
        it.toData()
    }
}

/**
 * Field-for-field copy from the stored unit. No commands argument is passed to UnitData here, so
 * commands are not taken from this mapper.
 */
fun UnitEntity.toData(
    position: PositionData? = null,
    sensor: List<SensorData>? = null,
    profileFields: List<ProfileFieldData>? = null,
    customFields: Map<Long,Pair<String,String>>? = null,
    adminFields: Map<Long,Pair<String,String>>? = null,
    parameters: List<ParameterData>? = null,
    drivers: List<Driver>? = null,
    trailers: List<Trailer>? = null
): UnitData {
    return UnitData(
        id = id,
        uid = uid,
        name = name,
        hardware = hardware,
        firstPhoneNumber = firstPhoneNumber,
        secondPhoneNumber = secondPhoneNumber,
        iconUrl = iconUrl,
        changeIconCounter = changeIconCounter,
        userAccessLevel = userAccessLevel,
        measureSystem = measureSystem,
        position = position,
        property = property,
        mileageCounter = mileageCounter,
        sensors = sensor,
        profileFields = profileFields,
        drivers = drivers,
        trailers = trailers,
        customFields = customFields,
        administratorFields = adminFields,
        parameters = parameters,
        engineHoursCounter = engineHoursCounter,
        unitConnectionStatus = unitConnectionStatus,
        gprsCounter = gprsCounter
    )
}

fun PositionEntity.toData(): PositionData {
    return PositionData(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        speed = speed,
        course = course,
        satellitesCount = satellitesCount,
        time = time,
        flag = flag
    )
}

fun Collection<SensorEntity>.toData(): List<SensorData> {
    return this.map {
        it.toData()
    }
}

/**
 * A sensor's state is always null here, because SensorEntity holds no state column for it.
 */
fun SensorEntity.toData(): SensorData {
    return SensorData(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        sensorFlags = sensorFlags,
        state = null,
        parameter = parameter,
        configuration = configuration
    )
}

fun Collection<ProfileFieldEntity>.toProfileFieldsDataList(): List<ProfileFieldData> {
    return this.map {
        it.toData()
    }
}

/**
 * Narrows the stored Long field id to Int with toInt, which keeps only the low 32 bits.
 * ProfileFieldData.toEntity widens it back with toLong.
 */
fun ProfileFieldEntity.toData(): ProfileFieldData {
    return ProfileFieldData(
        unitId = unitId,
        id = fieldId.toInt(),
        name = name,
        value = value
    )
}

/**
 * Both Points are always built, passed positionally as time, y, x, even when their columns are
 * null. UnitState.toDao reads them back by name as timeMs, x and y, so the argument order here
 * must match Point's constructor.
 */
fun UnitStateEntity.toData(): UnitState {
    return UnitState(
        from = Point(from_t, from_y, from_x),
        to = Point(to_t, to_y, to_x),
        id = unitId,
        ignition = ignition,
        state = state,
        maxSpeed = maxSpeed,
        currSpeed = currSpeed,
        avgSpeed = avgSpeed,
        avgSpeedWithMetrics = avgSpeedWithMetrics,
        distance = distance,
        distanceWithMetrics = distanceWithMetrics,
        odometer = odometer,
        course = course,
        altitude = altitude
    )
}

/**
 * Keys each state by unit id. If two entities share a unit id, the later one overwrites the
 * earlier in the map.
 */
fun Collection<UnitStateEntity>.toData(): Map<Long, UnitState> {
    return this.map { it.toData() }.associateBy { it.id }
}

/**
 * Despite its name, this produces data-layer GroupData, not entities.
 */
fun Collection<GroupEntity>.toGroupEntityList(): List<GroupData> {
    return this.map {
        it.toData()
    }
}

fun GroupEntity.toData(): GroupData {
    return GroupData(
        id = id,
        name = name,
        iconUrl = iconUrl,
        unitIds = unitIds
    )
}

fun CommandEntity.toData(): CommandData {
    return CommandData(
        id = id,
        name = name,
        commandType = commandType,
        params = params,
        accessLevel = accessLevel,
        connectionType = connectionType
    )
}

fun Collection<CommandEntity>.toCommandDataList(): List<CommandData> {
    return this.map {
        it.toData()
    }
}
