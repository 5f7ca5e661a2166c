/*
 * Interface for a device cache that maps coordinates to address strings. insertAddress fills it
 * and cleanAddressesCache empties it.
 */
package com.jalberix.wialon.data.repository.gis

import com.jalberix.wialon.data.model.AddressData

/**
 * Cache of addresses already resolved for coordinates.
 */
interface GisLocal {
    fun resolveAddress(latitude: Double?, longitude: Double?): String?
    fun insertAddress(address: AddressData)
    fun cleanAddressesCache()
}
