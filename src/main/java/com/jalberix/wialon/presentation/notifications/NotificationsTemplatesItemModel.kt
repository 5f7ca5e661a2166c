/*
 * Holds one notification template for the list and carries it between components as a Parcelable.
 * getHint reads controlParameters as a JSON object and builds a one-line summary for SOS, speed,
 * parameter and geofence templates, matching geofence ids to names in the passed entities.
 * addNotificationAction and removeNotificationAction edit actions, which is kept as JSON array
 * text, and write it back. writeToParcel and CREATOR must read and write the fields in the same
 * order.
 */
package com.jalberix.wialon.presentation.notifications

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.notification.NotificationAction
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.model.ItemModel

/**
 * actions holds the text of a JSON array and controlParameters holds the text of a JSON object,
 * which getHint reads.
 */
class NotificationsTemplatesItemModel(
    val id: Long = 0,
    var name: String,
    val text: String,
    var flags: Int = 0,
    var items:List<ItemModel>,
    var actions: String = "",
    var controlType: NotificationType?,
    var controlParameters: String,
    var userMeasureSystem: Int = 0
) : Parcelable {

    /**
     * The result is an empty string when the type is not handled, when a required key is missing,
     * or when geofence parsing fails.
     */
    fun getHint(context: Context, geoFenceDomainEntities: List<GeoFenceDomainEntity>): String {
        val jsonParams = parseParameters(controlParameters)
        var hint = ""
        when (controlType) {
            NotificationType.SOS -> {
                hint = context.getString(R.string.warning)
            }
            NotificationType.SPEED_GIS -> {
                // speeding_tolerance is shown as given, followed by its units; if it is blank or
                // absent, the default speed string is used.
                if (jsonParams.has("speeding_tolerance"))
                {
                    val speed = jsonParams["speeding_tolerance"].asString
                    hint = if (speed.isNotBlank())
                    {
                        speed + " " + getSpeedUnits(context)
                    } else context.getString(R.string.default_speed)
                }
                else hint = context.getString(R.string.default_speed)
            }
            NotificationType.SPEED -> {
                // Both bounds must be present, or the hint stays empty. Each bound is parsed as a
                // double and truncated, so "60.5" shows as 60. A value that is not a number throws
                // NumberFormatException to the caller, because this branch has no catch.
                if (jsonParams.has("min_speed") && jsonParams.has("max_speed"))
                {
                    val minSpeed =
                        convertSpeedToShowIfNeeded(jsonParams["min_speed"].asString.toDouble().toInt())
                    val minSpeedUnits = getSpeedUnits(context)
                    val maxSpeed =
                        convertSpeedToShowIfNeeded(jsonParams["max_speed"].asString.toDouble().toInt())
                    val maxSpeedUnits = getSpeedUnits(context)
                    hint = "$minSpeed $minSpeedUnits - $maxSpeed $maxSpeedUnits"
                }
            }
            NotificationType.PARAMETER_IN_MESSAGE -> {
                // All five keys are required, but kind is not shown. The result reads like "rpm •
                // 10 - 20 • in range"; type "0" selects in range and any other value selects out
                // of range.
                if (jsonParams.has("kind") && jsonParams.has("lower_bound") && jsonParams.has("upper_bound") && jsonParams.has("param") && jsonParams.has("type"))
                {
                    val paramName = jsonParams["param"].asString
                    val lowerBound = jsonParams["lower_bound"].asString
                    val upperBound = jsonParams["upper_bound"].asString
                    hint = "$paramName " + context.getString(R.string.filled_bullet) +
                            "  $lowerBound - $upperBound " + context.getString(R.string.filled_bullet) +
                            " " + context.getString(if (jsonParams["type"].asString == "0") R.string.in_range else R.string.out_of_range)
                }
            }
            NotificationType.GEOFENCES -> {
                // {"geozone_ids":"25003328_71334:0","type":"0"}
                if (jsonParams.has("geozone_ids") && jsonParams.has("type")) {
                    // Any exception during parsing or lookup is swallowed, and the hint stays
                    // empty.
                    try {
                        val geofenceIds = jsonParams["geozone_ids"].asString
                        // Each comma-separated entry contributes a name only if an entity matches
                        // it on both resourceId and id; entries with no match are dropped.
                        val idsList = geofenceIds.split(",")
                        val filteredIdsList = mutableListOf<String>()
                        idsList.forEach { geozoneId ->
                            geoFenceDomainEntities.firstOrNull {
                                // For "12_34:0" this gives resourceId 12 and geofenceId 34. A part
                                // that is not a number throws, and the catch below handles it.
                                val resourceId = geozoneId.split("_").getOrNull(0)?.toLong()
                                val geofenceId = geozoneId.split("_").getOrNull(1)?.split(":")?.getOrNull(0)?.toLong()
                                it.resourceId == resourceId && it.id == geofenceId
                            }?.name?.let { filteredIdsList.add(it) }
                        }
                        // comparator to sort original list (and save old) and return new
                        val comparator = Comparator<String> { first, second ->
                            NaturalOrderComparator().compare(first, second)
                        }
                        // Natural ordering puts "Zone 2" before "Zone 10", which plain string
                        // ordering would not.
                        val newIdsList = filteredIdsList.sortedWith(comparator)
                        var res = ""
                        newIdsList.forEachIndexed { index, value ->
                            res += value
                            // A separator goes after every name except the last, giving "A, B";
                            // filteredIdsList is the same size as newIdsList.
                            if (index < filteredIdsList.size -1) res += ", "
                        }
                        hint = "$res " + context.getString(R.string.filled_bullet) + "  " +
                                (if (jsonParams["type"].asString == "0") context.getString(R.string.tab_in_geofence)
                                else context.getString(R.string.tab_out_geofence))
                    } catch (e: Exception) {}
                }
            }
            else -> {
            }
        }
        return hint
    }

    /**
     * The presence check is a substring test on the raw text, so a value that appears inside a
     * longer entry counts as present. Otherwise the text is parsed as an array, the value is
     * appended, and the array is written back. A parse failure is logged and leaves actions
     * unchanged.
     */
    fun addNotificationAction(notificationAction: NotificationAction) {
        try {
            if (!actions.contains(notificationAction.value)) {
                val actionsArray = JsonParser.parseString(actions).asJsonArray
                actionsArray.add(notificationAction.value)
                actions = actionsArray.toString()
                Log.d(LOG_TAG, actions)
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Could not parse notification actions: $actions", e)
        }
    }

    fun removeNotificationAction(notificationAction: NotificationAction) {
        try {
            // Removal matches a JSON string primitive equal to the value and takes out only the
            // first match.
            if (actions.contains(notificationAction.value)) {
                val actionsArray = JsonParser.parseString(actions).asJsonArray
                actionsArray.remove(JsonPrimitive(notificationAction.value))
                actions = actionsArray.toString()
                Log.d(LOG_TAG, actions)
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Could not parse notification actions: $actions", e)
        }
    }

    /**
     * Input that cannot be parsed, or is not an object, gives an empty JsonObject, so every has()
     * check in getHint fails.
     */
    private fun parseParameters(params: String): JsonObject {
        return try {
            JsonParser().parse(params).asJsonObject
        } catch (exc: Exception) {
            JsonObject()
        }
    }

    private fun getSpeedUnits(context: Context): String {
        // Measure systems 0 and 3 show km/h; every other value shows mph.
        return if (userMeasureSystem == 0 || userMeasureSystem == 3) context.getString(R.string.km_h)
        else context.getString(R.string.mph)//miles per hour
    }

    /**
     * The value is returned unchanged; no unit conversion is applied.
     */
    private fun convertSpeedToShowIfNeeded(speed: Int): String {
        return speed.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel: items are written as a count and then each item,
     * and controlType as a 0/1 presence flag followed by its enum name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(text)
        dest.writeInt(this.flags)
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeString(actions)
        if (controlType == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeString(controlType?.name)
        }
        dest.writeString(controlParameters)
        dest.writeInt(userMeasureSystem)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationsTemplatesItemModel> {
            // valueOf throws if the stored name is not a NotificationType constant, and each !!
            // fails if a string was read back as null.
            override fun createFromParcel(parcel: Parcel): NotificationsTemplatesItemModel {
                val id = parcel.readLong()
                val name = parcel.readString()
                val text = parcel.readString()
                val flags = parcel.readInt()
                val list = mutableListOf<ItemModel>()
                val size = parcel.readInt()
                repeat(size) {
                    list.add(ItemModel.CREATOR.createFromParcel(parcel))
                }
                val actions = parcel.readString()
                val controlType = if (parcel.readInt() == 0) null
                else NotificationType.valueOf(parcel.readString()!!)
                val controlParameters = parcel.readString()
                val userMeasureSystem = parcel.readInt()
                return NotificationsTemplatesItemModel(
                    id = id,
                    name = name!!,
                    text = text!!,
                    flags = flags,
                    items = list,
                    actions = actions!!,
                    controlType = controlType,
                    controlParameters = controlParameters!!,
                    userMeasureSystem = userMeasureSystem
                )
            }

            override fun newArray(size: Int): Array<NotificationsTemplatesItemModel?> {
                return arrayOfNulls(size)
            }
        }

        private const val LOG_TAG = "NotificationTemplate"
    }
}
