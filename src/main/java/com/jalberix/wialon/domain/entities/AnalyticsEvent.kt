package com.jalberix.wialon.domain.entities

/**
 * One analytics event, optionally with a single parameter and its value.
 */
data class AnalyticsEvent(
    val event: String,
    val parameter: String? = null,
    val value: String? = null
)
