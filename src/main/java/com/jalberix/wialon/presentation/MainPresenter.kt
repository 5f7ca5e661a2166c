/*
 * Connects the main screen's view to domain use cases. It keeps the screen's keep-awake mode in
 * line with stored settings, reacts to power changes, drives the app-update dialog and posts
 * analytics events. Settings load on onStart, and again on each SETTINGS_UPDATE event while the
 * subscription made in attachView is active. The loaded mode is cached in currentBlockScreenMode,
 * which the power callbacks read. Every view call goes through ifViewAttached, so it is skipped
 * when no view is attached.
 */
package com.jalberix.wialon.presentation

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.LoadSettings
import com.jalberix.wialon.domain.interactor.SaveVersionCodeToSkip
import com.jalberix.wialon.domain.interactor.ShouldShowAppUpdateDialog
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class MainPresenter @Inject constructor(private val eventObservable: EventObservable,
                                        private val subscriber: EventSubscriber,
                                        private val loadSettings: LoadSettings,
                                        private val shouldShowAppUpdateDialog: ShouldShowAppUpdateDialog,
                                        private val saveVersionCodeToSkip: SaveVersionCodeToSkip,
                                        private val analyticsPostEvent: AnalyticsPostEvent) :
        MvpBasePresenter<MainContract.ContractView>(), MainContract.Presenter {

    /**
     * Starts in the charging-dependent mode, so power events that arrive before the first settings
     * load still toggle keep-screen-on.
     */
    var currentBlockScreenMode = AUTO_LOCK_DISABLED_ON_CHARGING
    /**
     * Holds the id returned by subscribe; an empty string means there is no active subscription.
     */
    private var subscriberBlockScreenSettingChanged = ""

    companion object {
        /**
         * Of the three modes, only this one makes onPowerConnected and onPowerDisconnected act.
         */
        const val AUTO_LOCK_DISABLED_ON_CHARGING = 0
        const val AUTO_LOCK_DISABLED = 1
        const val AUTO_LOCK_ENABLED = 2
    }

    override fun postAnalyticsEvent(name: String) {
        // The callback passed to execute is empty, so the outcome of posting is ignored.
        analyticsPostEvent.params(AnalyticsEvent(name)).execute { }
    }

    override fun onConnectivityRestored() {
        eventObservable.notify(Event.CONNECTIVITY_RESTORED)
    }

    override fun attachView(view: MainContract.ContractView) {
        super.attachView(view)
        // This guard keeps a repeated attach without a detach from registering a second settings
        // subscriber.
        if (subscriberBlockScreenSettingChanged.isEmpty()) {
            subscriberBlockScreenSettingChanged = subscriber.subscribe(Event.SETTINGS_UPDATE) { applyBlockScreenSetting() }
        }
    }

    override fun detachView() {
        super.detachView()
        // The stored id is cleared here, so a later attach subscribes again.
        subscriber.unsubscribe(subscriberBlockScreenSettingChanged)
        subscriberBlockScreenSettingChanged = ""
    }

    override fun onStart() {
        applyBlockScreenSetting()
    }

    private fun applyBlockScreenSetting() {
        // The failure branch is empty, so after a failed load the previous mode is kept and the
        // view is not told.
        loadSettings.execute { result ->
            result.either({ }) { settings ->
                currentBlockScreenMode = settings.blockScreenMode
                // The cached mode is assigned before the view check, so it updates even if the
                // view has detached meanwhile.
                ifViewAttached { it.initScreenMode(currentBlockScreenMode) }
            }
        }
    }

    override fun onShowUpdateDialogLaterClicked() {
        analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Next_time")).execute { }
    }

    override fun onSkipThisVersionClicked(availableVersionCode: Int) {
        saveVersionCodeToSkip.setVersionCodeToSkip(availableVersionCode)
        analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Skip")).execute { }
    }

    override fun onUpdateAppClicked() {
        // The store launch and the Update event both need an attached view, so a click without one
        // logs nothing.
        ifViewAttached {
            it.showPlayStore()
            analyticsPostEvent.params(AnalyticsEvent("New_version", "New_version", "Update")).execute { }
        }
    }

    override fun onAppUpdateAvailable(availableVersionCode: Int) {
        // The dialog appears only when the use case approves this code and a view is attached.
        if (shouldShowAppUpdateDialog.shouldShowAppUpdateDialog(availableVersionCode)) {
            ifViewAttached { it.showUpdateDialog(availableVersionCode) }
        }
    }

    override fun onPowerConnected() {
        // With mode 1 or 2 cached, plugging in the charger changes nothing here.
        if (currentBlockScreenMode == AUTO_LOCK_DISABLED_ON_CHARGING) ifViewAttached { it.enableKeepScreenOn() }
    }

    override fun onPowerDisconnected() {
        if (currentBlockScreenMode == AUTO_LOCK_DISABLED_ON_CHARGING) ifViewAttached { it.disableKeepScreenOn() }
    }
}
