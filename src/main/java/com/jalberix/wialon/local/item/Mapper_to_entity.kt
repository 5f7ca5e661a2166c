/*
 * Converts data-layer models into the entities stored locally, mirroring the reverse mappers. A
 * UnitData is split into separately stored pieces: the unit row, its position keyed by the unit's
 * id, and its commands tagged with that unit id. Unit state, sensors, profile fields and groups
 * each map one to one. Fields that UnitEntity lacks, such as sensors, drivers and custom fields,
 * are not carried by toEntity and need their own mappers.
 */
package com.jalberix.wialon.local.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

fun Collection<UnitData>.toUnitWithPositionList(): List<UnitWithPosition> {
    return this.map {
        it.toUnitWithPosition()
    }
}

/**
 * The unit entity is built first so that its id can become the position row's unitId.
 */
fun UnitData.toUnitWithPosition(): UnitWithPosition {
    val unitEntity = toEntity()
    return UnitWithPosition(
        unit = unitEntity,
        position = position?.toEntity(unitEntity.id)
    )
}

/**
 * mapNotNull drops units whose commands list is null, and flatten merges the rest into one list. A
 * unit with an empty commands list adds nothing.
 */
fun Collection<UnitData>.toCommands(): List<CommandEntity> {
    return this.mapNotNull {
        it.toCommandEntities()
    }.flatten()
}

fun UnitData.toCommandEntities(): List<CommandEntity>? {
    val unitId = id
    return commands?.map {
        it.toCommandEntity(unitId)
    }
}

fun Collection<CommandData>.toCommandEntity(id: Long): List<CommandEntity> {
    return this.map {
        it.toCommandEntity(id)
    }
}

/**
 * CommandData's id is not passed on. unitId is not a constructor argument, so it is set on the
 * created entity afterwards through also.
 */
fun CommandData.toCommandEntity(unitId: Long): CommandEntity {
    return CommandEntity(
        name = name,
        commandType = commandType,
        params = params,
        accessLevel = accessLevel,
        connectionType = connectionType
    ).also {
        it.unitId = unitId
    }
}



fun Collection<UnitData>.toUnitEntityList(): List<UnitEntity> {
    return this.map {
        it.toEntity()
    }
}

/**
 * Copies only the scalar unit fields. Position, sensors, profile fields, commands, drivers,
 * trailers, custom and admin fields and parameters are dropped here and must be stored through
 * their own mappers.
 */
fun UnitData.toEntity(): UnitEntity {
    return UnitEntity(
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
        property = property,
        mileageCounter = mileageCounter,
        engineHoursCounter = engineHoursCounter,
        unitConnectionStatus = unitConnectionStatus,
        gprsCounter = gprsCounter
    )
}

fun Collection<UnitState>.toDao(): List<UnitStateEntity> {
    return this.map {
        it.toDao()
    }
}

/**
 * When from or to is null, its three columns are all stored as null. Reading back through
 * UnitStateEntity.toData then builds a Point from those null columns instead of returning null.
 */
fun UnitState.toDao(): UnitStateEntity {
    return UnitStateEntity(
        unitId = id,
        from_t = from?.timeMs,
        from_x = from?.x,
        from_y = from?.y,
        to_t = to?.timeMs,
        to_x = to?.x,
        to_y = to?.y,
        state = state,
        ignition = ignition,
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
 * The caller supplies unitId, because PositionData is mapped here without any unit id of its own.
 */
fun PositionData.toEntity(unitId: Long): PositionEntity {
    return PositionEntity(
        unitId = unitId,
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

fun Collection<SensorData>.toSensorEntityList(): List<SensorEntity> {
    return this.map {
        it.toEntity()
    }
}

/**
 * The sensor's runtime state is not stored, which is why SensorEntity.toData always restores it as
 * null.
 */
fun SensorData.toEntity(): SensorEntity {
    return SensorEntity(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        sensorFlags = sensorFlags,
        parameter = parameter,
        configuration = configuration
    )
}

fun Collection<ProfileFieldData>.toProfileFieldsEntityList(): List<ProfileFieldEntity> {
    return this.map {
        it.toEntity()
    }
}

/**
 * Widens the Int id to Long, which is lossless. The reverse mapper narrows it again with toInt.
 */
fun ProfileFieldData.toEntity(): ProfileFieldEntity {
    return ProfileFieldEntity(
        unitId = unitId,
        fieldId = id.toLong(),
        name = name,
        value = value
    )
}

fun Collection<GroupData>.toGroupEntityList(): List<GroupEntity> {
    return this.map {
        it.toEntity()
    }
}

fun GroupData.toEntity(): GroupEntity {
    return GroupEntity(
        id = id,
        name = name,
        iconUrl = iconUrl,
        unitIds = unitIds
    )
}
