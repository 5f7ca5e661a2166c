/*
 * Declares starting and stopping event listening, plus updates to the monitoring groups.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.Group

interface ItemStateRepository {

    /**
     * The refresh timeout defaults to 10000 ms, and unitId defaults to null.
     */
    fun startListenEvents(refreshTimeoutMs: Long = 10_000, unitId: Long? = null)

    fun stopListenEvents()

    fun updateMonitoringGroups(isUnits: Boolean, newGroups: Map<Group, Boolean>)
}
