/*
 * Turns an events response into UserNotificationModel entries and returns a RemoteResponse
 * carrying either the parsed error or the list. Each event object with both "d" and "i"
 * contributes one notification for each "usnf" entry that has a "d" field. That "d" text is itself
 * parsed as JSON to pull out its "body", falling back to the raw text. Malformed shapes, such as a
 * non-object event or "usnf", throw rather than being skipped.
 */
package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.api.parseError

/* Parse event: {"tp":"events","d":{"led":{"3":{"d":"Attached to the unit Mikrotik","h":"2016-10-18 12:15"},
                                          "2":{"d":"Attached to the unit Mikrotik","h":"2016-10-18 12:15"},
                                          "1":{"d":"Input state = OFF","h":"2016-10-18 12:14"}},
                                          "nel":59, "reb":0, "usnf":{"3":{"f":1073741829,"id":3,"td":201610181,"md":201610181,"d":"{\"body\":\"Alert: unit1 LLS\"}","ut":0,"c":"","h":"2016-10-18 12:16"},"2":{"f":1,"id":2,"td":201610181,"md":201610181,"d":"{\"body\":\"Dallas\"}","ut":0,"c":"","h":"2016-10-18 12:15"},"1":{"f":1073741829,"id":1,"td":201610181,"md":201610181,"d":"{\"body\":\"Low Level Sensor 1-30\"}","ut":0,"c":"","h":"2016-10-18 12:14"}},"enfs":8},"i":1} */

class UserMessagesParser(gson: Gson) :
    ResponseParser<List<UserNotificationModel>>(gson) {

    override fun parse(je: JsonElement?): RemoteResponse<List<UserNotificationModel>> {
        // Errors are checked before the array is read, so an error response never reaches the loop
        // below.
        val e = je.parseError()
        if (e != null) {
            return RemoteResponse(e)
        }

        val messages = ArrayList<UserNotificationModel>()
        // A null element yields an empty list rather than a failure.
        je?.asJsonArray?.forEach { event ->
            event.asJsonObject.let { jo ->
                if (jo.has("d") && jo.has("i")) {
                    jo.get("d").asJsonObject.let { joD ->
                        if (joD.has("usnf")) {
                            // Entry keys are ignored; the notification id comes from each entry's
                            // own "id" field.
                            joD.get("usnf").asJsonObject.entrySet().forEach { me ->
                                if (me.value.asJsonObject.has("d")) {
                                    var contents = me.value.asJsonObject.get("d").asString
                                    // "h" and "id" are required once "d" is present; a missing
                                    // one throws and drops the whole response. A missing "t" gives 0.
                                    val time = me.value.asJsonObject.get("h").asString
                                    val timestamp = me.value.asJsonObject.get("t")?.asLong ?: 0L
                                    val eventId = me.value.asJsonObject.get("id").asInt
                                    try {
                                        val jp = JsonParser()
                                        // For the sample "{\"body\":\"Dallas\"}" the contents
                                        // become "Dallas". A JSON object lacking "body" becomes a
                                        // single space. Text that does not parse to an object
                                        // throws here and keeps its raw contents.
                                        contents = if (jp.parse(contents).asJsonObject.has("body")) {
                                            jp.parse(contents).asJsonObject.get("body").asString
                                        } else {
                                            " "
                                        }
                                    } catch (e: Exception) {
                                        /* Not JSON: keep the raw contents */
                                    }
                                    // The last two arguments are always an empty string and false
                                    // for notifications built here.
                                    val notification = UserNotificationModel(
                                        eventId,
                                        timestamp,
                                        MessageContents(contents),
                                        time,
                                        "",
                                        false
                                    )
                                    messages.add(notification)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Entries keep the order of the events and of each usnf map's entries.
        return RemoteResponse(messages)
    }
}
