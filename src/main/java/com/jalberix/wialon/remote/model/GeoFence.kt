/*
 * Models a geofence as the server serialises it, mapping the single-letter JSON keys to readable
 * names. Every field is optional, so partial entries still deserialise.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A geofence of a resource's "zl": id, name, description, type (1 line, 2 polygon, 3 circle), line
 * width, flags, colour, zoom range, icon and bounds ("b"). [resourceId] is set from the
 * resource it was read from.
 */
class GeoFence(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("n") val name: String? = null,
    @SerializedName("d") val description: String? = null,
    @SerializedName("t") val type: Int? = null,
    @SerializedName("w") val wParam: Int? = null,
    @SerializedName("f") val flags: Int? = null,
    @SerializedName("c") val color: Int? = null,
    @SerializedName("min") val minVisibleZoom: Int? = null,
    @SerializedName("max") val maxVisibleZoom: Int? = null,
    @SerializedName("path") val iconUrl: String? = null,
    @SerializedName("b") val bounds: Bounds? = null
) {
    /**
     * The bounding box and centre of the geofence.
     */
    class Bounds(
        @SerializedName("min_x") val minX: Double?,
        @SerializedName("min_y") val minY: Double?,
        @SerializedName("max_x") val maxX: Double?,
        @SerializedName("max_y") val maxY: Double?,
        @SerializedName("cen_x") val centerX: Double?,
        @SerializedName("cen_y") val centerY: Double?
    )

    /**
     * This field is not part of the JSON, so the reader must set it after parsing; otherwise it
     * stays 0.
     */
    var resourceId: Long = 0

    /**
     * createEmpty widens the Int id to Long, sets resourceId and leaves every other field at its
     * default null; for example, createEmpty(5, 12) gives id 5L on resource 12.
     */
    companion object {
        /**
         * A geofence the server reported as removed: only its ids are set.
         */
        fun createEmpty(id: Int, resourceId: Long) = GeoFence(id.toLong()).also { it.resourceId = resourceId }
    }
}
