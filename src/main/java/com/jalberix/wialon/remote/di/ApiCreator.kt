/*
 * Holds every remote API object that the service layer uses and hands them out through getters.
 * All of them share one ApiClient built around a single OkHttpClient, so the connection pool and
 * client settings are common to all calls. Each API is created by a lazy delegate on the first
 * call to its getter, and the same instance is returned after that. Some getters return the
 * interface type and others the concrete class, and callers receive that type.
 */
package com.jalberix.wialon.remote.di

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.batch.BatchApi
import com.jalberix.wialon.remote.api.batch.BatchApiImpl
import com.jalberix.wialon.remote.api.commands.CommandApiImpl
import com.jalberix.wialon.remote.api.events.EventsApi
import com.jalberix.wialon.remote.api.events.EventsApiImpl
import com.jalberix.wialon.remote.api.geofence.GeoFenceApi
import com.jalberix.wialon.remote.api.geofence.GeoFenceApiImpl
import com.jalberix.wialon.remote.api.item.ItemApi
import com.jalberix.wialon.remote.api.item.ItemApiImpl
import com.jalberix.wialon.remote.api.notifications.NotificationApi
import com.jalberix.wialon.remote.api.notifications.NotificationApiImpl
import com.jalberix.wialon.remote.api.reports.ReportsApiImpl
import com.jalberix.wialon.remote.api.video.VideoApiImpl
import com.jalberix.wialon.remote.expiration.ExpirationApiImpl
import com.jalberix.wialon.remote.gis.GisApi
import com.jalberix.wialon.remote.gis.GisApiImpl
import com.jalberix.wialon.remote.session.SessionApi
import com.jalberix.wialon.remote.session.SessionApiImpl
import okhttp3.OkHttpClient

/**
 * Builds the API objects of the remote layer around one shared OkHttp client; each API is made
 * once, on first use.
 */
internal class ApiCreator {

    /**
     * Created together with the creator; every lazy API below takes this same instance.
     */
    private val client = ApiClient(OkHttpClient())

    /**
     * lazy runs in its default synchronized mode, so concurrent first calls still build only one
     * instance.
     */
    private val batchApi by lazy { BatchApiImpl(client) }
    private val itemApi by lazy { ItemApiImpl(client) }
    private val eventsApi by lazy { EventsApiImpl(client) }
    private val geoFenceApi by lazy { GeoFenceApiImpl(client) }
    private val sessionApi by lazy { SessionApiImpl(client) }
    private val gisApi by lazy { GisApiImpl(client) }
    private val commandApi by lazy { CommandApiImpl(client) }
    private val reportsApi by lazy { ReportsApiImpl(client) }
    private val expirationApi by lazy { ExpirationApiImpl(client) }
    private val notificationsApi by lazy { NotificationApiImpl(client) }
    private val videoApi by lazy { VideoApiImpl(client) }

    fun batchApi(): BatchApi = batchApi

    fun itemApi(): ItemApi = itemApi

    fun eventsApi(): EventsApi = eventsApi

    fun geoFenceApi(): GeoFenceApi = geoFenceApi

    fun sessionApi(): SessionApi = sessionApi

    fun gisApi(): GisApi = gisApi

    fun commandApi(): CommandApiImpl = commandApi

    fun reportsApi(): ReportsApiImpl = reportsApi

    fun expirationApi(): ExpirationApiImpl = expirationApi

    fun notificationsApi(): NotificationApi = notificationsApi

    fun videoApi(): VideoApiImpl = videoApi
}
