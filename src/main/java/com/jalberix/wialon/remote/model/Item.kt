/*
 * Groups the attributes of one item, from identity and counters to sensors, custom fields,
 * position and last message, in one mutable object. Every property is a nullable var that starts
 * at null, so callers must handle any field being absent.
 */
package com.jalberix.wialon.remote.model

import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command

/**
 * A plain class, not a data class: two Items are equal only if they are the same instance, and
 * there is no field-wise copy or toString.
 */
class Item {
    var id: Long? = null
    var name: String? = null
    var iconUrl: String? = null
    var cls: Int? = null
    var uid: String? = null

    var resourceId: Long? = null
    var hardware: Long? = null
    var mileageCounter: Long? = null
    var engineHoursCounter: Long? = null
    var gprsCounter: Long? = null
    var changeIconCounter: Int? = null
    var commands: List<Command>? = null
    var firstPhoneNumber: String? = null
    var secondPhoneNumber: String? = null


    var property: Property? = null
    var sensors: Map<Long, Sensor>? = null
    var adminFields: Map<Long, Pair<String, String>>? = null
    var profileFields: Map<Int, ProfileField>? = null
    var customFields: Map<Long, Pair<String, String>>? = null
    var parameters: List<ParameterData>? = null
    var position: Position? = null
    var userAccessLevel: Long? = null
    var videoParams: VideoParams? = null
    var unitIds: List<Long>? = null
    var measureSystem: Int? = null
    var lastMessage : MessageModel? = null
    var netConn : Int? = null

    var mobileAppsModels: Map<Long, MobileAppModel>? = null
}
