package com.jalberix.wialon.data.repository.gis

import com.google.gson.annotations.SerializedName

/**
 * A geofence with its shape as the server stores it: [type] 1 line, 2 polygon, 3 circle; [points]
 * the shape's points, [wParam] the line width; [rgba] its colour.
 */
class GeoFenceDetailsData(
    @SerializedName("rid") val resourceId: Long,
    @SerializedName("id") val geoFenceId: Long,
    @SerializedName("n") val name: String?,
    @SerializedName("c") val rgba: Int,
    @SerializedName("ct") val coordinateType: Int?,
    @SerializedName("min") val minVisibleZoom: Int,
    @SerializedName("max") val maxVisibleZoom: Int,
    @SerializedName("gr") val groupId: Long?
) {
    /**
     * Stays null when the response has no "d" key.
     */
    @SerializedName("d")
    var description: String? = null

    @SerializedName("p")
    var points: List<GeoFencePointData>? = null

    @SerializedName("t")
    var type: Int? = null

    @SerializedName("f")
    var flags: Int? = null

    @SerializedName("w")
    var wParam: Int? = null
}
