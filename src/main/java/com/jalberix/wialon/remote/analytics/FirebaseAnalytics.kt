/*
 * Forwards screen views, user identity, user properties and custom events to the Google Firebase
 * Analytics SDK through AnalyticsApi. The isEnabled flag sets the SDK's collection switch when the
 * instance is created, and every method also returns early while it is false.
 */
package com.jalberix.wialon.remote.analytics

import android.content.Context
import android.os.Bundle

import com.jalberix.wialon.data.repository.analytics.AnalyticsApi
import com.google.firebase.analytics.FirebaseAnalytics as GoogleFirebaseAnalytics

class FirebaseAnalytics(
    context: Context,
    private val isEnabled: Boolean
) : AnalyticsApi {

    private val firebaseAnalytics: GoogleFirebaseAnalytics = GoogleFirebaseAnalytics.getInstance(context).apply {
        setAnalyticsCollectionEnabled(isEnabled)
    }

    override fun trackScreen(screenName: String, start: Boolean) {
        if (!isEnabled) return
        // Only a screen start is logged. A call with start false does nothing, and the screen name
        // fills both name and class.
        if (start) {
            val bundle = Bundle().apply {
                putString(GoogleFirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(GoogleFirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            }
            firebaseAnalytics.logEvent(GoogleFirebaseAnalytics.Event.SCREEN_VIEW, bundle)
        }
    }

    override fun setUserId(userId: String) {
        if (!isEnabled) return
        firebaseAnalytics.setUserId(userId)
    }

    override fun setUserProperty(propertyName: String, value: String) {
        if (!isEnabled) return
        firebaseAnalytics.setUserProperty(propertyName, value)
    }

    override fun postEvent(event: String, parameter: String?, value: String?) {
        if (!isEnabled) return
        // Without a parameter name, the event is logged with no bundle and value is ignored.
        if (parameter != null) {
            val bundle = Bundle()
            bundle.putString(parameter, value)
            firebaseAnalytics.logEvent(event, bundle)
        } else {
            firebaseAnalytics.logEvent(event, null)
        }
    }

}
