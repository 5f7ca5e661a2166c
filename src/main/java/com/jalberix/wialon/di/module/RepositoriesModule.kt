/*
 * Builds the app's repository layer for Dagger. The module turns local, remote, session and
 * event-bus sources into repository implementations bound to the domain repository interfaces.
 * Each provider is scoped @Singleton, so a component with that scope creates one instance of each
 * and hands it to every consumer. Dagger fills the parameters by type from the included
 * DataSourceModule, from other bindings in the graph, and from providers in this same module. For
 * example, ItemStateRepository and BatchRepository both use the AnalyticsRepository built below,
 * and ItemStateRepository also uses the PeriodicWorker built below.
 */
package com.jalberix.wialon.di.module

import android.content.Context

import com.jalberix.wialon.data.repository.MapLayersRepositoryImpl
import com.jalberix.wialon.data.repository.SettingsDataRepository
import com.jalberix.wialon.data.repository.analytics.AnalyticsDataRepository
import com.jalberix.wialon.data.repository.application.AppSettingsDataRepository
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchDataRepository
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.command.CommandDataRepository
import com.jalberix.wialon.data.repository.command.CommandLocal
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.events.EventsDataRepository
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationInfoRepositoryImpl
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceDataRepository
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.gis.GisLocal
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.gis.GisRepositoryImpl
import com.jalberix.wialon.data.repository.history.HistoryDataRepository
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemDataRepository
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.item.ItemStateDataRepository
import com.jalberix.wialon.data.repository.location.LocationDataRepository
import com.jalberix.wialon.data.repository.location.LocationProvider
import com.jalberix.wialon.data.repository.migration.MigrationDataRepository
import com.jalberix.wialon.data.repository.migration.MigrationLocal
import com.jalberix.wialon.data.repository.notification.NotificationDataRepository
import com.jalberix.wialon.data.repository.notification.NotificationLocal
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.reports.ReportsDataRepository
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.SessionDataRepository
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.data.repository.usermessages.UserMessagesRepositoryImpl
import com.jalberix.wialon.data.repository.video.VideoDataRepository
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.data.repository.whatsnew.WhatNewDataRepository
import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal
import com.jalberix.wialon.data.updater.PeriodicWorker
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.BatchRepository
import com.jalberix.wialon.domain.repository.CommandRepository
import com.jalberix.wialon.domain.repository.EventsRepository
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository
import com.jalberix.wialon.domain.repository.GeoFenceRepository
import com.jalberix.wialon.domain.repository.GisRepository
import com.jalberix.wialon.domain.repository.HistoryRepository
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ItemStateRepository
import com.jalberix.wialon.domain.repository.LocationRepository
import com.jalberix.wialon.domain.repository.MapLayersRepository
import com.jalberix.wialon.domain.repository.MigrationRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.SettingsRepository
import com.jalberix.wialon.domain.repository.UserMessagesRepository
import com.jalberix.wialon.domain.repository.VideoRepository
import com.jalberix.wialon.domain.repository.WhatsNewRepository
import com.jalberix.wialon.remote.di.AnalyticsCreator

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Including DataSourceModule adds its bindings to any component that installs this module, so the
 * Local and Remote parameters below can be resolved if that module declares them; it does not have
 * to be listed separately.
 */
@Module(includes = [DataSourceModule::class])
class RepositoriesModule {

    /**
     * Scoped as a singleton so that every repository asking for a PeriodicWorker gets the same
     * one; in this module that is only ItemStateDataRepository.
     */
    @Provides
    @Singleton
    fun providePeriodicWorker(): PeriodicWorker {
        return PeriodicWorker()
    }

    /**
     * Dagger matches parameters by type, not by position or name, so the parameter order here does
     * not need to follow the constructor. The call passes batchRemote before observable, which is
     * the order SettingsDataRepository takes; because all five types differ, a wrong order fails
     * to compile rather than mixing up sources.
     */
    @Provides
    @Singleton
    fun provideSettingsRepository(
        context: Context,
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        observable: EventObservable,
        batchRemote: BatchRemote
    ): SettingsRepository {
        return SettingsDataRepository(context, sessionLocal, appSettingsLocal, batchRemote, observable)
    }

    @Provides
    @Singleton
    fun whatsNewRepository(whatsNewLocal: WhatsNewLocal): WhatsNewRepository {
        return WhatNewDataRepository(whatsNewLocal)
    }

    @Provides
    @Singleton
    fun videoRepository(videoRemote: VideoRemote): VideoRepository {
        return VideoDataRepository(videoRemote)
    }

    @Provides
    @Singleton
    fun provideAppSettingsRepository(appSettingsLocal: AppSettingsLocal): AppSettingsRepository {
        return AppSettingsDataRepository(appSettingsLocal)
    }

    /**
     * Needs twelve dependencies, and one of them, AnalyticsRepository, comes from
     * provideAnalyticsRepository in this module, so Dagger builds the analytics repository first.
     * Both singletons are then shared with BatchRepository rather than created twice.
     */
    @Provides
    @Singleton
    fun provideItemState(
        worker: PeriodicWorker,
        sessionLocal: SessionLocal,
        userMessagesLocal: UserMessagesLocal,
        sessionRemote: SessionRemote,
        appSettingsLocal: AppSettingsLocal,
        itemLocal: ItemLocal,
        itemRemote: ItemRemote,
        batchRemote: BatchRemote,
        eventObservable: EventObservable,
        geoFenceLocal: GeoFenceLocal,
        geoFenceRemote: GeoFenceRemote,
        analyticsRepository: AnalyticsRepository
    ): ItemStateRepository {
        // The argument order matches the parameter list one to one; the worker passed first is the
        // shared PeriodicWorker singleton.
        return ItemStateDataRepository(
            worker,
            sessionLocal,
            userMessagesLocal,
            sessionRemote,
            appSettingsLocal,
            itemLocal,
            itemRemote,
            batchRemote,
            eventObservable,
            geoFenceLocal,
            geoFenceRemote,
            analyticsRepository
        )
    }

    /**
     * Binds the SessionRepository interface despite the method name. It reads the item, GIS,
     * geofence and reports local stores alongside the session sources, so one session repository
     * has access to every store listed here.
     */
    @Provides
    @Singleton
    fun provideAuthRepository(
        sessionLocal: SessionLocal,
        sessionRemote: SessionRemote,
        itemRemote: ItemRemote,
        itemLocal: ItemLocal,
        appSettingsLocal: AppSettingsLocal,
        gisLocal: GisLocal,
        geoFenceLocal: GeoFenceLocal,
        reportsLocal: ReportsLocal,
        eventObservable: EventObservable,
        geoFenceRemote: GeoFenceRemote
    ): SessionRepository {
        return SessionDataRepository(
            sessionLocal,
            sessionRemote,
            itemRemote,
            itemLocal,
            appSettingsLocal,
            gisLocal,
            geoFenceLocal,
            reportsLocal,
            eventObservable,
            geoFenceRemote
        )
    }

    /**
     * ItemDataRepository takes itemRemote before itemLocal, the reverse of this parameter list;
     * the distinct types keep a swap from compiling.
     */
    @Provides
    @Singleton
    fun provideItemRepository(
        itemLocal: ItemLocal,
        itemRemote: ItemRemote,
        sessionLocal: SessionLocal,
        eventObservable: EventObservable
    ): ItemRepository {
        return ItemDataRepository(itemRemote, itemLocal, sessionLocal, eventObservable)
    }

    /**
     * Shares the AnalyticsRepository singleton with ItemStateRepository and is the only repository
     * here that takes NotificationRemote together with BatchRemote.
     */
    @Provides
    @Singleton
    fun provideBatchRepository(
        batchRemote: BatchRemote,
        itemLocal: ItemLocal,
        itemRemote: ItemRemote,
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        sessionRemote: SessionRemote,
        userMessagesLocal: UserMessagesLocal,
        notificationRemote: NotificationRemote,
        geoFenceLocal: GeoFenceLocal,
        eventObservable: EventObservable,
        analyticsRepository: AnalyticsRepository
    ): BatchRepository {
        // The order differs from the parameter list: appSettingsLocal comes third, itemRemote and
        // sessionLocal follow it, and sessionRemote comes after userMessagesLocal. A reorder must
        // follow BatchDataRepository's constructor, not the list above.
        return BatchDataRepository(
            batchRemote,
            itemLocal,
            appSettingsLocal,
            itemRemote,
            sessionLocal,
            userMessagesLocal,
            sessionRemote,
            geoFenceLocal,
            notificationRemote,
            eventObservable,
            analyticsRepository
        )
    }

    /**
     * Takes no dependencies, so this binding needs nothing from DataSourceModule or the rest of
     * the graph.
     */
    @Provides
    @Singleton
    fun provideMapLayersRepository(): MapLayersRepository {
        return MapLayersRepositoryImpl()
    }

    /**
     * The parameters ch and gap are passed straight to GisRepositoryImpl as the GisLocal and
     * GisRemote sources; only their types matter to Dagger.
     */
    @Provides
    @Singleton
    fun provideGisRepository(
        ch: GisLocal,
        gap: GisRemote,
        session: SessionLocal,
        eventObservable: EventObservable
    ): GisRepository {
        return GisRepositoryImpl(ch, gap, session, eventObservable)
    }

    /**
     * Events are built from EventsRemote plus the batch, item and session sources; no
     * EventObservable is injected here, unlike most repositories in this module.
     */
    @Provides
    @Singleton
    fun provideEventsRepository(
        eventsRemote: EventsRemote,
        batchRemote: BatchRemote,
        itemRemote: ItemRemote,
        itemLocal: ItemLocal,
        session: SessionLocal
    ): EventsRepository {
        return EventsDataRepository(eventsRemote, batchRemote, itemRemote, itemLocal, session)
    }

    /**
     * Shares EventsRemote with EventsRepository, since both inject the same binding, and adds
     * HistoryRemote and app settings.
     */
    @Provides
    @Singleton
    fun provideHistoryRepository(
        eventsRemote: EventsRemote,
        historyRemote: HistoryRemote,
        itemLocal: ItemLocal,
        session: SessionLocal,
        appSettingsLocal: AppSettingsLocal
    ): HistoryRepository {
        return HistoryDataRepository(eventsRemote, historyRemote, itemLocal, session, appSettingsLocal)
    }

    /**
     * Uses one remote and one local command source plus the session store.
     */
    @Provides
    @Singleton
    fun provideCommandRepository(
        remote: CommandRemote,
        local: CommandLocal,
        session: SessionLocal
    ): CommandRepository {
        return CommandDataRepository(remote, local, session)
    }

    /**
     * ReportsDataRepository receives local before remote, which is the reverse of this parameter
     * order.
     */
    @Provides
    @Singleton
    fun provideReportsRepository(
        remote: ReportsRemote,
        local: ReportsLocal,
        session: SessionLocal,
        geoFenceRemote: GeoFenceRemote,
        batchRemote: BatchRemote,
        itemRemote: ItemRemote,
        observable: EventObservable
    ): ReportsRepository {
        return ReportsDataRepository(local, remote, session, geoFenceRemote, batchRemote, itemRemote, observable)
    }

    /**
     * This repository and MigrationRepository are the two here that take NotificationLocal.
     */
    @Provides
    @Singleton
    fun provideNotificationRepository(
        remote: NotificationRemote,
        itemRemote: ItemRemote,
        session: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        notificationLocal: NotificationLocal,
        eventObservable: EventObservable
    ): NotificationRepository {
        return NotificationDataRepository(
            remote,
            itemRemote,
            session,
            appSettingsLocal,
            notificationLocal,
            eventObservable
        )
    }

    /**
     * A geofence-only repository; the same GeoFenceLocal and GeoFenceRemote types also feed the
     * item-state, session, batch and reports repositories.
     */
    @Provides
    @Singleton
    fun provideGeoFenceRepository(
        session: SessionLocal,
        eventObservable: EventObservable,
        geoFenceRemote: GeoFenceRemote,
        geoFenceLocal: GeoFenceLocal
    ): GeoFenceRepository {
        return GeoFenceDataRepository(session, eventObservable, geoFenceRemote, geoFenceLocal)
    }

    /**
     * Wraps the device LocationProvider and publishes through the shared EventObservable type.
     */
    @Provides
    @Singleton
    fun provideLocationRepository(
        locationProvider: LocationProvider,
        eventObservable: EventObservable
    ): LocationRepository {
        return LocationDataRepository(locationProvider, eventObservable)
    }

    @Provides
    @Singleton
    fun provideAnalyticsRepository(
        context: Context,
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal
    ): AnalyticsRepository {
        // The three boolean flags are passed to AnalyticsCreator exactly as written. Changing them
        // changes how the analytics remote is configured for the whole app, since this singleton
        // is reused by ItemState and Batch.
        return AnalyticsDataRepository(
            AnalyticsCreator(
                context,
                true,
                false,
                true
            ).makeAnalyticsRemote(),
            sessionLocal,
            appSettingsLocal
        )
    }

    /**
     * Binds ExpirationInfoRepository, combining session, app settings, expiration local and remote
     * sources, and the event bus.
     */
    @Provides
    @Singleton
    fun provideExpirationMessageRepository(
        sessionLocal: SessionLocal,
        appSettingsLocal: AppSettingsLocal,
        expirationLocal: ExpirationLocal,
        expirationRemote: ExpirationRemote,
        eventObservable: EventObservable
    ): ExpirationInfoRepository {
        return ExpirationInfoRepositoryImpl(
            sessionLocal,
            appSettingsLocal,
            expirationLocal,
            expirationRemote,
            eventObservable
        )
    }

    /**
     * User messages use only their local store and the event bus; UserMessagesLocal is also
     * injected into the item-state and batch repositories, so it is shared beyond this repository.
     */
    @Provides
    @Singleton
    fun provideUserMessageseRepository(
        userMessagesLocal: UserMessagesLocal,
        eventObservable: EventObservable
        ): UserMessagesRepository{
        return UserMessagesRepositoryImpl(
            userMessagesLocal,
            eventObservable)
    }

    /**
     * Migration is built from local sources only, so it needs no session or remote binding.
     */
    @Provides
    @Singleton
    fun provideMigrationRepository(
        migrationLocal: MigrationLocal,
        notificationLocal: NotificationLocal
    ): MigrationRepository {
        return MigrationDataRepository(migrationLocal, notificationLocal)
    }
}
