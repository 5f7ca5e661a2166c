/*
 * Dagger module that builds the app's local and remote data sources as singletons. Two creator
 * objects sit at the root: a LocalCreator made from the injected Context, and a RemoteCreator made
 * with no arguments. Every other provider takes one of them and delegates to one of its make
 * methods. Because each provider here is @Singleton, the component calls it once and hands that
 * same instance to every consumer of the type.
 */
package com.jalberix.wialon.di.module

import android.content.Context

import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.data.repository.batch.BatchRemote
import com.jalberix.wialon.data.repository.command.CommandLocal
import com.jalberix.wialon.data.repository.command.CommandRemote
import com.jalberix.wialon.data.repository.events.EventsRemote
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote
import com.jalberix.wialon.data.repository.gis.GisLocal
import com.jalberix.wialon.data.repository.gis.GisRemote
import com.jalberix.wialon.data.repository.history.HistoryRemote
import com.jalberix.wialon.data.repository.item.ItemLocal
import com.jalberix.wialon.data.repository.item.ItemRemote
import com.jalberix.wialon.data.repository.location.LocationProvider
import com.jalberix.wialon.data.repository.migration.MigrationLocal
import com.jalberix.wialon.data.repository.notification.NotificationLocal
import com.jalberix.wialon.data.repository.notification.NotificationRemote
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.data.repository.session.SessionLocal
import com.jalberix.wialon.data.repository.session.SessionRemote
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal
import com.jalberix.wialon.data.repository.video.VideoRemote
import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal
import com.jalberix.wialon.local.di.LocalCreator
import com.jalberix.wialon.remote.di.RemoteCreator

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * The module has no constructor arguments, so Dagger can create it itself. The Context that
 * provideLocalCreator needs must be bound elsewhere in the same component.
 */
@Module
class DataSourceModule {

    //region LOCAL
    @Singleton
    @Provides
    fun provideLocalCreator(context: Context): LocalCreator = LocalCreator(context)

    /**
     * All local providers take the one shared LocalCreator, so every local source comes from the
     * same creator and Context.
     */
    @Singleton
    @Provides
    fun provideItemLocal(lc: LocalCreator): ItemLocal = lc.makeItemLocal()

    @Singleton
    @Provides
    fun provideWhatsNewLocal(lc: LocalCreator): WhatsNewLocal = lc.makeWhatsNewLocal()

    @Singleton
    @Provides
    fun provideMigrationLocal(lc: LocalCreator): MigrationLocal = lc.makeMigrationLocal()

    @Singleton
    @Provides
    fun provideSessionLocal(lc: LocalCreator): SessionLocal = lc.makeSessionLocal()

    @Singleton
    @Provides
    fun provideUserMessagesLocal(lc: LocalCreator): UserMessagesLocal = lc.makeUserMessagesLocal()

    /**
     * Dagger keys bindings on the return type, not the method name, so this binds GisLocal. Adding
     * a second provider for GisLocal or any other type already bound here fails as a duplicate
     * binding.
     */
    @Singleton
    @Provides
    fun provideAddressCache(lc: LocalCreator): GisLocal = lc.makeGisLocal()

    /**
     * Like the provider above, the method name does not affect the binding; this is the
     * component's single GeoFenceLocal.
     */
    @Singleton
    @Provides
    fun provideGeoFencesCache(lc: LocalCreator): GeoFenceLocal = lc.makeGeoFenceLocal()

    @Singleton
    @Provides
    fun provideCommandLocal(lc: LocalCreator): CommandLocal = lc.makeCommandsLocal()

    @Singleton
    @Provides
    fun provideReportsLocal(lc: LocalCreator): ReportsLocal = lc.makeReportsLocal()

    /**
     * The lowercase letter in the name has no effect on injection; only the AppSettingsLocal
     * return type matters.
     */
    @Singleton
    @Provides
    fun provideappSettingsLocal(lc: LocalCreator): AppSettingsLocal = lc.makeAppSettingsLocal()

    @Singleton
    @Provides
    fun provideExpirationLocal(lc: LocalCreator): ExpirationLocal = lc.makeExpirationLocal()

    /**
     * LocationProvider is built by the Context-backed local creator, not the remote one, so it
     * sits in the local region.
     */
    @Singleton
    @Provides
    fun provideLocationProvider(lc: LocalCreator): LocationProvider = lc.makeLocationProvider()

    @Singleton
    @Provides
    fun provideNotificationLocal(lc: LocalCreator): NotificationLocal = lc.makeNotificationsLocal()

    //endregion


    //region REMOTE
    @Singleton
    @Provides
    fun provideRemoteCreator(): RemoteCreator = RemoteCreator()

    /**
     * Each remote source comes from the one shared RemoteCreator. Its provider takes no Context,
     * so this half of the module does not depend on the Context binding.
     */
    @Singleton
    @Provides
    fun provideBatchRemote(rc: RemoteCreator): BatchRemote = rc.makeBatchRemote()

    @Singleton
    @Provides
    fun provideItemRemote(rc: RemoteCreator): ItemRemote = rc.makeItemRemote()

    @Singleton
    @Provides
    fun provideSessionRemote(rc: RemoteCreator): SessionRemote = rc.makeSessionRemote()

    @Singleton
    @Provides
    fun provideGisRemote(rc: RemoteCreator): GisRemote = rc.makeGisRemote()

    @Singleton
    @Provides
    fun provideEventsRemote(rc: RemoteCreator): EventsRemote = rc.makeEventsRemote()

    @Singleton
    @Provides
    fun provideVideoRemote(rc: RemoteCreator): VideoRemote = rc.makeVideoRemote()

    @Singleton
    @Provides
    fun provideHistoryRemote(rc: RemoteCreator): HistoryRemote = rc.makeHistoryRemote()

    @Singleton
    @Provides
    fun provideCommandsRemote(rc: RemoteCreator): CommandRemote = rc.makeCommandsRemote()

    @Singleton
    @Provides
    fun provideReportsRemote(rc: RemoteCreator): ReportsRemote = rc.makeReportsRemote()

    @Singleton
    @Provides
    fun provideNotificationRemote(rc: RemoteCreator): NotificationRemote = rc.makeNotificationRemote()

    @Singleton
    @Provides
    fun provideGeoFenceRemote(rc: RemoteCreator): GeoFenceRemote = rc.makeGeoFenceRemote()

    /**
     * ExpirationRemote and ExpirationLocal are different types, so both can be bound and injected
     * side by side.
     */
    @Singleton
    @Provides
    fun provideExpirationMessageRemote(rc: RemoteCreator): ExpirationRemote = rc.makeExpirationMessageRemote()
    //endregion
}
