/*
 * Both hooks are default methods with empty bodies, so implementing this interface adds no
 * required members.
 */
package com.jalberix.wialon.presentation

/**
 * Presenter that reports its screen and user actions to analytics. The defaults report nothing;
 * presenters with an analytics use case override them.
 */
interface AnalyticsPresenter {

    fun trackScreen() {}

    fun postAnalyticsEvent(name: String) {}
}
