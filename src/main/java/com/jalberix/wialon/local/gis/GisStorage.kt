/*
 * Keeps an in-memory cache of up to 300 address names, keyed by latitude and longitude pair. It is
 * filled through insertAddress and read back by resolveAddress.
 */
package com.jalberix.wialon.local.gis

import android.util.LruCache
import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.repository.gis.GisLocal

class GisStorage : GisLocal {

    private val addressesWithoutZonesCache = LruCache<Pair<Double, Double>, String>(300)

    override fun resolveAddress(latitude: Double?, longitude: Double?): String? {
        return if (latitude != null && longitude != null) {
            // A hit needs exactly equal Double values, and a miss returns null.
            addressesWithoutZonesCache[latitude to longitude]
        } else null
    }

    override fun insertAddress(address: AddressData) {
        addressesWithoutZonesCache.put(address.latitude to address.longitude, address.name)
    }

    override fun cleanAddressesCache() {
        addressesWithoutZonesCache.evictAll()
    }

}
