/*
 * Turns a Position into a list of Address results, taken either from a geofence lookup or from the
 * GIS address lookup. params stores the position and an address-only flag, and run chooses the
 * source. The geofence path is tried only when the user's geofences-instead-of-address setting is
 * on and address-only was not requested.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.GisRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class GetAddress @Inject constructor(
    private val gisRepository: GisRepository,
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<List<Address>>() {

    private var position: Position? = null
    private var isNeedToResolveAddressOnly: Boolean = false

    override suspend fun run(): Either<Failure, List<Address>> = when (position) {
        // Without a prior params call the position is null, and run fails with UnknownFailure.
        null -> Failure.UnknownFailure.left()
        else -> when (sessionRepository.getUser().settings.isUseGeofencesInsteadAddress && !isNeedToResolveAddressOnly) {
            true -> {
                val result = geoFenceRepository.getGeoFenceNameByPoint(position!!)
                // If no geofence name is found, the ids of the searched resources are passed to
                // getGeoFencesByPoint, and UnresolvedZone is returned whatever that call yields.
                if (result.isNullOrEmpty()) {
                    itemRepository.searchResources().map { it.id.toString() }
                        .also { geoFenceRepository.getGeoFencesByPoint(position!!, it) }
                    Failure.UnresolvedZone.left()
                } else {
                    // If the first match has an empty name, the GIS address is returned instead of
                    // the geofence result.
                    result.takeIf { it[0].name.isNotEmpty() }?.right() ?: getAddress(position!!).right()
                }
            }
            else -> getAddress(position!!).right()
        }
    }

    private fun getAddress(position: Position): List<Address> {
        return gisRepository.getAddress(position)
    }

    fun params(position: Position, isAddressOnly: Boolean = false) = this.apply {
        this.position = position
        this.isNeedToResolveAddressOnly = isAddressOnly
    }

    sealed class Params
}
