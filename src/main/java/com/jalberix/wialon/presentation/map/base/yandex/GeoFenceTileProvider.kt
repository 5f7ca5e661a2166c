/*
 * Builds geofence tile URLs for Yandex MapKit by appending a tile path template to a base URL and
 * filling the template's placeholders from each TileId. The template is split on brace characters
 * once, at construction, so every placeholder becomes a segment of its own.
 */
package com.jalberix.wialon.presentation.map.base.yandex

import com.jalberix.wialon.presentation.map.base.MapLayers
import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version
import com.yandex.mapkit.tiles.UrlProvider
import java.net.MalformedURLException

class GeoFenceTileProvider(baseUrl: String, sid: String = "") : UrlProvider {

    private val url: String

    private val tilePath: List<String>

    init {
        url = MapLayers.getGeoFenceUrl(baseUrl)
        // For example, a template like "/t/{Z}/{X}/{Y}.png" splits into "/t/", "Z", "/", "X", "/",
        // "Y", ".png".
        tilePath = MapLayers.getGeoFenceTilePath(sid).split("\\{|\\}".toRegex())
    }

    override fun formatUrl(tileId: TileId, version: Version): String {
        val sb = StringBuilder()
        sb.append(url)
        // Single-letter segments are placeholders; G is the zoom level counted down from 17
        tilePath.forEach {
            // Only one-character segments are checked. Longer segments and unknown single letters
            // are copied unchanged, and for z=10, G gives 7.
            if (it.length == 1) {
                when (it[0]) {
                    'X' -> sb.append(tileId.x)
                    'Y' -> sb.append(tileId.y)
                    'Z' -> sb.append(tileId.z)
                    'G' -> sb.append(17 - tileId.z)
                    else -> sb.append(it)
                }
            } else {
                sb.append(it)
            }
        }
        return try {
            sb.toString()
        } catch (e: MalformedURLException) {
            throw AssertionError(e)
        }
    }
}
