/*
 * Wraps a list of UnitState values in one read-only property.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.model.item.UnitState

class UnitsStateEvents(val unitsState: List<UnitState>)
