/*
 * Builds one UserData from a user's update object, which result then returns. parse stores the id,
 * reads the JSON object as a map from keys to elements, and sends the mobile-app, notification and
 * property sections to their parsers. Each append step creates the UserData on first use or else
 * merges into the existing one. The user field is never reset, so repeated parse calls on one
 * instance keep adding to the same UserData.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UserPropertyData
import com.jalberix.wialon.remote.parser.parseMobileApp
import com.jalberix.wialon.remote.parser.parseMessagesProperty
import com.jalberix.wialon.remote.parser.parseProperty

import java.lang.reflect.Type

internal class UserUpdate(private val gson: Gson) {

    /**
     * Set by parse before any append runs, so a UserData created during that call gets this id.
     */
    private var userId: Long = 0
    private var user: UserData? = null

    fun parse(userId: Long, jo: JsonObject) {
        this.userId = userId
        // The TypeToken keeps the generic Map type at runtime so Gson can deserialize the object
        // into Map<String, JsonElement>.
        val type: Type = object : TypeToken<Map<String, JsonElement>>() {}.type
        val json = gson.fromJson<Map<String, JsonElement>>(jo, type)
        for (item in json) {
            // Other keys are ignored. A handled key whose value has the wrong JSON shape makes
            // asJsonArray or asJsonObject throw.
            when (item.key) {
                "mappsu" -> appendMobileApp(parseMobileApps(item.value.asJsonArray))
                "usnfu" -> appendMessages(parseMessageProperty(item.value.asJsonArray))
                "prpu" -> appendUserProperty(parseUserProperty(item.value.asJsonObject.toString()))
            }
        }
    }

    /**
     * Stays null until a parse meets at least one handled key.
     */
    val result get() = user

    private fun parseMobileApps(ja: JsonArray): MobileAppData {
        // Throws if parseMobileApp returns null.
        return parseMobileApp(ja)!!.toData()
    }

    private fun appendMobileApp(mobileApp: MobileAppData) {
        user.let {
            if (it == null) {
                user = UserData(
                    id = userId,
                    field = ItemData.Field.MOBILE_APP,
                    value = listOf(mobileApp)
                )
            } else {
                // Replaces any stored mobile-app list with a one-element list instead of adding to
                // it.
                it.put(ItemData.Field.MOBILE_APP, listOf(mobileApp))
            }
        }
    }

    private fun append(field: ItemData.Field, value: Any) {
        user.let {
            if (it == null) {
                user = UserData(
                    id = userId,
                    field = field,
                    value = value
                )
            } else {
                it.put(field, value)
            }
        }
    }

    /**
     * When no property is stored yet, the whole notification property becomes the stored property.
     */
    private fun appendMessages(property: UserPropertyData) {
        user.let {
            if (it == null) {
                user = UserData(
                    id = userId,
                    field = ItemData.Field.PROPERTY,
                    value = property
                )
            } else if (it.getNotNullFields()[ItemData.Field.PROPERTY] == null) {
                it.put(ItemData.Field.PROPERTY, property)
            } else {
                // Appends the new notifications to the existing ones; if the stored property's
                // notification list is null, the new messages are dropped.
                (it.property?.notifications as? MutableList<UserNotificationModel>)?.addAll(property.notifications as MutableList<UserNotificationModel>)
            }
        }
    }

    private fun appendUserProperty(property: UserPropertyData) {
        user.let {
            if (it == null) {
                user = UserData(
                    id = userId,
                    field = ItemData.Field.PROPERTY,
                    value = property
                )
            } else {
                (it.getNotNullFields()[ItemData.Field.PROPERTY] as? UserPropertyData).let { old ->
                    if (old == null) {
                        user?.put(ItemData.Field.PROPERTY, property)
                    } else {
                        // Fields set in the new property overwrite the old ones, while fields that
                        // are null in the new one keep their old values.
                        val updated = mergeUserProperty(old, property)
                        user?.put(ItemData.Field.PROPERTY, updated)
                    }
                }
            }
        }
    }

    /**
     * Mutates oldProperty and returns it after copying every not-null field of newProperty into
     * it.
     */
    private fun mergeUserProperty(oldProperty: UserPropertyData, newProperty: UserPropertyData): UserPropertyData {
        newProperty.getNotNullFields().forEach { (k, v) ->
            oldProperty.put(k, v)
        }
        return oldProperty
    }

    private fun parseUserProperty(json: String): UserPropertyData {
        // The object arrives as a string and is parsed back into a JsonObject before parseProperty
        // gets it.
        val o = JsonParser().parse(json).asJsonObject
        return parseProperty(gson, o).toUserPropertyData()
    }

    private fun parseMessageProperty(jsonArray: JsonArray): UserPropertyData {
        return parseMessagesProperty(jsonArray).toUserPropertyData()
    }
}
