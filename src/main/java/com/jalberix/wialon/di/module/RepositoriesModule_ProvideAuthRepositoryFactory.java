/*
 * Supplies a SessionRepository through the module method named provideAuthRepository. That method
 * draws on ten collaborators: session, item and geofence data in both local and remote forms, plus
 * GIS, report and application-settings local stores and an EventObservable. The constructor only
 * records the providers. Every get() resolves all ten, in a fixed order, and passes them with the
 * stored RepositoriesModule to the static helper. The helper calls the module and refuses a null
 * result. No instance is cached by this class.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.data.repository.gis.GisLocal;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.reports.ReportsLocal;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.data.repository.session.SessionRemote;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideAuthRepositoryFactory implements Factory<SessionRepository> {
  private final RepositoriesModule module;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<SessionRemote> sessionRemoteProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<GisLocal> gisLocalProvider;

  private final Provider<GeoFenceLocal> geoFenceLocalProvider;

  private final Provider<ReportsLocal> reportsLocalProvider;

  private final Provider<EventObservable> eventObservableProvider;

  private final Provider<GeoFenceRemote> geoFenceRemoteProvider;

  /**
   * Stores the ten providers without calling any of them. Building this factory therefore creates
   * no data source; all resolution is deferred to get(). Nothing here checks for null, so a null
   * provider only shows up as a NullPointerException when get() reaches it.
   */
  public RepositoriesModule_ProvideAuthRepositoryFactory(RepositoriesModule module, Provider<SessionLocal> sessionLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<GisLocal> gisLocalProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<ReportsLocal> reportsLocalProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider) {
    this.module = module;
    this.sessionLocalProvider = sessionLocalProvider;
    this.sessionRemoteProvider = sessionRemoteProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.gisLocalProvider = gisLocalProvider;
    this.geoFenceLocalProvider = geoFenceLocalProvider;
    this.reportsLocalProvider = reportsLocalProvider;
    this.eventObservableProvider = eventObservableProvider;
    this.geoFenceRemoteProvider = geoFenceRemoteProvider;
  }

  @Override
  public SessionRepository get() {
    // Arguments are evaluated left to right. The resolution order is sessionLocal, sessionRemote,
    // itemRemote, itemLocal, appSettingsLocal, gisLocal, geoFenceLocal, reportsLocal,
    // eventObservable, then geoFenceRemote. If, for example, the fifth provider throws, the first
    // four have already run, the last five are never asked, and the module method is not called.
    return provideAuthRepository(module, sessionLocalProvider.get(), sessionRemoteProvider.get(), itemRemoteProvider.get(), itemLocalProvider.get(), appSettingsLocalProvider.get(), gisLocalProvider.get(), geoFenceLocalProvider.get(), reportsLocalProvider.get(), eventObservableProvider.get(), geoFenceRemoteProvider.get());
  }

  /**
   * Equivalent to the constructor and passes the providers in exactly the same order.
   */
  public static RepositoriesModule_ProvideAuthRepositoryFactory create(RepositoriesModule module, Provider<SessionLocal> sessionLocalProvider, Provider<SessionRemote> sessionRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<GisLocal> gisLocalProvider, Provider<GeoFenceLocal> geoFenceLocalProvider, Provider<ReportsLocal> reportsLocalProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider) {
    return new RepositoriesModule_ProvideAuthRepositoryFactory(module, sessionLocalProvider, sessionRemoteProvider, itemRemoteProvider, itemLocalProvider, appSettingsLocalProvider, gisLocalProvider, geoFenceLocalProvider, reportsLocalProvider, eventObservableProvider, geoFenceRemoteProvider);
  }

  /**
   * The parameters mirror the module method's order: sessionLocal, sessionRemote, itemRemote,
   * itemLocal, appSettingsLocal, gisLocal, geoFenceLocal, reportsLocal, eventObservable,
   * geoFenceRemote. Every parameter has a distinct type, so a reordering would fail to compile
   * rather than silently swap values. A null result throws NullPointerException.
   */
  public static SessionRepository provideAuthRepository(RepositoriesModule instance, SessionLocal sessionLocal, SessionRemote sessionRemote, ItemRemote itemRemote, ItemLocal itemLocal, AppSettingsLocal appSettingsLocal, GisLocal gisLocal, GeoFenceLocal geoFenceLocal, ReportsLocal reportsLocal, EventObservable eventObservable, GeoFenceRemote geoFenceRemote) {
    return Preconditions.checkNotNullFromProvides(instance.provideAuthRepository(sessionLocal, sessionRemote, itemRemote, itemLocal, appSettingsLocal, gisLocal, geoFenceLocal, reportsLocal, eventObservable, geoFenceRemote));
  }
}
