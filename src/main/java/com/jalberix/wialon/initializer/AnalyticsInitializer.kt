package com.jalberix.wialon.initializer

import com.jalberix.wialon.domain.repository.AnalyticsRepository

/**
 * Sets the analytics user properties at start.
 */
class AnalyticsInitializer(private val analyticsRepository: AnalyticsRepository) : Initializer {

    override fun initialize() {
        analyticsRepository.setUserProperties()
    }
}
