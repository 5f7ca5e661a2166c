/*
 * Declares calls that return no value; setUserProperties() takes no arguments at all.
 */
package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.AnalyticsEvent

/**
 * Sends usage analytics: events, opened screens and user properties.
 */
interface AnalyticsRepository {

    fun postEvent(event: AnalyticsEvent)

    fun setUserId(userId: String)

    fun setUserProperties()

    fun trackScreen(screenName: String)
}
