/*
 * Resolves coordinates to address text through a local cache backed by a remote lookup. getAddress
 * answers from the cache only; on a miss it queues the position for a batched background lookup
 * and throws, and the background job saves results into the cache and sends ADDRESS_UPDATE so
 * callers can ask again. resolveAddress with coordinates instead does a blocking single-point
 * remote lookup. Both paths store remote results through save, so later calls for the same point
 * hit the cache.
 */
package com.jalberix.wialon.data.repository.gis

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.AddressData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.GisRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handle @see [GisRepository]
 */
class GisRepositoryImpl @Inject constructor(
    private val gisLocal: GisLocal,
    private val gisRemote: GisRemote,
    private val session: SessionLocal,
    private val eventObservable: EventObservable
) : GisRepository {

    /**
     * On a cache hit, returns a one-element list whose second Address field is null.
     */
    override fun getAddress(position: Position): List<Address> {
        val addresses = mutableListOf<Address>()
        val resolvedAddress = gisLocal.resolveAddress(position.latitude, position.longitude)
        if (resolvedAddress != null) {
            addresses.add(Address(resolvedAddress, null))
        } else {
            resolveAddress(position)
            // A cache miss gives the caller an exception rather than an empty list; the address
            // arrives later, signalled by the update event.
            throw Exception()
        }
        return addresses
    }

    override fun resolveAddress(latitude: Double, longitude: Double): String {
        var address = gisLocal.resolveAddress(latitude, longitude)
        if (address == null) {
            // Sends one position with only latitude and longitude set; the user id and the
            // session's address format settings shape the result.
            val addressData = gisRemote.getAddress(
                session.userId.toString(),
                listOf(PositionData(latitude, longitude, 0.0, 0, 0, 0, 0L, null)),
                session.addressFormatFlags,
                session.addressFormatCityRadius,
                session.addressFormatDistFromUnit
            )
            if (addressData.isNotEmpty()) {
                save(addressData)
                // Every returned address is cached, but only the first name is returned.
                address = addressData.first().name
            }
        }
        // Throws when neither the cache nor the remote yields an address, including when the
        // remote reply is empty.
        return address ?: throw Exception()
    }

    /**
     * Positions waiting for the next batched lookup; guarded by its own lock because callers and
     * the IO coroutine both touch it.
     */
    private val unitsPositions = mutableListOf<Position>()
    private var repositoryJob: Job? = null
    private val repositoryScope = CoroutineScope(Dispatchers.IO)
    private fun resolveAddress(position: Position) {
        synchronized(unitsPositions) { unitsPositions.add(position) }
        // A new job starts only if none exists or the last one is no longer active; otherwise the
        // position just joins the pending list, so positions queued during the 500 ms delay share
        // one request.
        if (repositoryJob == null || repositoryJob?.isActive == false) {
            repositoryJob = GlobalScope.launch {
                delay(500)
                repositoryScope.launch {
                    // The list is copied and cleared under the lock, so positions added after this
                    // point wait for a later job.
                    val positionCopy = synchronized(unitsPositions) {
                        unitsPositions.toList().also { unitsPositions.clear() }
                    }
                    try {
                        gisRemote.getAddress(
                            session.userId.toString(),
                            positionCopy.toDomain(),
                            session.addressFormatFlags,
                            session.addressFormatCityRadius,
                            session.addressFormatDistFromUnit
                        ).let {
                            save(it)
                        }
                    } catch (e: Exception) {
                        repositoryJob?.cancel()
                        eventObservable.notify(Event.ADDRESS_UPDATE)
                        return@launch
                    } catch (th: Throwable) {
                        repositoryJob?.cancel()
                        eventObservable.notify(Event.ADDRESS_UPDATE)
                        throw th
                    }
                    repositoryJob?.cancel()
                    eventObservable.notify(Event.ADDRESS_UPDATE)
                }
            }
        }
    }

    private fun save(addressData: List<AddressData>) {
        addressData.forEach { address ->
            gisLocal.insertAddress(address)
        }
    }
}
