/*
 * Turns a units-state response into UnitsStateEvents by building one UnitState for each entry of
 * the response's unitsStates map, using the map key as the unit id. Ignition is read from the
 * state itself, and every other field comes from its trip, so all of those stay null when a unit
 * has no trip.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.data.repository.item.UnitsStateEvents
import com.jalberix.wialon.remote.mapper.toData

internal object UnitsStateParser {
    fun parse(response: UnitsStateResponse): UnitsStateEvents {
        val result = mutableListOf<UnitState>()
        for ((id, state) in response.unitsStates) {
            result.add(
                UnitState(
                    from = state.trip?.from?.toData(),
                    to = state.trip?.to?.toData(),
                    id = id,
                    ignition = state.ignition,
                    state = state.trip?.state,
                    maxSpeed = state.trip?.maxSpeed,
                    currSpeed = state.trip?.currSpeed,
                    avgSpeed = state.trip?.avgSpeed,
                    avgSpeedWithMetrics = state.trip?.format?.avg_speed,
                    distance = state.trip?.distance,
                    distanceWithMetrics = state.trip?.format?.distance,
                    odometer = state.trip?.odometer,
                    course = state.trip?.course,
                    altitude = state.trip?.altitude
                )
            )
        }
        // Units keep the map's iteration order, and an empty map gives events with an empty list.
        return UnitsStateEvents(result)
    }
}
