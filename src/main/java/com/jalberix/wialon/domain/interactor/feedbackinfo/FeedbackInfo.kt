/*
 * Holds the user, app, OS and date strings that GetFeedbackInfo gathers.
 */
package com.jalberix.wialon.domain.interactor.feedbackinfo

class FeedbackInfo(
        val userName: String,
        val userUniqueId: String,
        val platform: String,
        val appVersion: String,
        val osVersion: String,
        val dateYearMonth: String,
        val dateMonthDay: String)
