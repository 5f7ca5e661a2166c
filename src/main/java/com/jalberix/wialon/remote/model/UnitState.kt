/*
 * A mutable holder that is filled field by field; null means the value is unknown.
 */
package com.jalberix.wialon.remote.model

/**
 * The state of a unit from /events/check_updates: its current trip and whether ignition is on;
 * either may be unknown.
 */
class UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
}
