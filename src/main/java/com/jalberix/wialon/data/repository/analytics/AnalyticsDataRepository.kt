/*
 * Bridges the domain AnalyticsRepository onto AnalyticsApi. postEvent and setUserId forward
 * directly. setUserProperties derives two coarse labels, one from the monitored unit count and one
 * from the hours since the previously stored login time, and then overwrites that time with now.
 * trackScreen keeps the last screen in memory, so a repeat is ignored and a switch closes the old
 * screen first.
 */
package com.jalberix.wialon.data.repository.analytics

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import javax.inject.Inject

class AnalyticsDataRepository @Inject constructor(
        private val analyticsApi: AnalyticsApi,
        private val sessionLocal: SessionLocal,
        private val appSettingsLocal: AppSettingsLocal
) : AnalyticsRepository {

    /**
     * Null until the first trackScreen call; it is held per instance, so a new instance starts
     * tracking fresh.
     */
    var lastTrackedScreen: String? = null

    override fun postEvent(event: AnalyticsEvent) {
        analyticsApi.postEvent(event.event, event.parameter, event.value)
    }

    override fun setUserId(userId: String) {
        analyticsApi.setUserId(userId)
    }

    override fun setUserProperties() {
        analyticsApi.setUserId(sessionLocal.userName)

        val unitsCount = sessionLocal.getMonitoringUnitIds(sessionLocal.isHostingMonitoringMode, appSettingsLocal.isUnitsMonitoringMode).size

        // For example, 5 units gives small, 6 gives medium and 51 gives big.
        val unitsCountBucket = when (unitsCount) {
            in 0..5 -> "small"
            in 6..50 -> "medium"
            in 51..Int.MAX_VALUE -> "big"
            else -> "-1"
        }
        analyticsApi.setUserProperty("user_unit_list_count", unitsCountBucket)

        val currentTimeMillis = System.currentTimeMillis()
        appSettingsLocal.lastPostLoginDate.let {
            // Zero means no earlier login is stored, so user_visits is not sent on that call.
            if (it != 0L) {
                val minuteMultiplier = 60
                // Integer division truncates: 90,000,000 ms gives 90,000 s, then 1,500 min, then
                // 25 h, which lands in 1_3_days; a clock moved backwards gives a negative value
                // and the label -1.
                val hoursSinceLastVisit = (currentTimeMillis - it) / 1000 / minuteMultiplier / minuteMultiplier
                val userVisits = when (hoursSinceLastVisit) {
                    in 0..24 -> "everyday"
                    in 25..72 -> "1_3_days"
                    in 73..Int.MAX_VALUE -> "3_plus_days"
                    else -> "-1"
                }
                analyticsApi.setUserProperty("user_visits", userVisits)
            }
        }
        // Stored even when user_visits was skipped, so the next call measures from this login.
        appSettingsLocal.lastPostLoginDate = currentTimeMillis

    }

    /**
     * This method track a [screenName] as an opened screen.
     * If the the same screen track again then nothing will happen.
     */
    override fun trackScreen(screenName: String) {
        when {
            lastTrackedScreen == null -> {
                analyticsApi.trackScreen(screenName, start = true)
                lastTrackedScreen = screenName
            }
            // A repeat of the current screen matches neither branch and sends nothing.
            lastTrackedScreen != screenName -> {
                lastTrackedScreen?.let {
                    analyticsApi.trackScreen(it, start = false)
                    analyticsApi.trackScreen(screenName, start = true)
                    lastTrackedScreen = screenName
                }
            }
        }
    }
}
