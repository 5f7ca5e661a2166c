package com.jalberix.wialon.presentation

/**
 * Presenter that reports user actions to analytics under an event name. The default reports
 * nothing; presenters with an analytics use case override it.
 */
interface AnalyticsPresenter {

    fun postAnalyticsEvent(name: String) {}
}
