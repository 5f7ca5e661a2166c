/*
 * Turns a latitude and longitude into an address string through the GIS repository. params must
 * come before run, or the !! checks throw. The coordinates stay set between runs, so repeating run
 * resolves the same point.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.GisRepository

import javax.inject.Inject

class ResolveAddress @Inject constructor(private val gisRepository: GisRepository) : UseCase<String>() {
    private var latitude: Double? = null
    private var longitude: Double? = null

    fun params(latitude: Double, longitude: Double): ResolveAddress {
        this.latitude = latitude
        this.longitude = longitude
        return this
    }

    override suspend fun run() =
        right(gisRepository.resolveAddress(latitude!!, longitude!!))
}
