/*
 * Declares server-side batch operations, each given the session id and the hosting flag explicitly
 * and declared to throw EnterpriseException: updating monitored units, updating monitored groups,
 * and setup after login.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.core.EnterpriseException

interface BatchRepository {

    /**
     * monitoringUnits is a MutableList, so implementations can change the caller's list.
     */
    @Throws(EnterpriseException::class)
    fun updateMonitoringUnits(userId: Long, addUnits: List<Long>, removeUnits: List<Long>,
                              monitoringUnits: MutableList<Long>, isHosting: Boolean, sid: String)

    @Throws(EnterpriseException::class)
    fun updateMonitoringGroups(itemId: Long, addUnits: List<Long>, removeUnits: List<Long>, addGroups: List<Long>,
                               removeGroups: List<Long>, monitoringGroups: Map<Long, MutableList<Long>>, isHosting: Boolean, sid: String)

    @Throws(EnterpriseException::class)
    fun doPostLoginInitialization(userId: Long, sid: String)
}
