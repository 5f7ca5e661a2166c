/*
 * Turns a map layer choice into the pieces of a tile request: getUrl gives the source address and
 * getTilePath gives a path template with X, Y and zoom placeholders that the map engine fills in.
 * The companion object maps integer layer codes to the Layers enum and to display names from
 * resource arrays, and gives each layer's maximum zoom. The geofence overlay URL and path can also
 * be built without an instance from a base URL and a session id.
 */
package com.jalberix.wialon.presentation.map.base

import android.content.Context
import com.jalberix.wialon.R
import com.jalberix.wialon.data.UrlSource
import java.util.Locale

class MapLayers(private val layer: Layers) {

    companion object {
        private var version: Int = 1

        /**
         * Any value with no matching layer, including unknown ones, falls back to JALBERIX_MAPS.
         */
        fun fromInt(value: Int) = Layers.values().find { it.layer == value } ?: Layers.JALBERIX_MAPS

        /**
         * The values array is offset by one from the entries array. For example, a layer found at
         * entries index 2 is named by values[1], while index 0 or a missing layer gives WebGIS.
         */
        fun getLayerName(layer: Int, context: Context): String {
            val layersEntries = context.resources.getIntArray(R.array.google_maps_layers_entries)
            val layersValues = context.resources.getStringArray(R.array.google_maps_layers_values)
            return when (val index = layersEntries.indexOf(layer)) {
                -1, 0 -> "WebGIS"
                else -> layersValues[index - 1]
            }
        }

        /**
         * This is the reverse of getLayerName. A name absent from the values gives indexOf -1,
         * then +1 makes 0, so it returns the first entry.
         */
        fun getLayerIndex(layer: String, context: Context): Int {
            val layersEntries = context.resources.getIntArray(R.array.google_maps_layers_entries)
            val layersValues = context.resources.getStringArray(R.array.google_maps_layers_values)
            return if (layer == "WebGIS") layersEntries[0] else {
                layersEntries[layersValues.indexOf(layer) + 1]
            }
        }

        /**
         * The four Google layers and Yandex allow zoom 20. Every other layer, including the
         * JALBERIX ones and OSM, stops at 18.
         */
        fun getZoomMax(layer: Layers): Int {
            return when (layer) {
                Layers.GOOGLE_MAPS, Layers.GOOGLE_MAPS_HYBRID, Layers.GOOGLE_MAPS_SATELLITE,
                Layers.GOOGLE_MAPS_TERRAIN, Layers.YANDEX -> 20
                else -> 18
            }
        }

        fun getGeoFenceUrl(baseUrl: String): String {
            return "$baseUrl/adfurl${version}"
        }

        /**
         * Gives the same template that getTilePath returns for JALBERIX_GEOFENCES, with {G} in the
         * slot where other layers put {Z}.
         */
        fun getGeoFenceTilePath(sid: String): String = "/avl_render/{X}_{Y}_{G}/$sid.png"
    }

    /**
     * Each constant carries the integer code that fromInt matches against.
     */
    enum class Layers(val layer: Int) {
        JALBERIX_MAPS(11),
        GOOGLE_MAPS(1),
        GOOGLE_MAPS_SATELLITE(2),
        GOOGLE_MAPS_TERRAIN(3),
        GOOGLE_MAPS_HYBRID(4),
        OSM(12),
        YANDEX(13),
        JALBERIX_GEOFENCES(-1)
    }

    fun getUrl(baseUrl: String): String {
        // The device language is used only by the Google URLs, which put it in the hl parameter.
        val lang = Locale.getDefault().language
        return when (layer) {
            Layers.GOOGLE_MAPS -> "http://mt1.google.com/vt/lyrs=r&hl=$lang"
            Layers.GOOGLE_MAPS_SATELLITE -> "http://mt1.google.com/vt/lyrs=s&hl=$lang"
            Layers.GOOGLE_MAPS_TERRAIN -> "http://mt1.google.com/vt/lyrs=p&hl=$lang"
            Layers.GOOGLE_MAPS_HYBRID -> "http://mt1.google.com/vt/lyrs=y&hl=$lang"
            Layers.OSM -> "http://a.tile.openstreetmap.org"
            // GIS render url followed by the base url without its scheme
            Layers.JALBERIX_MAPS -> "${if (UrlSource.gisRenderUrl.endsWith("/")) UrlSource.gisRenderUrl else "${UrlSource.gisRenderUrl}/"}${baseUrl.split(Regex("//"))[1]}"
            // Gives the same result as the companion's getGeoFenceUrl for the same base URL.
            Layers.JALBERIX_GEOFENCES -> "$baseUrl/adfurl$version"
            else -> ""
        }
    }

    /**
     * Google layers get only query parameters, which are appended to a getUrl address that already
     * carries a query. The other layers get a path, and for JALBERIX_MAPS the user id, the density
     * bucket and the session id are embedded in it.
     */
    fun getTilePath(sid: String = "", density: Float = 1F, userId: Long): String {
        val densityP = getDensityConstant(density)
        val url = "&x={X}&y={Y}&z={Z}"
        return when (layer) {
            Layers.GOOGLE_MAPS, Layers.GOOGLE_MAPS_HYBRID, Layers.GOOGLE_MAPS_SATELLITE, Layers.GOOGLE_MAPS_TERRAIN -> url
            Layers.OSM -> "/{Z}/{X}/{Y}.png"
            Layers.JALBERIX_MAPS -> "/gis_render/{X}_{Y}_{Z}/${userId}/tile.png?density=$densityP&f=512&sid=$sid"
            Layers.JALBERIX_GEOFENCES -> "/avl_render/{X}_{Y}_{G}/$sid.png"
            else -> ""
        }
    }

    /**
     * Buckets the screen density. For example, 1.5 gives 2 and 2.5 gives 4, while values above 4,
     * like those of 1 or below, give 1.
     */
    private fun getDensityConstant(density: Float): Int {
        return when {
            density <= 1F -> 1
            density <= 1.5F -> 2
            density <= 2F -> 3
            density <= 3F -> 4
            density <= 4F -> 5
            else -> 1
        }
    }
}
