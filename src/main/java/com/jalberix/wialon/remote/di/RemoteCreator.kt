/*
 * Builds the remote-layer implementations of the data layer's repository interfaces. Each make
 * method creates a new service object and passes it the API endpoints it needs, all taken from
 * this instance's single ApiCreator, along with the shared UrlSource. Most services receive the
 * batch API together with their own endpoint, and some also receive other domains' APIs. Callers
 * decide whether to keep and reuse the services they get back.
 */
package com.jalberix.wialon.remote.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.remote.batch.BatchService
import com.jalberix.wialon.remote.commands.CommandService
import com.jalberix.wialon.remote.events.EventsService
import com.jalberix.wialon.remote.expiration.ExpirationService
import com.jalberix.wialon.remote.geofence.GeoFenceService
import com.jalberix.wialon.remote.gis.GisService
import com.jalberix.wialon.remote.history.HistoryService
import com.jalberix.wialon.remote.item.ItemService
import com.jalberix.wialon.remote.notifications.NotificationService
import com.jalberix.wialon.remote.reports.ReportsService
import com.jalberix.wialon.remote.session.SessionService
import com.jalberix.wialon.remote.video.VideoApiService

class RemoteCreator {

    /**
     * All make methods take their API objects from this one ApiCreator. Whether two services share
     * the same API object depends on ApiCreator.
     */
    private val api = ApiCreator()
    /**
     * UrlSource is referenced directly rather than constructed, so every service built here gets
     * that same value.
     */
    private val urlHelper = UrlSource

    // String fields that arrive as JSON objects or arrays are kept as their raw JSON text
    private fun createGson(): Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, JsonDeserializer<String> { json, _, _ ->
            if (json.isJsonPrimitive) {
                json.asString
            } else {
                json.toString()
            }
        })
        .create()

    /**
     * The arguments are positional. Here the UrlSource comes second, not last as in most other
     * services, so keep this order in step with the BatchService constructor.
     */
    fun makeBatchRemote(): BatchRemote =
        BatchService(api.batchApi(), urlHelper, api.itemApi(), api.eventsApi(), api.geoFenceApi())

    fun makeItemRemote(): ItemRemote =
        ItemService(api.itemApi(), api.eventsApi(), api.batchApi(), urlHelper)

    fun makeSessionRemote(): SessionRemote = SessionService(api.sessionApi(), urlHelper)

    fun makeGisRemote(): GisRemote = GisService(api.gisApi(), api.batchApi(), urlHelper)

    fun makeEventsRemote(): EventsRemote = EventsService(api.eventsApi(), api.batchApi(), urlHelper)

    fun makeHistoryRemote(): HistoryRemote = HistoryService(api.batchApi(), api.eventsApi(), urlHelper)

    /**
     * The UrlSource also sits before the batch API here, so the order differs from
     * makeEventsRemote and makeGisRemote.
     */
    fun makeCommandsRemote(): CommandRemote = CommandService(api.commandApi(), urlHelper, api.batchApi())

    fun makeReportsRemote(): ReportsRemote = ReportsService(api.reportsApi(), urlHelper)

    fun makeExpirationMessageRemote(): ExpirationRemote = ExpirationService(api.expirationApi(), urlHelper)

    fun makeNotificationRemote(): NotificationRemote = NotificationService(api.notificationsApi(), api.batchApi(), urlHelper)

    /**
     * GeoFenceService receives the widest set of APIs: geofence, reports, item and batch, with the
     * UrlSource last.
     */
    fun makeGeoFenceRemote(): GeoFenceRemote = GeoFenceService(
        api.geoFenceApi(), api.reportsApi(), api.itemApi(), api.batchApi(), urlHelper
    )

    fun makeVideoRemote(): VideoRemote = VideoApiService(api.videoApi(), urlHelper)
}
