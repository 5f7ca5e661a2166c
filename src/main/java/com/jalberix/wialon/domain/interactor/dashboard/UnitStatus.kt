/*
 * Plain constants with no fields: ONLINE and OFFLINE come first, then the data and motion states.
 */
package com.jalberix.wialon.domain.interactor.dashboard


/**
 * Status groups of the dashboard: connection states (online, offline) and motion states.
 */
enum class UnitStatus {
    ONLINE,
    OFFLINE,
    NO_MESSAGES,
    NO_CURRENT_DATA,
    DATA_DETERMINED_BY_LBS,
    STATIONARY_IGNITION_ON,
    MOVING,
    STATIONARY
}
