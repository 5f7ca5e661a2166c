/*
 * A predicate that matches only unit events whose type is the ignition state.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent

internal object IgnitionEventPredicate: (UnitEvent) -> Boolean {
    override fun invoke(event: UnitEvent): Boolean {
        return event.type == Event.STATE_IGNITION
    }
}
