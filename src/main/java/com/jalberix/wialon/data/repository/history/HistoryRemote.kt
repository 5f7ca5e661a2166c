/*
 * Declares the remote source of unit history, with each call authorised by the session id sid: two
 * calls return event lists for a unit between from and to, and one builds a full HistoryData.
 */
package com.jalberix.wialon.data.repository.history

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.model.SensorData

interface HistoryRemote {

    fun loadIgnitions(
        unitId: Long,
        userMeasure: Int,
        from: Long,
        to: Long,
        sid: String
    ): MutableList<Event>

    fun loadTripsFor3Days(
        unitId: Long,
        userMeasure: Int,
        from: Long,
        to: Long,
        sid: String
    ): MutableList<Event>

    /**
     * Range, speeding and fuel inputs are nullable, so callers may omit them; the last flag
     * chooses whether notification-registered events are requested.
     */
    fun loadHistory(
        unitId: Long,
        topFrom: Long?,
        dayFrom: Long?,
        bottomTo: Long?,
        userMeasure: Int,
        dayIntervalForTotal: String?,
        speedingType: Int,
        speedLimit: Double?,
        fuelSensors: List<SensorData>?,
        fuelIntervals: String?,
        sid: String,
        shouldGetNotificationRegisteredEvents: Boolean
    ): HistoryData
}
