/*
 * Models a geofence group as deserialised from the server, linking a name to the ids of its
 * geofences.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A geofence group of a resource's "zg": id, name, description and the ids of its geofences
 * ("zns"). [resourceId] is set from the resource it was read from.
 */
class GeoFencesGroup(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("n") val name: String? = null,
    @SerializedName("d") val description: String? = null,
    @SerializedName("zns") val geoFencesIds: List<Long>? = null
) {
    /**
     * This field is outside the JSON and stays 0 until the reader sets it.
     */
    var resourceId: Long = 0

    /**
     * createEmpty keeps only id and resourceId, so geoFencesIds stays null.
     */
    companion object {
        /**
         * A group the server reported as removed: only its ids are set.
         */
        fun createEmpty(id: Int, resourceId: Long) = GeoFencesGroup(id.toLong()).also { it.resourceId = resourceId }
    }
}
