package com.jalberix.wialon.remote.api.geofence

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup

/**
 * Reads a resource/update_zone reply, [id, zone], tagging the zone with [resourceId]; a null zone
 * (a deleted one) gives a geofence with only its ids.
 */
internal fun parseZone(je: JsonElement?, resourceId: Long): RemoteResponse<GeoFence> {
    parseError(je)?.let { return RemoteResponse(it) }
    val reply = je!!.asJsonArray
    val zone = reply[1]
    return RemoteResponse(
        if (zone.isJsonObject) Gson().fromJson(zone, GeoFence::class.java).also { it.resourceId = resourceId }
        else GeoFence.createEmpty(reply[0].asInt, resourceId)
    )
}

/**
 * Reads a resource/update_zones_group reply, [id, group], like [parseZone].
 */
internal fun parseZonesGroup(je: JsonElement?, resourceId: Long): RemoteResponse<GeoFencesGroup> {
    parseError(je)?.let { return RemoteResponse(it) }
    val reply = je!!.asJsonArray
    val group = reply[1]
    return RemoteResponse(
        if (group.isJsonObject) Gson().fromJson(group, GeoFencesGroup::class.java).also { it.resourceId = resourceId }
        else GeoFencesGroup.createEmpty(reply[0].asInt, resourceId)
    )
}
