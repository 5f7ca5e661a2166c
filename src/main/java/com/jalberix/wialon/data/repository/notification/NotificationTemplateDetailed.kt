/*
 * Gson target for a template's full server record, with short JSON keys mapped to readable
 * properties. Unlike NotificationData, the trigger stays a raw JsonElement and item ids come as an
 * array. The schedule fields are optional raw JSON. NotificationRemote returns it from detail
 * reads and takes it for store-flag updates.
 */
package com.jalberix.wialon.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A notification template as the server returns it with all its settings; read by Gson.
 */
class NotificationTemplateDetailed(
    @SerializedName("id") val id: Long,
    @SerializedName("n") val name: String?,
    @SerializedName("txt") val text: String?,
    @SerializedName("fl") val flags: Int,
    @SerializedName("act") var actions: JsonArray,
    @SerializedName("trg") val controlType: JsonElement,
    @SerializedName("mpst") val minDurationPreviousState: Long,
    @SerializedName("cdt") val timeOfAlarm: Long,
    @SerializedName("ma") val maxAlarmCount: Int,
    @SerializedName("mmtd") val maxTimeBetween: Long,
    @SerializedName("ta") val activationTime: Long,
    @SerializedName("td") val deactivationTime: Long,
    @SerializedName("ac") val alarmCount: Int,
    @SerializedName("mast") val minDurationAlertState: Long,
    @SerializedName("cp") val periodOfControl: Long,
    @SerializedName("un") val itemsIds: Array<Long>,
    @SerializedName("tz") val timezone: Int,
    @SerializedName("la") val language: String?,
    @SerializedName("sch") val timeLimitation: JsonElement?,
    @SerializedName("ctrl_sch") val maxAlarmCountInterval: JsonElement?
) {
    /**
     * Has no short key like the other fields; it stays null until assigned after reading.
     */
    var resourceId: Long? = null
}
