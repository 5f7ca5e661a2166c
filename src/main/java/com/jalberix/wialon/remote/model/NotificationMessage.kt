/*
 * Models one notification message as the server sends it: time is required, while position and
 * params may be absent.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A notification message of a resource (messages/load_last, messages/get_messages): time, position
 * and its params: notification name, text and unit id.
 */
class NotificationMessage(
    @SerializedName("t") val time: Long,
    @SerializedName("x") val x: Double?,
    @SerializedName("y") val y: Double?,
    @SerializedName("p") val params: Params?
) {
    /**
     * Any of these fields may be null; the mapper copies them through unchanged.
     */
    class Params(
        @SerializedName("name") val name: String?,
        @SerializedName("txt") val text: String?,
        @SerializedName("unit_id") val unitId: Long?
    )
}
