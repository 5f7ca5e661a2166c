/*
 * Orders unit events by their start time in milliseconds.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.domain.entities.UnitEvent
import kotlin.comparisons.compareValues

class UnitEventTimeComparator<T> : Comparator<UnitEvent> {

    override fun compare(a: UnitEvent?, b: UnitEvent?): Int {
        // compareValues treats null as smallest, so null events and events without a start sort
        // ahead of timed ones.
        return compareValues(a?.from?.timeMs, b?.from?.timeMs)
    }
}
