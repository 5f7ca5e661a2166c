/*
 * Server reads for a unit's current events and for the positions of its messages within a time
 * window, both under a session id.
 */
package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.data.model.UnitEventModel
import com.jalberix.wialon.data.model.item.Point

/**
 * Events and messages of units on the server.
 */
interface EventsRemote {
    fun getEvents(unitId: Long, sid: String, measure: Int, detalization: Boolean): List<UnitEventModel>

    /**
     * Positions of the unit's messages between the two times (seconds).
     */
    fun getPacketMessages(unitId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point>
}
