/*
 * Assembles an ItemStateRepository, the widest dependency set in this module, from twelve
 * collaborators. These are a PeriodicWorker, session local and remote stores, user messages, app
 * settings, item local and remote sources, batch and geofence sources, the EventObservable and an
 * AnalyticsRepository. get resolves all twelve providers in a fixed order and hands the results to
 * RepositoriesModule.provideItemState. The module's return value then passes a non-null check. The
 * constructor only stores the providers, so nothing in that graph is built until the first get.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.data.repository.session.SessionRemote;
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal;
import com.jalberix.wialon.data.updater.PeriodicWorker;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.AnalyticsRepository;
import com.jalberix.wialon.domain.repository.ItemStateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideItemStateFactory implements Factory<ItemStateRepository> {
  private final RepositoriesModule module;

  /**
   * The PeriodicWorker is itself supplied through a provider, so a get here may call
   * RepositoriesModule.providePeriodicWorker again unless that provider caches its result.
   */
  private final Provider<PeriodicWorker> workerProvider;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<UserMessagesLocal> userMessagesLocalProvider;

  private final Provider<SessionRemote> sessionRemoteProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<BatchRemote> batchRemoteProvider;

  /**
   * Same EventObservable type used by the Gis, Item, Location and Notification factories; whether
   * they receive one shared instance depends on how these providers are set up.
   */
  private final Provider<EventObservable> eventObservableProvider;

  private final Provider<GeoFenceLocal> geoFenceLocalProvider;

  private final Provider<GeoFenceRemote> geoFenceRemoteProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  /**
   * Parameters come in the same order as the fields and as the module method's parameters. Callers
   * must pass each provider in its matching slot, which the distinct generic types enforce at
   * compile time.
   */
  public RepositoriesModule_ProvideItemStateFactory(RepositoriesModule module, Provider<PeriodicWorker> workerProvider, Provider<SessionLocal> sessionLocalProvider, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    this.module = module;
    this.workerProvider = workerProvider;
    this.sessionLocalProvider = sessionLocalProvider;
    this.userMessagesLocalProvider = userMessagesLocalProvider;
    this.sessionRemoteProvider = sessionRemoteProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.batchRemoteProvider = batchRemoteProvider;
    this.eventObservableProvider = eventObservableProvider;
    this.geoFenceLocalProvider = geoFenceLocalProvider;
    this.geoFenceRemoteProvider = geoFenceRemoteProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
  }

  @Override
  public ItemStateRepository get() {
    // Providers are resolved strictly left to right, from worker to analyticsRepository. A failure
    // in any one of them stops the chain before the module is called, so no partial repository is
    // ever returned.
    return provideItemState(module, workerProvider.get(), sessionLocalProvider.get(), userMessagesLocalProvider.get(), sessionRemoteProvider.get(), appSettingsLocalProvider.get(), itemLocalProvider.get(), itemRemoteProvider.get(), batchRemoteProvider.get(), eventObservableProvider.get(), geoFenceLocalProvider.get(), geoFenceRemoteProvider.get(), analyticsRepositoryProvider.get());
  }

  /**
   * Static alternative to the constructor with identical arguments and effect.
   */
  public static RepositoriesModule_ProvideItemStateFactory create(RepositoriesModule module, Provider<PeriodicWorker> workerProvider, Provider<SessionLocal> sessionLocalProvider, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    return new RepositoriesModule_ProvideItemStateFactory(module, workerProvider, sessionLocalProvider, userMessagesLocalProvider, sessionRemoteProvider, appSettingsLocalProvider, itemLocalProvider, itemRemoteProvider, batchRemoteProvider, eventObservableProvider, geoFenceLocalProvider, geoFenceRemoteProvider, analyticsRepositoryProvider);
  }

  public static ItemStateRepository provideItemState(RepositoriesModule instance, PeriodicWorker worker, SessionLocal sessionLocal, UserMessagesLocal userMessagesLocal, SessionRemote sessionRemote, AppSettingsLocal appSettingsLocal, ItemLocal itemLocal, ItemRemote itemRemote, BatchRemote batchRemote, EventObservable eventObservable, GeoFenceLocal geoFenceLocal, GeoFenceRemote geoFenceRemote, AnalyticsRepository analyticsRepository) {
    // checkNotNullFromProvides turns a null result from provideItemState into a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideItemState(worker, sessionLocal, userMessagesLocal, sessionRemote, appSettingsLocal, itemLocal, itemRemote, batchRemote, eventObservable, geoFenceLocal, geoFenceRemote, analyticsRepository));
  }
}
