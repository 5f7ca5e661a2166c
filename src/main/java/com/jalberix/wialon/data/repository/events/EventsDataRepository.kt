/*
 * Keeps the session's current unit in step with the server and turns remote unit events and packet
 * messages into domain values. updateUnitDataFlagsEvents switches the current unit through one
 * batch request, loads the type library once per session when the chosen unit has profile fields,
 * and then stores the returned units locally. getUnitEvents joins the sensors of the locally
 * stored unit with events fetched from the server, and getUnitMessages maps packet messages to
 * positions. Every remote call uses the session id held by SessionLocal.
 */
package com.jalberix.wialon.data.repository.events

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.toDomain
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.repository.EventsRepository
import javax.inject.Inject

class EventsDataRepository @Inject constructor(
    private val eventsRemote: EventsRemote,
    private val batchRemote: BatchRemote,
    private val itemRemote: ItemRemote,
    private val itemLocal: ItemLocal,
    private val sessionLocal: SessionLocal
): BaseRepository(),EventsRepository {
    /**
     * Does nothing when addUnit is already the current unit and no session restore happened; a
     * restore forces the batch request even for the same unit.
     */
    @Throws(EnterpriseException::class)
    override fun updateUnitDataFlagsEvents(addUnit: Long, afterSessionRestore: Boolean) {
        if (sessionLocal.currentUnitId == null || addUnit != sessionLocal.currentUnitId || afterSessionRestore) {
            //request unit info for the new unit (the previous current unit is passed too)
            val insertItems = batchRemote.unitInfoInitialization(addUnit,sessionLocal.currentUnitId,sessionLocal.sid)
            // The previous id is read for the batch call before it is overwritten here, so if the
            // batch call throws, the current unit stays unchanged.
            sessionLocal.currentUnitId = addUnit

            if (insertItems.containsKey(ItemType.AVL_UNIT)){
                // Each AVL_UNIT element is cast to UnitData; if no unit has this id, selectedUnit
                // is null, the profile check below is false and no library is loaded.
                val selectedUnit = insertItems[ItemType.AVL_UNIT]?.find {
                    (it as UnitData).id == addUnit
                } as UnitData?
                selectedUnit?.profileFields.let {
                    //type library is needed only if the unit has profile fields
                    if (it?.isNotEmpty() == true){
                        //keep the type library in the session
                        sessionLocal.typeLibrary.let {library->
                            //load it only once per session
                            if (library.isNullOrEmpty()) {
                                // Runs only while the stored library is null or empty, so later
                                // unit switches in the same session reuse it.
                                sessionLocal.typeLibrary = itemRemote.loadTypeLibrary(sessionLocal.sid)
                            }
                        }
                    }
                }
            }
            // Runs whether or not a type library was needed, storing every unit the batch
            // returned.
            insertMonitoringItems(insertItems)
        }
    }

    /**
     * Results are ordered by sensor name and then by the order of the remote events, so for
     * sensors named B and A, the events of A come first.
     */
    override fun getUnitEvents(unitId: Long): List<UnitEvent> {
        val unit = itemLocal.getUnit(unitId)
        // The stored unit must have a sensor list; null sensors throw here.
        val sensors = unit.sensors!!.toDomain().sortedBy { it.name }
        val events =
            eventsRemote.getEvents(unitId, sessionLocal.sid, sessionLocal.measureUser, false)
        val unitEvents = mutableListOf<UnitEvent>()
        // A null appearInPopup counts as visible, because only an explicit false skips the sensor.
        sensors.forEach { sensor ->
            //use only sensors which appear in popup
            if (sensor.appearInPopup != false) {
                // Each visible sensor scans all events, so events with a null id or with no
                // matching sensor are dropped, and an event matching two visible sensors is added
                // twice.
                events.forEach { eventData ->
                    if (eventData.id != null && eventData.id == sensor.sensorId) {
                        // The sensor name replaces the event's own name on the fetched object
                        // before mapping.
                        eventData.name = sensor.name
                        unitEvents.add(eventData.toDomain())
                    }
                }
            }
        }
        return unitEvents
    }

    override fun getUnitMessages(unitId: Long, timeFrom: Long, timeTo: Long): List<Position> {
        val positions = eventsRemote.getPacketMessages(unitId, sessionLocal.sid, timeFrom, timeTo)
        // Keeps message order; y goes in as the first Position argument and x as the second, and a
        // message missing either one throws.
        return mutableListOf<Position>().apply {
            positions.forEach { data ->
                add(Position(data.y!!, data.x!!))
            }
        }
    }

    /**
     * Only AVL_UNIT entries are written to local storage; other item types in the map are ignored.
     */
    private fun insertMonitoringItems(items: Map<ItemType, List<Any>>) {
        if (items.containsKey(ItemType.AVL_UNIT))
            itemLocal.updateUnitsFields(items[ItemType.AVL_UNIT] as List<UnitData>)
    }
}
