/*
 * Declares the remote calls for monitoring items, and each one takes the session id sid. It covers
 * loading units, groups, resources and templates; polling events and state updates; reading and
 * writing video settings; and changing session membership or data flags. Calls that change the
 * session return untyped lists keyed by ItemType, the same shape that
 * ItemLocal.insertMonitoringItems accepts.
 */
package com.jalberix.wialon.data.repository.item

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.wialon.ItemType

interface ItemRemote {

    fun loadAvlEvents(
        sessionIds: Map<ItemType, Set<Long>>,
        sid: String
    ): SortedItemEvents

    fun loadCheckUpdates(
        lang: String,
        measure: Int,
        sid: String
    ): UnitsStateEvents

    /**
     * The result maps each unit id to its settings as triples, the same shape that
     * updateVideoSettings sends back for one item.
     */
    fun getVideoSettings(
        unitIds: LongArray,
        sid: String
    ): Map<Long, List<Triple<Int, Int, String>>>

    fun updateVideoSettings(
        sid: String,
        itemId: Long,
        settings: List<Triple<Int, Int, String>>
    )

    fun changeGeofencePreferences(
        itemId: Long,
        param: String,
        sid: String
    )

    /**
     * With the defaults, callers pass only the time window, and loadLocations stays false.
     */
    fun loadMessages(
        sid: String,
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadLocations: Boolean = false,
        loadCount: Long = 4294967295L
    ): List<PositionData>

    fun loadHardwareType(
        hardwareId: Long,
        sid: String
    ): String

    fun loadAllUnits(
        sid: String
    ): List<UnitData>

    fun loadAllGroups(
        sid: String
    ): List<GroupData>

    fun loadAllResources(
        sid: String
    ): List<ResourceData>

    /**
     * This is the only call here declared as throwing, so Java callers must handle
     * EnterpriseException when loading the type library.
     */
    @Throws(EnterpriseException::class)
    fun loadTypeLibrary(
        sid: String
    ): List<ProfileTypeLibraryItemData>

    fun loadNotificationTemplate(
        resourceId: Long,
        sid: String
    ): List<NotificationData>

    fun loadReportsTemplate(
        resourceId: Long,
        sid: String
    ): List<ReportTemplateData>

    fun loadAllUnitsWithVideoParamsProperty(
        sid: String
    ): List<UnitData>

    fun clearNewUnits(
        itemId: Long,
        sid: String
    )

    fun addNewUnits(
        userId: Long,
        items: List<Long>,
        monitoringUnits: List<Long>,
        sid: String
    ): Map<ItemType, List<*>>

    /**
     * Each list is nullable, so one call can add or remove only units or only groups.
     */
    fun updateSessionItems(
        addUnits: List<Long>?,
        removeUnits: List<Long>?,
        addGroups: List<Long>?,
        removeGroups: List<Long>?,
        sid: String
    ): Map<ItemType, List<*>>

    fun updateMobileMonitoringPropertyOnFirstLogin(
        userId: Long,
        monitoringUnits: List<Long>,
        sid: String
    )

    /**
     * The enable flag turns position data on or off for every listed unit, and the result has the
     * same ItemType-keyed shape as the session updates.
     */
    fun updateDataFlagsPositionData(
        unitIds: List<Long>,
        enable: Boolean,
        sid: String
    ): Map<ItemType, List<*>>

    fun updateDataFlagsParametersMessage(
        unitIds: List<Long>,
        enable: Boolean,
        sid: String
    ): Map<ItemType, List<*>>

    fun updateName(
        itemId: Long,
        name: String,
        sid: String
    )
}
