/*
 * Builds ExpirationInfo from cached or freshly fetched expiration data and posts the matching
 * badge event on each call.
 */
package com.jalberix.wialon.data.repository.expiration

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.domain.entities.ExpirationInfo
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository

/**
 * Tells how long the account has left and whether to warn the user: the badge while the server
 * asks to warn, the popup at most once a day.
 */
class ExpirationInfoRepositoryImpl(
    private val sessionLocal: SessionLocal,
    private val appSettingsLocal: AppSettingsLocal,
    private val expirationLocal: ExpirationLocal,
    private val expirationRemote: ExpirationRemote,
    private val eventObservable: EventObservable
) : ExpirationInfoRepository {

    override fun getExpirationInfo(forceUpdate: Boolean): ExpirationInfo {
        val cached = expirationLocal.getExpirationData()
        // A checkTime of 0 means the cache was never filled, so the first call always fetches and
        // stores the server's data.
        val data = if (forceUpdate || cached.checkTime == 0L) {
            expirationRemote.getExpirationData(sessionLocal.sid).also { expirationLocal.setExpirationData(it) }
        } else {
            cached
        }
        // For example, daysLeft 5 with alertDays 7 and showMessage true warns; daysLeft 8 does
        // not.
        val shouldShowAlert = data.showMessage && data.daysLeft <= data.alertDays
        // The popup is due once a full day has passed since the last one: a gap of 90000 is due, a
        // gap of 3600 is not.
        val popupDue = sessionLocal.serverTime - appSettingsLocal.dateOfLastAccountExpirationAlert >= DAY_SECONDS
        // Fires on every call, so the badge follows the latest data even when nothing has changed.
        eventObservable.notify(
            if (shouldShowAlert) Event.SHOW_ACCOUNT_EXPIRATION_BADGE else Event.HIDE_ACCOUNT_EXPIRATION_BADGE
        )
        return ExpirationInfo(
            daysLeft = data.daysLeft,
            shouldShowAlert = shouldShowAlert,
            shouldShowPopupAlert = shouldShowAlert && popupDue
        )
    }

    companion object {
        private const val DAY_SECONDS = 86400L
    }
}
