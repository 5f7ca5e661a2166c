/*
 * Carries out geofence and geofence-group work for the data layer against the resource API.
 * Create, copy and update share one request builder for zones (updateZone) and one for groups
 * (updateZonesGroup); the three operations differ only in the id and callMode they send. Deletes
 * share deleteParams. Work that needs many requests goes into one BatchBuilder sent through
 * BatchApi: adding a geofence to several groups, redrawing the zones layer, and looking up zones
 * for many points. Every reply passes through checkError with the session id.
 */
package com.jalberix.wialon.remote.geofence

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ZoneData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchBuilder
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.geofence.GeoFenceApiImpl
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.dataflags.DataFlag
import com.jalberix.wialon.remote.api.item.dataflags.ResourcesFlag
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.api.reports.ReportsApiImpl

/**
 * Geofences and their groups: resource/update_zone and resource/update_zones_group with a
 * "callMode" of "create", "update" or "delete", resource/get_zone_data, the resource's data flags
 * for the lists, render layers for the map and resource/get_zones_by_point.
 */
class GeoFenceService(
    private val geoFenceApi: GeoFenceApi,
    @Suppress("unused") private val reportsApi: ReportsApiImpl,
    @Suppress("unused") private val itemApi: ItemApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BaseService(), GeoFenceRemote {

    /**
     * A new zone is sent with id 0 and callMode create; the returned data takes its id from the
     * reply.
     */
    override fun createGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData =
        updateZone(geoFenceDetails, 0, CALL_MODE_CREATE, sid)

    /**
     * A copy is a create with the same details, so the source zone's own id is never sent.
     */
    override fun copyGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData =
        updateZone(geoFenceDetails, 0, CALL_MODE_CREATE, sid)

    /**
     * An update reuses the zone's own geoFenceId with callMode update.
     */
    override fun updateGeoFence(geoFenceDetails: GeoFenceDetailsData, sid: String): GeoFenceData =
        updateZone(geoFenceDetails, geoFenceDetails.geoFenceId, CALL_MODE_UPDATE, sid)

    /**
     * {"itemId", "id", "callMode", "n", "d", "t", "w", "f", "c", "min", "max", "p": [{"x", "y",
     * "r"}]}; the reply is [id, zone].
     */
    private fun updateZone(details: GeoFenceDetailsData, id: Long, callMode: String, sid: String): GeoFenceData {
        val params = JsonObject().apply {
            addProperty("itemId", details.resourceId)
            addProperty("id", id)
            addProperty("callMode", callMode)
            addProperty("n", details.name)
            // A null description is sent as an empty string and null flags as 0, so both fields
            // are always present.
            addProperty("d", details.description ?: "")
            addProperty("t", details.type)
            addProperty("w", details.wParam)
            addProperty("f", details.flags ?: 0)
            addProperty("c", details.rgba)
            addProperty("min", details.minVisibleZoom)
            addProperty("max", details.maxVisibleZoom)
            // A null point list still sends "p" as an empty array. Each point carries its radius
            // as "r".
            add("p", JsonArray().apply {
                details.points?.forEach { point ->
                    add(JsonObject().apply {
                        addProperty("x", point.x)
                        addProperty("y", point.y)
                        addProperty("r", point.radius)
                    })
                }
            })
        }
        // The resource id travels both as itemId in the params and as an argument of the API call.
        // The checked reply is mapped with toData.
        return checkError(geoFenceApi.updateZone(urlHelper.getApiUrl(), details.resourceId, params.toString(), sid)).toData()
    }

    override fun deleteGeoFence(resourceId: Long, geoFenceId: Long, sid: String) {
        checkError(geoFenceApi.deleteZone(urlHelper.getApiUrl(), deleteParams(resourceId, geoFenceId), sid))
    }

    override fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long, sid: String): GeoFenceDetailsData {
        val params = JsonObject().apply {
            addProperty("itemId", resourceId)
            // The zone is requested by its id in a one-element "col" array.
            add("col", JsonArray().apply { add(geoFenceId) })
            addProperty("flags", -1)
        }
        // Only the first zone of the reply is used; an empty list makes first() throw
        // NoSuchElementException.
        return checkError(geoFenceApi.getGeoFenceDetails(urlHelper.getApiUrl(), params.toString(), sid)).first()
    }

    override fun createGeoFencesGroup(geoFencesGroup: GeoFencesGroupData, sid: String): GeoFencesGroupData =
        updateZonesGroup(geoFencesGroup, 0, CALL_MODE_CREATE, sid)

    override fun updateGeoFencesGroup(geoFencesGroup: GeoFencesGroupData, sid: String): GeoFencesGroupData =
        updateZonesGroup(geoFencesGroup, geoFencesGroup.geoFencesGroupId, CALL_MODE_UPDATE, sid)

    /**
     * Shared by the single-group methods and by the batch in updateGroupsForGeofence, so both send
     * the same fields. A null id list sends "zns" as an empty array.
     */
    private fun groupParams(group: GeoFencesGroupData, id: Long, callMode: String) = JsonObject().apply {
        addProperty("itemId", group.resourceId)
        addProperty("id", id)
        addProperty("callMode", callMode)
        addProperty("n", group.name)
        addProperty("d", group.description ?: "")
        add("zns", JsonArray().apply { group.geoFencesIds?.forEach { add(it) } })
    }

    /**
     * {"itemId", "id", "callMode", "n", "d", "zns": [zone ids]}; the reply is [id, group].
     */
    private fun updateZonesGroup(group: GeoFencesGroupData, id: Long, callMode: String, sid: String): GeoFencesGroupData =
        checkError(
            geoFenceApi.updateZonesGroup(urlHelper.getApiUrl(), group.resourceId, groupParams(group, id, callMode).toString(), sid)
        ).toData()

    override fun deleteGeoFencesGroup(resourceId: Long, geoFencesGroupId: Long, sid: String) {
        checkError(geoFenceApi.deleteZonesGroup(urlHelper.getApiUrl(), deleteParams(resourceId, geoFencesGroupId), sid))
    }

    /**
     * Zones and groups are deleted with the same three fields; only the API method differs.
     */
    private fun deleteParams(resourceId: Long, id: Long) = JsonObject().apply {
        addProperty("itemId", resourceId)
        addProperty("id", id)
        addProperty("callMode", CALL_MODE_DELETE)
    }.toString()

    /**
     * One resource/update_zones_group update per group, in one batch, each listing [geoFenceId].
     */
    override fun updateGroupsForGeofence(geoFencesGroups: List<GeoFencesGroupData>, geoFenceId: Long, sid: String) {
        val builder = BatchBuilder()
        geoFencesGroups.forEach { group ->
            val ids = (group.geoFencesIds ?: emptyList()).let { if (geoFenceId in it) it else it + geoFenceId }
            builder.add(
                "resource/update_zones_group",
                groupParams(group.copy(geoFencesIds = ids), group.geoFencesGroupId, CALL_MODE_UPDATE),
                ErrorParser(Gson())
            )
        }
        // An empty group list still sends an empty batch. After the batch as a whole, each group's
        // reply is checked in order.
        checkError(batchApi.batch(urlHelper.getApiUrl(), builder, sid)).allResponse?.forEach { checkError(it) }
    }

    /**
     * Adds the geofences and groups of the resource to the session (core/update_data_flags) and
     * returns them.
     */
    override fun subscribeToGeoFences(resourceId: Long, sid: String): Pair<List<GeoFenceData>, List<GeoFencesGroupData>> {
        val spec = JsonObject().apply {
            addProperty("type", "col")
            add("data", JsonArray().apply { add(resourceId) })
            // The base, geofence and group flags are combined with a bitwise or into one mask for
            // this single spec.
            addProperty("flags", DataFlag.BASE.value or ResourcesFlag.GEOFENCES.value or ResourcesFlag.GEOFENCES_GROUPS.value)
            addProperty("mode", 1)
        }
        // The request becomes {"spec": [spec]}, one entry for the one resource.
        val params = JsonObject().apply { add("spec", JsonArray().apply { add(spec) }) }
        val resources = checkError(
            geoFenceApi.subscribeToGeoFences(urlHelper.getApiUrl(), resourceId, params.toString(), sid)
        )
        // The geofences and groups of all returned resources are flattened into two lists, and
        // null lists count as empty.
        return resources.flatMap { it.geoFences ?: emptyList<GeoFenceData>() } to
                resources.flatMap { it.geoFencesGroups ?: emptyList<GeoFencesGroupData>() }
    }

    /**
     * Removes the zones layer and draws it again for [mapZones] (resource id to zone ids), in one
     * batch.
     */
    override fun updateGeoFencesLayers(resourceId: Long, mapZones: HashMap<Long, List<Long>?>, zonesFlag: Int, sid: String) {
        val gson = Gson()
        val builder = BatchBuilder()
        // The removal is added first, so in the same batch it comes before the layer requests that
        // createGeoFencesLayer adds.
        builder.add(
            "render/remove_layer",
            JsonObject().apply { addProperty("layerName", GeoFenceApiImpl.LAYER_NAME) },
            ErrorParser(gson)
        )
        geoFenceApi.createGeoFencesLayer(builder, mapZones, zonesFlag, gson)
        // Only the batch as a whole is checked here; the per-request replies are not inspected.
        checkError(batchApi.batch(urlHelper.getApiUrl(), builder, sid))
    }

    /**
     * One resource/get_zones_by_point per point, {"spec": {"zoneId": responseEntity, "lat", "lon"}},
     * in one batch; each reply lists the zones holding the point, {resource id: [zone ids]}.
     */
    override fun getGeoFencesByPoints(sid: String, responseEntity: JsonObject, latLangArray: List<PositionData>): List<ZoneData> {
        // With no points no request is sent at all, unlike the other batch methods here.
        if (latLangArray.isEmpty()) return emptyList()
        val builder = BatchBuilder()
        latLangArray.forEach { position ->
            builder.add("resource/get_zones_by_point", JsonObject().apply {
                add("spec", JsonObject().apply {
                    // Every point's spec gets the same responseEntity object.
                    add("zoneId", responseEntity)
                    addProperty("lat", position.latitude)
                    addProperty("lon", position.longitude)
                })
            }, ZonesByPointParser())
        }
        val replies = checkError(batchApi.batch(urlHelper.getApiUrl(), builder, sid)).allResponse ?: emptyList()
        // Replies are matched to points by position. A missing or failed reply gives its point an
        // empty zone list, so the result always holds one ZoneData per point.
        return latLangArray.mapIndexed { index, position ->
            @Suppress("UNCHECKED_CAST")
            val zones = replies.getOrNull(index)?.takeIf { it.isSuccessful }?.result as? List<GeoFenceDetailsData>
            ZoneData(position.latitude, position.longitude, zones ?: emptyList())
        }
    }

    private class ZonesByPointParser : ResponseParser<List<GeoFenceDetailsData>>() {
        override fun parse(je: JsonElement?): RemoteResponse<List<GeoFenceDetailsData>> {
            parseError(je)?.let { return RemoteResponse(it) }
            // Each key is a resource id and its array holds the zone ids that contain the point.
            // {"5": [1, 2]} gives two entries for resource 5, with zones 1 and 2, and the other
            // fields left at null or 0.
            val zones = je?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.flatMap { (resourceId, ids) ->
                ids.asJsonArray.map { id ->
                    GeoFenceDetailsData(
                        resourceId = resourceId.toLong(),
                        geoFenceId = id.asLong,
                        name = null,
                        rgba = 0,
                        coordinateType = null,
                        minVisibleZoom = 0,
                        maxVisibleZoom = 0,
                        groupId = null
                    )
                }
            }
            // A null or non-object reply gives an empty list.
            return RemoteResponse(zones ?: emptyList())
        }
    }

    /**
     * These are the callMode values put into the update and delete requests for zones and groups.
     */
    companion object {
        private const val CALL_MODE_CREATE = "create"
        private const val CALL_MODE_UPDATE = "update"
        private const val CALL_MODE_DELETE = "delete"
    }
}
