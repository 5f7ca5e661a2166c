/*
 * Sends help-screen events to Firebase Analytics: the device language, an opened question and a
 * rating. Each public method fills a Bundle under fixed event and parameter names and hands it to
 * logEvent. logEvent looks up the default Firebase app on every call and drops the event when none
 * exists, and nothing is kept between calls.
 */
package com.jalberix.faq.data

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

/**
 * Reports use of the help screens to the app's analytics. Nothing is sent while Firebase is not
 * set up in the app.
 */
object Analytics {

    private const val EVENT_LANGUAGE = "faq_language"
    private const val EVENT_QUESTION = "faq_question"
    private const val EVENT_RATING = "faq_rating"
    private const val PARAM_LANGUAGE = "language"
    private const val PARAM_QUESTION = "question"
    private const val PARAM_LIKE = "like"

    /** The device language the help is read in. */
    fun sendFaqLanguage() {
        // Sends the default locale's language code, such as "en", not its display name.
        logEvent(EVENT_LANGUAGE, Bundle().apply { putString(PARAM_LANGUAGE, Locale.getDefault().language) })
    }

    /** A question was opened; "Other" stands for the feedback mail. */
    fun sendFaqQuestion(textId: String) {
        logEvent(EVENT_QUESTION, Bundle().apply { putString(PARAM_QUESTION, textId) })
    }

    /** The answer to a question was rated helpful or not. */
    fun sendFaqRating(textId: String, isLike: Boolean) {
        logEvent(EVENT_RATING, Bundle().apply {
            putString(PARAM_QUESTION, textId)
            // The flag travels as the text "true" or "false".
            putString(PARAM_LIKE, isLike.toString())
        })
    }

    private fun logEvent(name: String, params: Bundle) {
        // getInstance throws while the default Firebase app is not initialised.
        val app = try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            return
        }
        FirebaseAnalytics.getInstance(app.applicationContext).logEvent(name, params)
    }
}
