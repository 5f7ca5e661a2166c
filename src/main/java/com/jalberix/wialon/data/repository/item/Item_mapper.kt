package com.jalberix.wialon.data.repository.item

import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain

/**
 * Passes the same session id, measure system and flags to each unit, and an empty collection
 * yields an empty list.
 */
fun toAppUnitList(
    units: Collection<UnitData>,
    sid: String,
    isMetricMeasureSystem: Int,
    serverTime: ServerTime,
    isShowDirection: Boolean,
    isParametersAvailable: Boolean
): List<AppUnit> = units.map { it.toDomain(sid, isMetricMeasureSystem, serverTime, isShowDirection, isParametersAvailable) }

/**
 * Builds the full unit, and Kotlin picks it over the single-argument overload below because it
 * takes five parameters. Drivers become name-to-phone pairs and trailers become name-to-id pairs,
 * and each !! throws NullPointerException when one of those values is null. Parameters become null
 * whenever parameterAvailable is false. With serverTime.time 5000 and position time 2000 the age
 * is 3000, which is under 3600, so direction shows when speed is above zero.
 */
fun UnitData.toDomain(
    sid: String,
    measure: Int,
    serverTime: ServerTime,
    showDirection: Boolean,
    parameterAvailable: Boolean
) = AppUnit(
    id = id,
    uid = uid,
    name = name ?: "",
    hardware = hardware,
    firstPhoneNumber = firstPhoneNumber,
    secondPhoneNumber = secondPhoneNumber,
    iconUrl = "$iconUrl?sid=$sid",
    changeIconCounter = changeIconCounter,
    userAccessLevel = userAccessLevel,
    measureSystem = measureSystem,
    userMeasureSystem = measure,
    position = position?.toDomain(),
    mileageCounter = mileageCounter,
    engineHoursCounter = engineHoursCounter,
    gprsCounter = gprsCounter,
    sensor = sensors?.toDomain(),
    profileFields = profileFields?.toProfileFieldDomain(),
    drivers = drivers?.map { driver -> driver.name!! to driver.phone!! },
    trailer = trailer?.map { trailer -> trailer.name!! to trailer.id!! },
    parameters = if (parameterAvailable) parameters?.toDomainParameters() else null,
    customFields = customFields,
    adminFields = adminFields,
    isIconRotate = property?.imageRotation,
    // direction is shown only for a moving unit whose last position is less than an hour old
    showDirection = showDirection && position != null && position!!.speed > 0 && serverTime.time - position!!.time < 3600,
    serverTime = com.jalberix.wialon.domain.entities.ServerTime(serverTime.time, serverTime.timeZone),
    connectionStatus = unitConnectionStatus,
    lastUpdate = messageTime,
    videoChannelMask = property?.videoChannelMask,
    videoChannelMaskUser = property?.videoChannelMaskUser,
    videoTimeline = property?.videoTimeline?.toDomainVideoTimeline()
)

/**
 * Copies the timeline bounds and turns each raw segment into a TimelineSegmentDomain with its
 * start and end times, keeping their order.
 */
fun VideoTimelineModel.toDomainVideoTimeline() : VideoTimelineDomain {

    val timelinesSegmentsDomain = timelines.map { TimelineSegmentDomain(it.start_time,it.end_time) }

return VideoTimelineDomain(
    updateTime = update_time,
    startTime = start_time,
    endTime = end_time,
    timelineSegments = timelinesSegmentsDomain
)
}

fun Collection<ParameterData>.toDomainParameters(): List<Parameter> = map { it.toDomainParameter() }
fun ParameterData.toDomainParameter() = Parameter(
    name = name,
    value = value,
    time = time
)

fun Collection<ProfileFieldData>.toProfileFieldDomain(): List<ProfileField> = map { it.toDomain() }
fun ProfileFieldData.toDomain() = ProfileField(
    id = id,
    name = name,
    value = value
)

fun Collection<SensorData>.toDomain(): List<Sensor> = map { it.toDomain() }
/**
 * Reads appear_in_popup, pos and calc_fuel from the configuration JSON text. A missing key gives
 * null, while text that is not a JSON object makes asJsonObject throw.
 */
fun SensorData.toDomain() = Sensor(
    unitId = unitId,
    sensorId = sensorId,
    name = name,
    type = type,
    description = description,
    metrics = metrics,
    sensorFlags = sensorFlags,
    parameter = parameter,
    appearInPopup = JsonParser().parse(configuration).asJsonObject.get("appear_in_popup")?.asBoolean,
    position = JsonParser().parse(configuration).asJsonObject.get("pos")?.asInt,
    value = value,
    calcFuel = JsonParser().parse(configuration).asJsonObject.get("calc_fuel")?.asInt

    )

fun toGroupList(groups: Collection<GroupData>, sid: String): List<Group> = groups.map { it.toDomain(sid) }
/**
 * For iconUrl "/icons/5.png" and sid "abc" the result is "/icons/5.png?sid=abc".
 */
fun GroupData.toDomain(sid: String): Group = Group(
    id = id,
    name = name,
    iconUrl = "$iconUrl?sid=$sid",
    unitIds = unitIds
)

fun toSimpleUnitList(units: Collection<UnitData>, sid: String): List<SimpleUnit> = units.map { it.toDomain(sid) }
/**
 * Keeps only id, name and icon, and a null name becomes an empty string.
 */
fun UnitData.toDomain(sid: String): SimpleUnit = SimpleUnit(
    id = id,
    name = name ?: "",
    iconUrl = "$iconUrl?sid=$sid"
)

fun toResourcesList(resources: Collection<ResourceData>): List<Resource> = resources.map { it.toDomain() }
fun ResourceData.toDomain(): Resource = Resource(
    id = id
)

/**
 * Copies each field one to one, so the speed and time checks in the unit mapper see the raw
 * values.
 */
fun PositionData.toDomain() = Position(
    latitude = latitude,
    longitude = longitude,
    altitude = altitude,
    speed = speed,
    course = course,
    satellitesCount = satellitesCount,
    time = time,
    flag = flag
)
