package com.jalberix.wialon.remote.item

import com.jalberix.wialon.remote.model.UnitState

/**
 * The reply of /events/check_updates: the state of each unit, keyed by unit id.
 */
class UnitsStateResponse(val unitsStates: Map<Long, UnitState>)
