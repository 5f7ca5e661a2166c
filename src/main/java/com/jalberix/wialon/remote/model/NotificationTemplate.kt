/*
 * Models a resource notification in the server's short-key JSON. Actions and trigger params are
 * kept as raw JSON because their shape depends on the action or trigger type. Every constructor
 * parameter has a default, so Kotlin also provides a no-argument constructor.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A notification of a resource ("unf"). The trigger is given flat: its type "trg_t" and its
 * params "trg_p". [resourceId] is set from the resource it was read from.
 */
class NotificationTemplate(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("n") val name: String? = null,
    @SerializedName("txt") val text: String? = null,
    @SerializedName("ta") val activationTime: Long = 0,
    @SerializedName("td") val deactivationTime: Long = 0,
    @SerializedName("ma") val maxAlarmCount: Int = 0,
    @SerializedName("mmtd") val maxTimeBetween: Long = 0,
    @SerializedName("cdt") val timeOfAlarm: Long = 0,
    @SerializedName("mast") val minDurationAlertState: Long = 0,
    @SerializedName("mpst") val minDurationPreviousState: Long = 0,
    @SerializedName("cp") val periodOfControl: Long = 0,
    @SerializedName("fl") val flags: Int = 0,
    @SerializedName("tz") val timezone: Int = 0,
    @SerializedName("la") val language: String? = null,
    @SerializedName("un") val itemsIds: Array<Long> = emptyArray(),
    @SerializedName("act") val actions: JsonArray = JsonArray(),
    @SerializedName("trg_t") val controlType: String? = null,
    @SerializedName("ac") val alarmCount: Int = 0,
    @SerializedName("trg_p") val controlParameters: JsonObject = JsonObject()
) {
    /**
     * Not read from JSON; it stays null until the reader assigns the owning resource, unlike the 0
     * default used by geofences.
     */
    var resourceId: Long? = null

    /**
     * createEmpty keeps only the id, widened from Int; for example, createEmpty(7) has id 7L and
     * every other field at its default.
     */
    companion object {
        /**
         * A notification the server reported as removed: only its id is set.
         */
        fun createEmpty(id: Int) = NotificationTemplate(id.toLong())
    }
}
