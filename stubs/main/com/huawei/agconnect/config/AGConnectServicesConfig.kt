/*
 * Stand-in for Huawei AppGallery Connect's config (not served): reads a value by its "a/b" path from the app's
 * assets/agconnect-services.json, or null when the file or the value is absent.
 */
package com.huawei.agconnect.config

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class AGConnectServicesConfig private constructor(private val root: JsonObject?) {

    fun getString(path: String): String? {
        var node: JsonObject = root ?: return null
        val keys = path.split('/')
        keys.dropLast(1).forEach { key -> node = node.getAsJsonObject(key) ?: return null }
        return node.get(keys.last())?.takeIf { it.isJsonPrimitive }?.asString
    }

    companion object {
        @JvmStatic
        fun fromContext(context: Context): AGConnectServicesConfig {
            val root = try {
                context.assets.open("agconnect-services.json").reader().use { JsonParser.parseReader(it).asJsonObject }
            } catch (e: java.io.IOException) {
                null
            }
            return AGConnectServicesConfig(root)
        }
    }
}
