/*
 * Lists event kinds with integer codes and looks a kind up by its code.
 */
package com.jalberix.wialon.presentation.map.base.entities

enum class EventType(val value: Int) {

    PARKING(0),
    TRIP(1),
    FUELING(2),
    THEFT(3),
    TOTAL(-1),
    TOTAL_IGNITION(8),
    PREVIOUS(-2),
    NEXT(-3),
    NO_DATA(-4),
    NOTIFICATION(4),
    SPEEDING(5),
    FUEL_CONSUMPTION(6),
    IGNITION(7),
    LOADING(-5),
    REGISTERED_EVENT(9),
    TOTAL_REGISTERED_EVENT(10)

    ;

    companion object {

        private val map = values().associateBy(EventType::value)

        /**
         * Returns null for any code no constant carries, e.g. fromInt(11); every code is distinct,
         * so associateBy drops none.
         */
        infix fun fromInt(type: Int): EventType? = map[type]

    }

}
