/*
 * Serves unit, group, resource, video-setting and playback data by combining three sources: remote
 * calls through itemRemote, a local item cache in itemLocal, and per-session state in sessionLocal
 * (sid, measure system, server time zone, cached resource ids, video settings). Unit reads mostly
 * come from itemLocal and are turned into domain entities using the current session settings.
 * Searches and flag updates go to itemRemote first, then some write their results into itemLocal
 * or sessionLocal and notify eventObservable. The instance keeps two pieces of state, the last
 * hardware type and the last loaded playback messages. getPositionForPlaybackTime only sees
 * messages after loadMessages has filled them.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.data.repository.notification.toData
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.wialon.AccessFlag
import com.jalberix.wialon.data.wialon.ItemType
import com.jalberix.wialon.data.wialon.UnitAccessFlag
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ItemRepository
import javax.inject.Inject

class ItemDataRepository @Inject constructor(
    private val itemRemote: ItemRemote, private val itemLocal: ItemLocal,
    private val sessionLocal: SessionLocal, private val eventObservable: EventObservable
) : BaseRepository(), ItemRepository {

    /**
     * Holds the result of the latest getHardware call; each call overwrites it.
     */
    var hardware = ""

    /**
     * Filled by loadMessages and scanned by getPositionForPlaybackTime.
     */
    var playbackMessages = emptyList<Position>()

    override fun searchUnits(): List<SimpleUnit> {
        return withTry {
            val data = itemRemote.loadAllUnits(sessionLocal.sid)
            toSimpleUnitList(data, sessionLocal.sid)
        }
    }

    override fun searchVideoUnits(): List<AppUnit> {
        return withTry {
            // A unit passes only if its access level contains all six of these bits, not just some
            // of them.
            val userAccessFlags: Long = AccessFlag.VIEW.value or AccessFlag.VIEW_PROPERTIES.value or
                    UnitAccessFlag.VIEW_CONNECTIVITY_SETTINGS.value or UnitAccessFlag.EXECUTE_COMMANDS.value or
                    UnitAccessFlag.VIEW_CMD.value or UnitAccessFlag.EDIT_CMD.value

            val allUnits = itemRemote.loadAllUnitsWithVideoParamsProperty(sessionLocal.sid)
            // A null or 0 status, and a status of exactly 1, are both dropped; a value such as 2
            // is kept.
            val enableVideoUnits = allUnits.filter {
                (it.videoParams?.statusFlags ?: 0) != 0 && it.videoParams?.statusFlags != 1
            }
            // A missing access level counts as 0 and so fails the mask check; at least one of the
            // two channel masks must be non-zero.
            val availableUnits = enableVideoUnits.filter { unit ->
                ((unit.userAccessLevel ?: 0L) and userAccessFlags == userAccessFlags) &&
                        ((unit.property?.videoChannelMask ?: 0 != 0) || (unit.property?.videoChannelMaskUser ?: 0 != 0))
            }
            toAppUnitList(
                units = availableUnits,
                sid = sessionLocal.sid,
                isMetricMeasureSystem = sessionLocal.measureUser,
                serverTime = sessionLocal.serverTimeWithZone,
                isShowDirection = sessionLocal.isShowDirection,
                isParametersAvailable = sessionLocal.isParametersAvailable
            )
        }
    }

    override fun updateVideoSettings(
        unitId: Long,
        settings: List<Triple<Int, Int, String>>
    ) {
        // The remote update runs first and is not wrapped in withTry, so if it throws, the stored
        // session settings stay untouched and no event is sent.
        itemRemote.updateVideoSettings(sessionLocal.sid, unitId, settings)

        val prevVideoSettings = sessionLocal.getUnitStreamsSettings(unitId)
        val videoSettings = UnitStreamsSettings()

        // Map visibility carries over from the previous settings and defaults to true when there
        // are none.
        videoSettings.isMainMapVisible = prevVideoSettings?.isMapVisible ?: true

        settings.forEach {
            // Entries with a blank name are skipped. Bit 0 of the second value sets isCallAllowed,
            // e.g. 3 gives true and 2 gives false.
            if (it.third.isNotBlank()) {
                val videoStream = StreamCamera(
                    id = it.first,
                    name = it.third,
                    isCallAllowed = (it.second and 0x01) != 0
                )
                // Visibility is copied from the previous camera with the same id; a camera not
                // seen before keeps the StreamCamera default.
                val prevStream = prevVideoSettings?.camerasList?.find {
                    prevStream -> it.first == prevStream.id
                }
                prevStream?.let { videoStream.isVisible = it.isVisible }
                videoSettings.camerasList.add(videoStream)
            }
        }

        // The settings are saved before the event fires, so listeners read the new values.
        sessionLocal.saveUnitStreamsSettings(unitId, videoSettings.toData())

        eventObservable.notify(Event.VIDEO_SETTINGS_UPDATED)
    }

    override fun getVideoSettings(unitIds: LongArray): Map<Long, List<Triple<Int, Int, String>>> {
        // A plain pass-through with no withTry wrapper and no caching.
        return itemRemote.getVideoSettings(unitIds, sessionLocal.sid)

    }

    override fun searchGroups(): List<Group> {
        return withTry {
            val data = itemRemote.loadAllGroups(sessionLocal.sid)
            toGroupList(data, sessionLocal.sid)
        }
    }

    override fun searchResources(): List<Resource> {
        return withTry {
            // Resource ids are cached in the session as strings. The first call loads them
            // remotely and stores them. Later calls rebuild each Resource from its id alone.
            val resources = sessionLocal.resources
            if (resources != null) {
                resources.map { it.toLong() }.map { Resource(it) }
            } else {
                val allResources = itemRemote.loadAllResources(sessionLocal.sid)
                val loadedResources = allResources.map { it.id.toString() }
                sessionLocal.resources = loadedResources
                toResourcesList(allResources)
            }
        }
    }

    override fun getUnits(isHosting: Boolean): List<AppUnit> {
        return withTry {
            val units = itemLocal.getUnits(isHosting)
            toAppUnitList(
                units, sessionLocal.sid, sessionLocal.measureUser,
                sessionLocal.serverTimeWithZone, sessionLocal.isShowDirection,
                sessionLocal.isParametersAvailable
            )
        }
    }

    override fun updateDataFlagsPositionData(
        unitIds: List<Long>?,
        isEnable: Boolean
    ): List<List<Parameter>?> {
        // A null list returns an empty result with no remote call and no UNIT_UPDATE event. A
        // non-null empty list makes first() below throw.
        val unitsId = unitIds ?: return emptyList()
        val allUnits = itemLocal.getAllUnits()
        // Only the first requested id is checked against the local cache.
        val available = allUnits.firstOrNull { it.id == unitsId.first() }
        // If that unit is cached, no remote call is made: the cached unit becomes the video-map
        // unit and no parameters are returned.
        val units = if (available == null) {
            // Flags are reset first, then set to the requested state
            itemRemote.updateDataFlagsPositionData(unitsId, false, sessionLocal.sid)
            val response = itemRemote.updateDataFlagsPositionData(unitsId, isEnable, sessionLocal.sid)
            // The response is keyed by item type; only avl_unit entries are read, and they are
            // cast to UnitData.
            if (response.containsKey(ItemType.AVL_UNIT)) {
                response[ItemType.AVL_UNIT] as List<UnitData>
            } else {
                emptyList()
            }
        } else {
            sessionLocal.saveUnitForVideoMap(available)
            emptyList()
        }

        if (available == null) {
            // Picks the returned unit whose id equals the stored video-map unit id, or saves null
            // if none matches.
            sessionLocal.saveUnitForVideoMap(units.firstOrNull { it.id == sessionLocal.videoMapUnitID })
        }

        // Sent on both branches, including when the unit came from the cache.
        eventObservable.notify(Event.UNIT_UPDATE)

        // Gives one entry per returned unit, with null where a unit has no parameters.
        return units.map { it.parameters?.toDomainParameters() }
    }

    override fun saveVideoMapUnitID(unitId: Long?) {
        sessionLocal.saveVideoMapUnitId(unitId)
    }

    override fun updateDataFlagsParametersMessage(
        unitIds: List<Long>?,
        isEnable: Boolean
    ): List<List<Parameter>?> {
        // A null list returns an empty result without a remote call. Unlike
        // updateDataFlagsPositionData, this path writes the units to itemLocal and sends no event.
        val response = itemRemote.updateDataFlagsParametersMessage(unitIds ?: return emptyList(), isEnable, sessionLocal.sid)
        val units = if (response.containsKey(ItemType.AVL_UNIT)) {
            response[ItemType.AVL_UNIT] as List<UnitData>
        } else {
            emptyList()
        }
        itemLocal.updateUnitsFields(units)
        return units.map { it.parameters?.toDomainParameters() }
    }

    override fun getAllUnits(): List<AppUnit> {
        return withTry {
            toAppUnitList(
                units = itemLocal.getAllUnits(), sid = sessionLocal.sid,
                isMetricMeasureSystem = sessionLocal.measureUser,
                serverTime = sessionLocal.serverTimeWithZone,
                isShowDirection = sessionLocal.isShowDirection,
                isParametersAvailable = sessionLocal.isParametersAvailable
            )
        }
    }

    override fun getUnit(unitId: Long): AppUnit {
        return withTry {
            itemLocal.getUnit(unitId).toDomain(
                sessionLocal.sid, sessionLocal.measureUser,
                sessionLocal.serverTimeWithZone, sessionLocal.isShowDirection,
                sessionLocal.isParametersAvailable
            )
        }
    }

    override fun getGroupedUnits(isHosting: Boolean): Map<Group, List<AppUnit>> {
        return withTry {
            val rawData = itemLocal.getGroupedUnits(isHosting)
            // If two groups map to equal domain keys, the later entry replaces the earlier one.
            rawData.entries.associate {
                val key = it.key.toDomain(sessionLocal.sid)
                val value = toAppUnitList(
                    it.value, sessionLocal.sid, sessionLocal.measureUser,
                    sessionLocal.serverTimeWithZone, sessionLocal.isShowDirection,
                    sessionLocal.isParametersAvailable
                )
                Pair(key, value)
            }
        }
    }

    override fun updateSessionItems(isUnits: Boolean) {
        withTry {
            val isHosting = sessionLocal.isHostingMonitoringMode
            // The current ids come from the local cache, not from the server.
            val currentItemsIds = getAllUnits().map { it.id }
            val selectedItems = sessionLocal.getMonitoringUnitIds(isHosting, isUnits)

            val onlineItems = mutableListOf<Long>()
            val offlineItems = mutableListOf<Long>()
            val currentSelectedItems = mutableListOf<Long>()
            val newSelectedItems = mutableListOf<Long>()

            // After a sid change, every selected id is sent as current and none as new.
            if (sessionLocal.isSidChanged) {
                currentSelectedItems.addAll(selectedItems)
                newSelectedItems.addAll(emptyList())
                sessionLocal.isSidChanged = true
            } else {
                // Otherwise both lists are set differences. For example, selected {1,2} and cached
                // {2,3} give online [1] and offline [3]. Online ids go out as current and offline
                // ids as new.
                onlineItems.addAll(selectedItems.minus(currentItemsIds))
                offlineItems.addAll(currentItemsIds.minus(selectedItems))
                currentSelectedItems.addAll(onlineItems)
                newSelectedItems.addAll(offlineItems)
            }

            val selectedGroups = itemLocal.getGroupsId()
            val monitoredGroups = sessionLocal.getMonitoringGroupsIds(isHosting)

            // Only one group list is sent: the monitored groups when isUnits is false, or the
            // locally cached group ids when it is true. The other argument is null.
            val response = itemRemote.updateSessionItems(
                currentSelectedItems, newSelectedItems,
                if (!isUnits) monitoredGroups else null,
                if (isUnits) selectedGroups else null, sessionLocal.sid
            )

            val units = if (response.containsKey(ItemType.AVL_UNIT)) {
                response[ItemType.AVL_UNIT] as List<UnitData>
            } else {
                emptyList()
            }
            // newSelectedItems is passed along with the returned units so the local cache can
            // apply the same split.
            itemLocal.updateSessionUnits(units, newSelectedItems)

            val groups = if (response.containsKey(ItemType.AVL_UNIT_GROUP)) {
                response[ItemType.AVL_UNIT_GROUP] as List<GroupData>
            } else {
                emptyList()
            }
            // When isUnits is false, an empty group-id list is passed to the local update.
            itemLocal.updateSessionGroups(groups, if (isUnits) selectedGroups else emptyList())

            eventObservable.notify(Event.UNIT_UPDATE)
        }
    }

    override fun getUnitStates(): Map<Long, UnitState>? {
        // Returns null when the local store has no state map; each state is converted using the
        // session server time zone.
        return itemLocal.getUnitStates()?.entries?.associate {
            val key = it.key
            val value = it.value.toDomain(sessionLocal.serverTimeWithZone)
            Pair(key, value)
        }
    }

    override fun getUnitState(unitId: Long): UnitState? {
        return itemLocal.getUnitState(unitId)?.toDomain(sessionLocal.serverTimeWithZone)
    }

    override fun getHardware(hardwareId: Long, sid: String): String {
        return withTry {
            // The sid argument is used here rather than the session sid.
            hardware = itemRemote.loadHardwareType(hardwareId, sid)
            hardware
        }
    }

    override fun loadMessages(sid: String, itemId: Long, timeFrom: Long, timeTo: Long): List<Position> {
        return withTry {
            // Cleared before the remote call, so a failed load leaves no messages from an earlier
            // item behind.
            playbackMessages = emptyList()
            // The caller's sid is used, not sessionLocal.sid.
            val rawMessages = itemRemote.loadMessages(sid, itemId, timeFrom, timeTo, true)
            playbackMessages = rawMessages.map { it.toDomain() }
            playbackMessages
        }
    }

    // Returns the loaded playback message closest in time to the given one
    override fun getPositionForPlaybackTime(time: Long): Position? {
        // A single linear pass over the messages. An empty list gives null and one message is
        // returned as is. Ties keep the earlier message because the comparison is strict. For
        // example, times 10, 20 and 30 with time 25 give distances 15, 5 and 5, so 20 is chosen.
        val iterator = playbackMessages.iterator()
        if (!iterator.hasNext()) return null

        var closestMessage = iterator.next()
        if (!iterator.hasNext()) return closestMessage

        var minDistance = Math.abs(closestMessage.time - time)
        do {
            val message = iterator.next()
            val distance = Math.abs(message.time - time)
            if (minDistance > distance) {
                closestMessage = message
                minDistance = distance
            }
        } while (iterator.hasNext())
        return closestMessage
    }

    override fun updateUnitName(unitId: Long, name: String) {
        // The remote rename runs first, so if it throws, the local name stays as it was.
        itemRemote.updateName(unitId, name, sessionLocal.sid)
        itemLocal.updateUnitName(unitId, name)
    }
}
