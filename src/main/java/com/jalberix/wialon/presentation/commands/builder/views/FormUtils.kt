/*
 * Parses a JSON array string into Value pairs, taking each object's "n" as the name and "v" as the
 * value.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import com.google.gson.JsonArray
import com.google.gson.JsonParser

object FormUtils {
    fun getValuesFromJson(json: String): List<Value> {
        val values: MutableList<Value> = ArrayList()
        val jsonParser = JsonParser()
        val objectArr = jsonParser.parse(json) as JsonArray
        for (`object` in objectArr) {
            // Elements that are not objects are skipped, so [{"n":"a","v":"1"},5] yields one
            // Value.
            if (`object`.isJsonObject) {
                val name = `object`.asJsonObject["n"].asString
                val value = `object`.asJsonObject["v"].asString
                values.add(Value(name, value))
            }
        }
        return values
    }
}
