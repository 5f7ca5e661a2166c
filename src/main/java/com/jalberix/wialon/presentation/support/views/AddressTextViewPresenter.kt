/*
 * Resolves addresses for the address view and retries after a failure. resolveAddress stores the
 * request, runs GetAddress, and on success formats the address or zone and sends it to the view if
 * one is attached. On failure it subscribes to a one-shot update event, and when that event fires
 * the request is repeated with the most recent position.
 */
package com.jalberix.wialon.presentation.support.views

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetAddress
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.convertToZoneOrAddress
import com.jalberix.wialon.presentation.mapper.toPresentationModel
import javax.inject.Inject

class AddressTextViewPresenter @Inject constructor(
    private var getAddress: GetAddress,
    private val subscriber: EventSubscriber
) : BaseMvpPresenter<AddressTextViewContract.ContractView>(subscriber), AddressTextViewContract.Presenter {

    /**
     * Holds the latest request, so an event-triggered retry uses the newest position and flag
     * rather than the one that failed.
     */
    private var latestPosition: Position? = null
    private var latestAddressOnly = false

    override fun resolveAddress(position: Position, isAddressOny: Boolean) {
        latestPosition = position
        latestAddressOnly = isAddressOny
        getAddress.params(position, isAddressOny)
        getAddress.execute { either ->
            either.either(
                { failure ->
                    if (failure != Failure.UnresolvedZone)
                        ifNoSubscription(Event.ADDRESS_UPDATE) { subscribeAddress(position, isAddressOny) }
                    else
                        ifNoSubscription(Event.ZONE_UPDATE) { subscribeZone(position) }
                },
                {  address ->
                    ifViewAttached {
                        val text = convertToZoneOrAddress(address.toPresentationModel())
                        it.updateAddress(text)
                    }
                }
            )
        }
    }

    internal fun subscribeAddress(position: Position, isAddressOny: Boolean) {
        subscribe(Event.ADDRESS_UPDATE) {
            // Unsubscribing first makes the handler fire once per failure, and a new failure
            // during the retry subscribes again.
            unSubscribe(Event.ADDRESS_UPDATE)
            resolveAddress(latestPosition ?: position, latestAddressOnly)
        }
    }

    internal fun subscribeZone(position: Position) {
        subscribe(Event.ZONE_UPDATE) {
            unSubscribe(Event.ZONE_UPDATE)
            // The retry uses the latest position with its own isAddressOny.
            resolveAddress(latestPosition ?: position, latestAddressOnly)
        }
    }

    override fun detachView() {
        super.detachView()
    }
}
