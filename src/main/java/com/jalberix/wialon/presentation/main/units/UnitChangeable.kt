/*
 * Tabs receive the unit by id and name. resetSelection has an empty default body, so implementing
 * it is optional.
 */
package com.jalberix.wialon.presentation.main.units

/**
 * A tab of the unit screen that follows the unit shown on it.
 */
interface UnitChangeable {
    fun changeUnit(unitId: Long, unitName: String)

    /**
     * Clears any item selected on the tab; tabs without a selection do nothing.
     */
    fun resetSelection() {}
}
