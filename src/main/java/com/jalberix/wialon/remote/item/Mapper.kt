/*
 * Converts remote API models into the app's data models, and notification data back into the
 * remote form, through Kotlin extension functions. Collection variants pass each element to the
 * matching single-item converter. The unit converter fans out into the position, property, video,
 * sensor, profile field and command converters, and passes the unit id down to its children. Many
 * converters dereference required fields with !!, so a missing id, name or similar field throws
 * NullPointerException instead of yielding a partial object. User service flags are derived from
 * an allowed-services map by two checks with different rules.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.HardwareData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.VideoParamsData
import com.jalberix.wialon.data.model.item.Driver
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.data.model.item.UserPropertyData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.data.repository.reports.BindingData
import com.jalberix.wialon.data.repository.reports.ItemTypeData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Property
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.model.VideoParams
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

fun Collection<ProfileType>.toProfileTypesDataList(): List<ProfileTypeLibraryItemData> {
    return this.map {
        it.toProfileTypesData()
    }
}

fun ProfileType.toProfileTypesData(): ProfileTypeLibraryItemData {
    return ProfileTypeLibraryItemData(
        key = this.key,
        name = this.name,
        comment = this.comment
    )
}

/**
 * Every unit in the batch receives the same drivers and trailers lists; with the defaults, both
 * stay null in each UnitData.
 */
fun Collection<Item>.toAppUnitDataList(drivers: List<Driver>? = null, trailers: List<Trailer>? = null): List<UnitData> {
    return this.map {
        it.toUnitData(drivers, trailers)
    }
}

fun Item.toUnitData(drivers: List<Driver>? = null, trailers: List<Trailer>? = null): UnitData {
    // The id is required (null throws) and is read once, so that each sensor and profile field
    // below is stamped with its owning unit's id.
    val id = this.id!!
    return UnitData(
        id = id,
        uid = this.uid,
        name = this.name,
        hardware = this.hardware,
        firstPhoneNumber = this.firstPhoneNumber,
        secondPhoneNumber = this.secondPhoneNumber,
        iconUrl = this.iconUrl,
        changeIconCounter = this.changeIconCounter,
        userAccessLevel = this.userAccessLevel,
        measureSystem = this.measureSystem,
        position = this.position?.toData(),
        property = this.property?.toUnitPropertyData(),
        videoParams = this.videoParams?.toData(),
        mileageCounter = this.mileageCounter,
        engineHoursCounter = this.engineHoursCounter,
        gprsCounter = this.gprsCounter,
        sensors = this.sensors?.toSensorData(id),
        profileFields = this.profileFields?.toProfileFieldsData(id),
        commands = this.commands?.toCommandData(),
        drivers = drivers,
        trailers = trailers,
        customFields = this.customFields,
        administratorFields = this.adminFields,
        parameters = this.parameters,
        unitConnectionStatus = this.netConn,
        // The last message time is only taken from messages of type "ud"
        messageTime = if (this.lastMessage?.type == "ud") this.lastMessage?.time else null
    )
}

/**
 * Returns null when statusFlags is null, so the unit's videoParams ends up null even though the
 * remote object was present.
 */
fun VideoParams.toData(): VideoParamsData? {
    return this.statusFlags?.let {
        VideoParamsData(
            statusFlags = it
        )
    }
}

/**
 * A position without a time is dropped as a whole: this returns null and toUnitData stores a null
 * position, even if coordinates were set.
 */
fun Position.toData(): PositionData? {
    return this.time?.let {
        PositionData(
            latitude = this.latitude,
            longitude = this.longitude,
            altitude = this.altitude,
            speed = this.speed,
            course = this.course,
            satellitesCount = this.satellitesCount,
            time = it,
            flag = this.flag
        )
    }
}

fun Collection<Item>.toGroupDataList(): List<GroupData> {
    return this.map {
        it.toGroupData()
    }
}

/**
 * Requires id, name and unitIds to be non-null; any missing one throws NullPointerException, which
 * also aborts the whole toGroupDataList call.
 */
fun Item.toGroupData(): GroupData {
    return GroupData(
        id = this.id!!,
        name = this.name!!,
        iconUrl = this.iconUrl,
        unitIds = this.unitIds!!
    )
}

fun Collection<Item>.toResourceDataList(): List<ResourceData> {
    return this.map {
        it.toResourceData()
    }
}

fun Item.toResourceData(): ResourceData {
    return ResourceData(id = this.id!!)
}

fun Collection<ReportTemplateModel>.toReportTemplatesDataList(): List<ReportTemplateData> {
    // The filter keeps exactly the four template types that toData maps, so this variant never
    // reaches toData's exception. Templates of other types are left out; for example, three inputs
    // with one of another type give two results.
    return this.filter { it.templateType in listOf("avl_unit_group", "avl_unit", "avl_geozone", "avl_geozones_group") }
        .map { it.toData() }
}

/**
 * Unlike the filtered variant, every template is converted, so a single template whose type lies
 * outside the four mapped values makes toData throw and the whole call fails.
 */
fun Collection<ReportTemplateModel>.toEmptyReportTemplatesDataList(): List<ReportTemplateData> {
    return this.map {
        it.toData()
    }
}

fun ReportTemplateModel.toData(): ReportTemplateData {
    // The strings matched here must stay in step with the filter list in
    // toReportTemplatesDataList, or templates that pass that filter could still throw.
    val itemType = when (this.templateType) {
        "avl_unit_group" -> ItemTypeData.GROUPS
        "avl_geozone" -> ItemTypeData.GEOFENCES
        "avl_geozones_group" -> ItemTypeData.GEOFENCES_GROUPS
        "avl_unit" -> ItemTypeData.UNITS
        else -> throw IllegalArgumentException("Invalid ItemType = ${this.templateType}")
    }
    // A missing resourceId becomes 0 rather than null.
    return ReportTemplateData(
        id = this.id,
        itemType = itemType,
        name = this.name,
        resourceId = this.resourceId ?: 0
    )
}

/**
 * Every resulting details object shares the one bindings instance passed in; bindings are not
 * resolved per template.
 */
fun Collection<ReportTemplateDetailsModel>.toReportTemplateDetailsDataList(bindings: BindingData): List<ReportTemplateDetailsData> {
    return this.map {
        it.toData(bindings)
    }
}

fun ReportTemplateDetailsModel.toData(bindings: BindingData): ReportTemplateDetailsData {
    return ReportTemplateDetailsData(
        id = this.id,
        name = this.name,
        templateType = this.templateType,
        bindings = bindings
    )
}

fun ReportBindingModel.toData(): BindingData {
    return BindingData(
        unitsBinding = this.unitBindings,
        groupsBinding = this.groupBindings,
        unitsByGroupsBinding = this.unitsByGroupBinding,
        geoFencesBinding = this.geoFencesBinding,
        geoFencesGroupsBinding = this.geoFencesGroupBinding
    )
}

fun Collection<Item>.toHardwareDataList(): List<HardwareData> {
    return this.map {
        it.toHardwareData()
    }
}

fun Item.toHardwareData(): HardwareData {
    return HardwareData(id = this.id!!)
}

/**
 * Id, resourceId, name, measureSystem and userAccessLevel are required and throw when null, while
 * a null property yields a default UserPropertyData. When features or its allowedServices is null,
 * every availability flag is false. Yandex counts as available if either of its two service keys
 * is on. Reports use the looser restricted check. mobileApps stays null when the app map is null;
 * otherwise the map's values, keys dropped, become a mutable list.
 */
fun Item.toUserData(features: Features?): UserData {
    return UserData(
        id = this.id!!,
        resourceId = this.resourceId!!,
        name = this.name!!,
        measureUser = this.measureSystem!!,
        property = this.property?.toUserPropertyData() ?: UserPropertyData(),
        isGoogleServicesAvailable = checkIsServiceOn(features?.allowedServices, "google_service"),
        isYandexServicesAvailable = checkIsServiceOn(features?.allowedServices, "yandex_service")
                || checkIsServiceOn(features?.allowedServices, "own_yandex_service"),
        isOwnGoogleServicesAvailable = checkIsServiceOn(features?.allowedServices, "own_google_service"),
        isMessagesAvailable = checkIsServiceOn(features?.allowedServices, "messages"),
        isLocatorAvailable = checkIsServiceOn(features?.allowedServices, "locator"),
        isDashboardAvailable = checkIsServiceOn(features?.allowedServices, "monitoring_dashboard"),
        isReportsAvailable = checkIsServiceOnWithRestriction(features?.allowedServices, "reporttemplates"),
        isGeoFencesAvailable = checkIsServiceOn(features?.allowedServices, "zones_library"),
        isNotificationsAvailable = checkIsServiceOn(features?.allowedServices, "notifications"),
        isPushAvailable = checkIsServiceOn(features?.allowedServices, "mobile_apps"),
        isSensorsAvailable = checkIsServiceOn(features?.allowedServices, "unit_sensors"),
        isVideoAvailable = checkIsServiceOn(features?.allowedServices, "videomonitoring"),
        isVideoBillingAvailable = checkIsServiceOn(features?.allowedServices, "videoBilling"),
        userAccessLevel = this.userAccessLevel!!,
        mobileApps = this.mobileAppsModels?.values?.toData()?.toMutableList()
    )
}

/**
 * True only when the map holds the key with a value of exactly 1. For example, {messages=1} gives
 * true for messages, while {messages=0}, a missing key or a null map give false.
 */
fun checkIsServiceOn(allowedServices: Map<String, Int>?, service: String): Boolean {
    if (allowedServices != null && allowedServices.containsKey(service)) {
        val result = allowedServices[service]
        if (result != null && result == 1) return true
    }
    return false
}

// A listed service counts as available unless its value is -1
fun checkIsServiceOnWithRestriction(allowedServices: Map<String, Int>?, service: String): Boolean {
    if (allowedServices != null && allowedServices.containsKey(service)) {
        val result = allowedServices[service]
        // A key mapped to null also counts as available. For example, 0 or 1 give true and -1
        // gives false, while an absent key or a null map fall through to false.
        if (result == null || result != -1) return true
    }
    return false
}

/**
 * Fields read from customProperty or appSettings become null when that nested object is null; id,
 * name and registrationId are copied directly.
 */
fun MobileAppModel.toData(): MobileAppData {
    return MobileAppData(
        id = this.id,
        appName = this.name,
        registrationId = this.registrationId,
        userName = customProperty?.userName,
        userId = customProperty?.userId,
        appId = appSettings?.appId,
        device = appSettings?.device,
        pushType = appSettings?.pushType,
        urlHash = customProperty?.urlHash
    )
}

fun Collection<MobileAppModel>.toData(): List<MobileAppData> {
    return this.map {
        it.toData()
    }
}

/**
 * showDirection keeps only bit 0x2 of the raw value: 3 or 2 give true, 1 gives false, and null
 * stays null. isHosting is true only when monitoringMode equals 1, so null or any other value
 * gives false. The remaining fields are copied, with trafficLayer stored as googleTraffic and
 * userNotifications stored as notifications.
 */
fun Property.toUserPropertyData(): UserPropertyData {
    return UserPropertyData(
        email = this.email,
        isHosting = this.monitoringMode == 1,
        mobileMonitoringUnitIds = this.mobileMonitoringUnitIds,
        hostingMonitoringUnitIds = this.hostingMonitoringUnitIds,
        hostingMonitoringUnitsCreatedIds = this.hostingMonitoringUnitsCreatedIds,
        mobileMonitoringUnitsCreatedIds = this.mobileMonitoringUnitsCreatedIds,
        mobileMonitoringGroupIds = this.mobileMonitoringGroupIds,
        hostingMonitoringGroupIds = this.hostingMonitoringGroupIds,
        mapLayer = this.mapLayer,
        googleTraffic = this.trafficLayer,
        unitIcons = this.unitIcons,
        unitNames = this.unitNames,
        groupUnits = this.groupUnits,
        geofences = this.geofences,
        geofenceInsteadAddress = this.geofenceInsteadAddress,
        timeZone = this.timeZone,
        addressFormat = this.addressFormat,
        showDirection = this.showDirection?.let {
            (it and 0x2) == 0x2
        },
        notifications = this.userNotifications,
        mapZonesOld = this.mapZonesOld,
        mapZones = this.mapZones,
        znsn = this.znsn,
        zlg = this.zlg,
        ringtoneId = this.ringtoneId,
        gprsDuration = this.gprsDuration,
        moveDuration = this.moveDuration
    )
}

/**
 * Reads only four of Property's fields, and stores videoChannelMaskUserOverride under the shorter
 * name videoChannelMaskUser.
 */
fun Property.toUnitPropertyData(): UnitPropertyData {
    return UnitPropertyData(
        imageRotation = this.imageRotation,
        videoChannelMask = this.videoChannelMask,
        videoChannelMaskUser = this.videoChannelMaskUserOverride,
        videoTimeline = this.videoTimeline
    )
}

/**
 * Map keys are ignored. Each sensor's own id, which must be non-null, becomes sensorId, and the
 * list follows the map's iteration order.
 */
fun Map<Long, Sensor>.toSensorData(unitId: Long): List<SensorData> {
    return this.toList().map { pair ->
        pair.second.toSensorData(unitId)
    }
}

/**
 * As with sensors, the keys are dropped and each field's own id is used; a null id in any field
 * throws and fails the whole unit conversion.
 */
fun Map<Int, ProfileField>.toProfileFieldsData(unitId: Long): List<ProfileFieldData> {
    return this.toList().map { pair ->
        pair.second.toProfileFieldData(unitId)
    }
}

fun ProfileField.toProfileFieldData(unitId: Long): ProfileFieldData {
    return ProfileFieldData(
        id = this.id!!,
        unitId = unitId,
        name = this.name,
        value = this.value
    )
}

/**
 * Only the named fields come from the remote sensor; the final SensorData argument is always
 * passed positionally as null.
 */
fun Sensor.toSensorData(unitId: Long): SensorData {
    return SensorData(
        unitId = unitId,
        sensorId = this.id!!,
        name = this.name,
        type = this.type,
        description = this.description,
        metrics = this.metrics,
        sensorFlags = this.sensorFlags,
        parameter = this.parameter,
        configuration = this.configuration,
        null
    )
}

fun List<Command>.toCommandData(): List<CommandData> {
    return this.map {
        it.toCommandData()
    }
}

/**
 * linkType is stored as connectionType; the other fields keep their names.
 */
fun Command.toCommandData(): CommandData {
    return CommandData(
        name = this.name,
        commandType = this.commandType,
        params = this.params,
        accessLevel = this.accessLevel,
        connectionType = this.linkType
    )
}

/**
 * Only unit and unit-group lists have converters, so a map holding any other ItemType key throws
 * and returns nothing. Units are converted without drivers or trailers, so those stay null. The
 * keys come from a map, so toMap never merges entries.
 */
fun Map<ItemType, List<Item>>.toDataItems(): Map<ItemType, List<*>> {
    return this.toList().map {
        it.first to when (it.first) {
            ItemType.AVL_UNIT -> it.second.toAppUnitDataList()
            ItemType.AVL_UNIT_GROUP -> it.second.toGroupDataList()
            else -> throw IllegalArgumentException("There is no parser for ${it.first}")
        }
    }.toMap()
}

fun Collection<NotificationTemplate>.toNotificationTemplatesDataList(): List<NotificationData> {
    return this.map { it.toData() }
}

/**
 * A null resourceId becomes 0 and itemsIds is copied into a new list. controlType and
 * controlParameters pass through unchanged, unlike the detailed variant below.
 */
fun NotificationTemplate.toData(): NotificationData {
    return NotificationData(
        id = this.id,
        name = this.name,
        text = this.text,
        resourceId = this.resourceId ?: 0,
        flags = this.flags,
        actions = this.actions,
        controlType = this.controlType,
        minDurationPreviousState = this.minDurationPreviousState,
        timeOfAlarm = this.timeOfAlarm,
        maxAlarmCount = this.maxAlarmCount,
        maxTimeBetween = this.maxTimeBetween,
        activationTime = this.activationTime,
        deactivationTime = this.deactivationTime,
        alarmCount = this.alarmCount,
        minDurationAlertState = this.minDurationAlertState,
        periodOfControl = this.periodOfControl,
        itemsIds = this.itemsIds.toList(),
        timezone = this.timezone,
        controlParameters = this.controlParameters,
        language = this.language
    )
}

fun Collection<NotificationTemplateDetailed>.toDataList(): List<NotificationData> {
    return this.map { it.toData() }
}

/**
 * Here controlType arrives as JSON and is split: its member t becomes the controlType string and
 * its member p becomes the controlParameters object.
 */
fun NotificationTemplateDetailed.toData(): NotificationData {
    val itemsIdsList = itemsIds.toList()
    // controlType must be a JSON object that holds t as a string; if it is not an object, or t is
    // absent, this line throws.
    val controlTypeString = controlType.asJsonObject["t"].asString
    // p must be present and must itself be a JSON object, or the conversion throws.
    val parametersJson = controlType.asJsonObject["p"].asJsonObject
    return NotificationData(
        id = this.id,
        name = this.name,
        text = this.text,
        resourceId = resourceId ?: 0,
        flags = this.flags,
        actions = this.actions,
        controlType = controlTypeString,
        minDurationPreviousState = this.minDurationPreviousState,
        timeOfAlarm = this.timeOfAlarm,
        maxAlarmCount = this.maxAlarmCount,
        maxTimeBetween = this.maxTimeBetween,
        activationTime = this.activationTime,
        deactivationTime = this.deactivationTime,
        alarmCount = this.alarmCount,
        minDurationAlertState = this.minDurationAlertState,
        periodOfControl = this.periodOfControl,
        itemsIds = itemsIdsList,
        timezone = this.timezone,
        controlParameters = parametersJson,
        language = this.language
    )
}

fun Collection<NotificationData>.toNotificationTemplatesList(): List<NotificationTemplate> {
    return this.map { it.toRemote() }
}

/**
 * Reverses NotificationTemplate.toData: the items list becomes an array, and resourceId, which the
 * constructor does not take, is assigned afterwards. Inside apply, this@toRemote is needed because
 * a plain resourceId would name the template's own property and assign it to itself. A template
 * that arrived without a resourceId comes back with 0.
 */
fun NotificationData.toRemote(): NotificationTemplate {
    val array = itemsIds.toTypedArray()
    return NotificationTemplate(
        id = this.id,
        name = this.name,
        text = this.text,
        activationTime = activationTime,
        deactivationTime = deactivationTime,
        maxAlarmCount = maxAlarmCount,
        maxTimeBetween = maxTimeBetween,
        timeOfAlarm = timeOfAlarm,
        minDurationAlertState = minDurationAlertState,
        minDurationPreviousState = minDurationPreviousState,
        periodOfControl = periodOfControl,
        flags = flags,
        timezone = timezone,
        language = language,
        itemsIds = array,
        actions = actions,
        controlType = controlType,
        alarmCount = alarmCount,
        controlParameters = controlParameters
    ).apply { resourceId = this@toRemote.resourceId }
}
