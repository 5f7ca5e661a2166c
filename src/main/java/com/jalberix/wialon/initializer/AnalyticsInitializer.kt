/*
 * Start-up step that hands the analytics user-properties job to a background coroutine.
 */
package com.jalberix.wialon.initializer

import com.jalberix.wialon.domain.repository.AnalyticsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sets the analytics user properties at start, off the main thread (they are read from the database).
 */
class AnalyticsInitializer(private val analyticsRepository: AnalyticsRepository) : Initializer {

    override fun initialize() {
        // initialize returns at once, before the properties are set, and the job belongs to no
        // lifecycle scope.
        GlobalScope.launch(Dispatchers.IO) { analyticsRepository.setUserProperties() }
    }
}
