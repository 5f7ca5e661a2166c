/*
 * Supplies a BatchRepository built from eleven collaborators. These are batch, item, session and
 * notification data sources, settings, user-message and geofence local stores, an EventObservable
 * and an AnalyticsRepository. Construction only keeps the providers. Each get() resolves every one
 * of them and passes them with the stored RepositoriesModule to provideBatchRepository. A null
 * result is refused. Because nothing is cached here, each call repeats the full resolution.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.notification.NotificationRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.data.repository.session.SessionRemote;
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.AnalyticsRepository;
import com.jalberix.wialon.domain.repository.BatchRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideBatchRepositoryFactory implements Factory<BatchRepository> {
  private final RepositoriesModule module;

  private final Provider<BatchRemote> batchRemoteProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<SessionRemote> sessionRemoteProvider;

  private final Provider<UserMessagesLocal> userMessagesLocalProvider;

  private final Provider<NotificationRemote> notificationRemoteProvider;

  private final Provider<GeoFenceLocal> geoFenceLocalProvider;

  private final Provider<EventObservable> eventObservableProvider;

  /**
   * The only dependency of this factory taken from the domain repository package rather than the
   * data repository package. Resolving it can therefore involve a repository of its own, not just
   * a data source.
   */
  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  /**
   * Records the module and eleven providers without calling them, so no collaborator is created
   * until get(). Null arguments are accepted here and only fail when get() dereferences them.
   */
  public RepositoriesModule_ProvideBatchRepositoryFactory(RepositoriesModule module, Provider<BatchRemote> batchRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<NotificationRemote> notificationRemoteProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<EventObservable> eventObservableProvider, Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    this.module = module;
    this.batchRemoteProvider = batchRemoteProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.sessionLocalProvider = sessionLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.sessionRemoteProvider = sessionRemoteProvider;
    this.userMessagesLocalProvider = userMessagesLocalProvider;
    this.notificationRemoteProvider = notificationRemoteProvider;
    this.geoFenceLocalProvider = geoFenceLocalProvider;
    this.eventObservableProvider = eventObservableProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
  }

  @Override
  public BatchRepository get() {
    // Providers are queried left to right: batchRemote, itemLocal, itemRemote, sessionLocal,
    // appSettingsLocal, sessionRemote, userMessagesLocal, notificationRemote, geoFenceLocal,
    // eventObservable, analyticsRepository. The AnalyticsRepository is resolved last. A failure in
    // any earlier provider means it is never requested and no BatchRepository is built.
    return provideBatchRepository(module, batchRemoteProvider.get(), itemLocalProvider.get(), itemRemoteProvider.get(), sessionLocalProvider.get(), appSettingsLocalProvider.get(), sessionRemoteProvider.get(), userMessagesLocalProvider.get(), notificationRemoteProvider.get(), geoFenceLocalProvider.get(), eventObservableProvider.get(), analyticsRepositoryProvider.get());
  }

  /**
   * Same as the constructor, with providers passed in identical order.
   */
  public static RepositoriesModule_ProvideBatchRepositoryFactory create(RepositoriesModule module, Provider<BatchRemote> batchRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<NotificationRemote> notificationRemoteProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<EventObservable> eventObservableProvider, Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    return new RepositoriesModule_ProvideBatchRepositoryFactory(module, batchRemoteProvider, itemLocalProvider, itemRemoteProvider, sessionLocalProvider, appSettingsLocalProvider, sessionRemoteProvider, userMessagesLocalProvider, notificationRemoteProvider, geoFenceLocalProvider, eventObservableProvider, analyticsRepositoryProvider);
  }

  /**
   * The parameter order must match the module method exactly. All eleven types differ, so a
   * mismatch is a compile error, not a silent swap. The module's return value goes through
   * checkNotNullFromProvides, which throws NullPointerException on null.
   */
  public static BatchRepository provideBatchRepository(RepositoriesModule instance, BatchRemote batchRemote, ItemLocal itemLocal, ItemRemote itemRemote, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal, SessionRemote sessionRemote, UserMessagesLocal userMessagesLocal, NotificationRemote notificationRemote, GeoFenceLocal geoFenceLocal, EventObservable eventObservable, AnalyticsRepository analyticsRepository) {
    return Preconditions.checkNotNullFromProvides(instance.provideBatchRepository(batchRemote, itemLocal, itemRemote, sessionLocal, appSettingsLocal, sessionRemote, userMessagesLocal, notificationRemote, geoFenceLocal, eventObservable, analyticsRepository));
  }
}
