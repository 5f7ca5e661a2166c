/*
 * Holds one unit's identity, contact numbers, icon, counters, position, sensors and optional video
 * data as a single value object. Only id, name and the two Boolean flags are non-null, so readers
 * must handle null for the rest. The mutable fields with defaults can be filled in after
 * construction.
 */
package com.jalberix.wialon.domain.entities

import com.jalberix.wialon.domain.core.NamedItem

/**
 * Every parameter before drivers has no default and must be passed, even if null. The generated
 * equals, hashCode and copy cover all parameters, including the var ones, so reassigning one
 * changes the hash of an instance already stored in a hashed collection.
 */
data class AppUnit(
    val id: Long,
    val uid: String?,
    override val name: String,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val userMeasureSystem: Int?,
    val position: Position?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val sensor: List<Sensor>?,
    val profileFields: List<ProfileField>?,
    var drivers: List<Pair<String, String>>? = null,
    var trailer: List<Pair<String, String>>? = null,
    var parameters: List<Parameter>? = null,

    var customFields: Map<Long, Pair<String, String>>? = null,
    var adminFields: Map<Long, Pair<String, String>>? = null,
    val isIconRotate: Int? = null,
    var address: List<Address>? = null,
    var showDirection: Boolean = false,
    var hasCommands: Boolean = false,
    var hasReportTemplates: Boolean = false,

    val serverTime: ServerTime? = null,

    val connectionStatus: Int? = null,

    var lastUpdate: Long? = null,
    var videoSettings: List<Triple<Int, Int, String>>? = null,
    var videoChannelMask: Int? = null,
    var videoChannelMaskUser: Int? = null,
    var videoCommands: List<String>? = null,
    var videoTimeline: VideoTimelineDomain? = null
): NamedItem()
