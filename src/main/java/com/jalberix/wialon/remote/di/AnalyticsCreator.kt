/*
 * Creates the analytics remote and works out once whether it may collect events.
 */
package com.jalberix.wialon.remote.di

import android.content.Context
import com.jalberix.wialon.data.repository.analytics.AnalyticsApi
import com.jalberix.wialon.remote.analytics.FirebaseAnalytics

/**
 * Builds the analytics remote. Events are collected when analytics is enabled and, in a debug
 * build, only when collecting in debug builds is allowed too.
 */
class AnalyticsCreator(
    private val context: Context,
    private val isAnalyticsEnabled: Boolean,
    private val isDebugBuild: Boolean,
    private val isCollectedInDebug: Boolean
) {

    /**
     * A release build needs only analytics enabled. A debug build also needs isCollectedInDebug,
     * so enabled, debug and not allowed gives false.
     */
    fun makeAnalyticsRemote(): AnalyticsApi =
        FirebaseAnalytics(context, isAnalyticsEnabled && (!isDebugBuild || isCollectedInDebug))
}
