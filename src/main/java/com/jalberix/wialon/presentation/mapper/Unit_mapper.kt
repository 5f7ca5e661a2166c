/*
 * Turns domain objects for units, sensors, profile fields, parameters, addresses, positions, unit
 * states and video timelines into the presentation models the UI layer uses, mostly by copying
 * fields one to one. The two unit mappers share resolveSettings, which picks one of two
 * camera-list builders, createVideoSettings or createVideoSettingsOldVariant, depending on the
 * shape of the stored settings and the two channel masks. Several list mappers also sort their
 * result by name with NaturalOrderComparator. None of the mappers changes its input; each returns
 * new objects.
 */
package com.jalberix.wialon.presentation.mapper

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.model.AddressModel
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.model.ParameterModel
import com.jalberix.wialon.presentation.model.PositionModel
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.SensorModel
import com.jalberix.wialon.presentation.model.TimelinePresentation
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.UnitStateModel
import com.jalberix.wialon.presentation.model.VideoTimelinePresentationModel
import com.jalberix.wialon.presentation.support.isBitSet
import com.jalberix.wialon.presentation.video.settings.VideoSettingCameraPresentation
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation

/**
 * Maps a unit with no live state: state is always null here, and a missing uid becomes an empty
 * string. Missing channel masks are passed on as 0 and missing settings as an empty list, so
 * resolveSettings never receives null.
 */
fun AppUnit.toPresentation(): UnitModel =
    UnitModel(
        id = this.id,
        uid = this.uid ?: "",
        name = this.name,
        hardware = this.hardware,
        firstPhoneNumber = this.firstPhoneNumber,
        secondPhoneNumber = this.secondPhoneNumber,
        iconUrl = this.iconUrl,
        changeIconCounter = this.changeIconCounter,
        userAccessLevel = this.userAccessLevel,
        measureSystem = this.measureSystem,
        userMeasureSystem = this.userMeasureSystem,
        position = this.position?.toPresentation(),
        state = null,
        sensors = this.sensor?.toPresentation(),
        profileFields = this.profileFields?.toProfileFieldsPresentation(),
        mileageCounter = this.mileageCounter,
        engineHoursCounter = this.engineHoursCounter,
        gprsCounter = this.gprsCounter,
        drivers = this.drivers,
        trailer = this.trailer,
        parameters = this.parameters?.toPresentationModel(),
        customFields = this.customFields,
        adminFields = this.adminFields,
        isIconRotate = this.isIconRotate,
        address = this.address?.toPresentationModel(),
        showDirection = this.showDirection,
        hasCommands = this.hasCommands,
        hasReportTemplates = this.hasReportTemplates,
        connectionStatus = this.connectionStatus,
        serverTimeInMs = this.serverTime?.timeInMs,
        serverTimeZone = this.serverTime?.timeZone,
        lastMessageTime = this.lastUpdate,
        videoCommands = this.videoCommands,
        videoSettings = resolveSettings(
            this.videoChannelMask ?: 0,
            this.videoChannelMaskUser ?: 0,
            this.videoSettings ?: emptyList()
        ),
        videoTimeline = this.videoTimeline?.toPresentationModel()
    )

// Each setting is (channel number, flags, short name); bit 0 of the flags marks a visible camera.
private fun resolveSettings(
    videoChannelMask: Int,
    videoChannelMaskUser: Int,
    videoSettings: List<Triple<Int?, Int, String>>
): VideoSettingsPresentation? {
    // On an empty list all() is true but any() on the next line is false, so an empty settings
    // list never takes the new-style branch and falls through to the masks.
    val isNewSettings = videoSettings.all { it.first != null }
    // At least one entry must have bit 0 set in its flags; if channel numbers are present but no
    // camera is marked visible, the masks decide instead.
    val isNewFlags = videoSettings.any { (it.second and 1) != 0 }

    val isOldUserMask = videoChannelMaskUser != 0
    val isOldMask = videoChannelMask != 0

    // The order of branches sets precedence: new-style settings first, then the user mask, then
    // the unit mask, and null when all masks are 0. Example: entries with channel numbers but
    // flags 0 and 2, a user mask of 5 and a unit mask of 3 give cameras 1 and 3, built from the
    // user mask.
    return when {
        isNewSettings && isNewFlags -> createVideoSettings(videoSettings)
        // The old variant looks up each entry by list position, so entry i is read as the settings
        // for bit i, whatever its channel number is.
        isOldUserMask -> createVideoSettingsOldVariant(
            videoChannelMaskUser,
            videoSettings.map { it.third to it.second }
        )

        isOldMask -> {
            createVideoSettingsOldVariant(
                videoChannelMask,
                videoSettings.map { it.third to it.second }
            )
        }

        else -> null
    }
}

/**
 * Same mapping as the parameterless overload, except that the given unit state is mapped as well;
 * a null state still gives a null state in the model.
 */
internal fun AppUnit.toPresentation(state: UnitState?): UnitModel =
    UnitModel(
        id = this.id,
        uid = this.uid ?: "",
        name = this.name,
        hardware = this.hardware,
        firstPhoneNumber = this.firstPhoneNumber,
        secondPhoneNumber = this.secondPhoneNumber,
        iconUrl = this.iconUrl,
        changeIconCounter = this.changeIconCounter,
        userAccessLevel = this.userAccessLevel,
        measureSystem = this.measureSystem,
        userMeasureSystem = this.userMeasureSystem,
        position = this.position?.toPresentation(),
        state = state?.toPresentation(),
        sensors = this.sensor?.toPresentation(),
        profileFields = this.profileFields?.toProfileFieldsPresentation(),
        mileageCounter = this.mileageCounter,
        engineHoursCounter = this.engineHoursCounter,
        gprsCounter = this.gprsCounter,
        drivers = this.drivers,
        trailer = this.trailer,
        parameters = this.parameters?.toPresentationModel(),
        customFields = this.customFields,
        adminFields = this.adminFields,
        isIconRotate = this.isIconRotate,
        address = this.address?.toPresentationModel(),
        showDirection = this.showDirection,
        hasCommands = this.hasCommands,
        hasReportTemplates = this.hasReportTemplates,
        connectionStatus = this.connectionStatus,
        serverTimeInMs = this.serverTime?.timeInMs,
        serverTimeZone = this.serverTime?.timeZone,
        lastMessageTime = this.lastUpdate,
        videoCommands = this.videoCommands,
        videoSettings = resolveSettings(
            this.videoChannelMask ?: 0,
            this.videoChannelMaskUser ?: 0,
            this.videoSettings ?: emptyList()
        ),
        videoTimeline = this.videoTimeline?.toPresentationModel()
    )

/**
 * Copies the timeline bounds and every segment one to one into the snake_case presentation fields,
 * keeping the segments in their order.
 */
internal fun VideoTimelineDomain.toPresentationModel(): VideoTimelinePresentationModel {
    return VideoTimelinePresentationModel(
        update_time = this.updateTime,
        start_time = this.startTime,
        end_time = this.endTime,
        timelines = this.timelineSegments.map { segment ->
            TimelinePresentation(
                start_time = segment.startTime,
                end_time = segment.endTime
            )
        }
    )
}

internal fun Collection<Sensor>.toPresentation() = map { it.toPresentation() }

/**
 * Arguments are positional, so their order must match the SensorModel constructor.
 */
internal fun Sensor.toPresentation(): SensorModel =
    SensorModel(
        unitId, sensorId, name, type, description, metrics, sensorFlags,
        parameter, appearInPopup, position, value
    )

/**
 * Returns a mutable list, unlike the other collection mappers here.
 */
internal fun Collection<ProfileField>.toProfileFieldsPresentation(): MutableList<ProfileFieldModel> =
    map { it.toPresentation() }.toMutableList()

internal fun ProfileField.toPresentation() =
    ProfileFieldModel(id, name, value)

internal fun Collection<Parameter>.toPresentationModel(): List<ParameterModel> =
    map { it.toPresentation() }

internal fun Parameter.toPresentation(): ParameterModel =
    ParameterModel(name, value, time)

/**
 * Maps each unit without state and then sorts by unit name. sortedWith is a stable sort, so units
 * whose names compare as equal keep their input order.
 */
internal fun List<AppUnit>.toPresentation(): List<UnitModel> {
    return map { unit ->
        unit.toPresentation()
    }.sortedWith { o1, o2 ->
        NaturalOrderComparator().compare(o1.name, o2.name)
    }
}

/**
 * Returns a new sorted list and leaves the receiver unchanged; groupNaturalOrderSort below does
 * the same for groups.
 */
internal fun List<UnitModel>.unitNaturalOrderSort(): List<UnitModel> {
    return sortedWith { o1, o2 ->
        NaturalOrderComparator().compare(o1.name, o2.name)
    }
}

internal fun List<GroupModel>.groupNaturalOrderSort(): List<GroupModel> {
    return sortedWith { o1, o2 ->
        NaturalOrderComparator().compare(o1.name, o2.name)
    }
}


internal fun Position.toPresentation(): PositionModel =
    PositionModel(
        latitude, longitude, altitude,
        speed, course, satellitesCount, time, flag
    )

/**
 * Replaces each visibility item with its id and keeps the flag; if two items share an id, the
 * later entry's value wins.
 */
internal fun Map<ContentVisibilityItem, Boolean>.convertToUnitIds(): Map<Long, Boolean> {
    return mapKeys { (item, _) -> item.id }
}

/**
 * Every item is created with false as its last ItemModel argument and is then sorted by name.
 */
internal fun List<SimpleUnit>.convertToContentVisibilityItems(): List<ContentVisibilityItem> =
    map { ContentVisibilityItem(ItemModel(it.id, it.name, it.iconUrl, false)) }
        .sortedWith { o1, o2 ->
            NaturalOrderComparator().compare(o1.name, o2.name)
        }

internal fun List<Address>.toPresentationModel(): List<AddressModel> =
    map { it.toPresentation() }

internal fun Address.toPresentation(): AddressModel =
    AddressModel(name, color)

@Suppress("CyclomaticComplexMethod")
internal fun UnitState.toPresentation(): UnitStateModel {
    val from: Point? = this.from
    val to: Point? = this.to
    val serverTime: ServerTime? = this.serverTime
    return UnitStateModel(
        fromTimestampMs = from?.timeMs,
        fromLongitude = from?.longitude,
        fromLatitude = from?.latitude,

        toTimestampMs = to?.timeMs,
        toLongitude = to?.longitude,
        toLatitude = to?.latitude,

        state = this.state,
        ignition = this.ignition,
        maxSpeed = this.maxSpeed,
        currSpeed = this.currSpeed,
        avgSpeed = this.avgSpeed,
        avgSpeedWithMetrics = this.avgSpeedWithMetrics,
        distance = this.distance,
        distanceWithMetrics = this.distanceWithMetrics,
        odometer = this.odometer,
        course = this.course,
        altitude = this.altitude,
        lastTimestampMs = serverTime?.timeInMs,
        lastTimeZone = serverTime?.timeZone
    )
}

@Deprecated(message = "Remove after new settings full rollout on the front end")
fun createVideoSettingsOldVariant(
    mask: Int,
    videoSettings: List<Pair<String, Int>>
): VideoSettingsPresentation? {
    // A mask of 0 gives no settings at all, rather than an empty camera list.
    if (mask == 0) {
        return null
    }
    return VideoSettingsPresentation(
        cameras = ArrayList<VideoSettingCameraPresentation>().apply {
            // Only the low 16 bits are checked, and camera ids are 1-based. Example: mask 10
            // (binary 1010) sets bits 1 and 3, which gives cameras 2 and 4, named from entries 1
            // and 3.
            for (bit in 0 until 16) {
                if (mask != 0 && mask.isBitSet(bit)) {
                    // Defaults to the visible flag, so a camera whose bit is set but which has no
                    // settings entry still shows as visible.
                    var channelFlags = 1
                    add(
                        VideoSettingCameraPresentation(
                            id = bit + 1,
                            name = try {
                                // Reads the entry at the bit's index and forces bit 0 on in its
                                // flags, so flags 4 become 5. If the index is out of range, the
                                // exception is caught, the name becomes an empty string and the
                                // flags stay 1.
                                videoSettings[bit].also {
                                    channelFlags = videoSettings[bit].second or 1
                                }.first
                            } catch (e: Exception) {
                                ""
                            },
                            flags = channelFlags,
                            isAvailable = true
                        )
                    )
                }
            }
        }
    )
}

/**
 * Keeps every entry, hidden cameras included, and marks a camera available only when bit 0 of its
 * flags is set. Example: flags 2 give isAvailable false, and flags 3 give true. The !! on the
 * channel number throws for a null entry; resolveSettings calls this only when every entry has a
 * channel number.
 */
fun createVideoSettings(videoSettings: List<Triple<Int?, Int, String>>): VideoSettingsPresentation {
    return VideoSettingsPresentation(cameras = videoSettings.map {
        VideoSettingCameraPresentation(
            id = it.first!!,
            name = it.third,
            flags = it.second,
            isAvailable = (it.second and 1) != 0
        )
    }.toMutableList())
}
