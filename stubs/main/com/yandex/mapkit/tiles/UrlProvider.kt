/* Stand-in for Yandex MapKit (not served): gives the URL of a tile. */
package com.yandex.mapkit.tiles

import com.yandex.mapkit.TileId
import com.yandex.mapkit.Version

interface UrlProvider {
    fun formatUrl(tileId: TileId, version: Version): String
}
