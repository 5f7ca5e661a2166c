/*
 * Declares remote address lookups for a user id: one takes coordinate pairs and returns a nullable
 * list, the other takes position records with formatting parameters that default to null.
 */
package com.jalberix.wialon.data.repository.gis

import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData

/**
 * Remote part of repository
 */
interface GisRemote {
    fun getAddressWithoutCheckError(uid: String, list: List<Pair<Double, Double>>,
                    flags: Int?,
                    city: Double?,
                    dist: Double?
    ): List<AddressData>?

    fun getAddress(uid: String, list: List<PositionData>,
                   flags: Int? = null,
                   city: Double? = null,
                   dist: Double? = null
    ): List<AddressData>
}
