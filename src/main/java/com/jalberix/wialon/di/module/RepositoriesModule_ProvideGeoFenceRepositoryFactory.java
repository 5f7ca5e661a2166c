/*
 * Supplies a GeoFenceRepository from a SessionLocal, an EventObservable, a GeoFenceRemote and a
 * GeoFenceLocal. The factory stores their providers at construction. On each get() it resolves all
 * four and passes them with the stored RepositoriesModule to provideGeoFenceRepository. A null
 * result is refused. Nothing is cached, so repeated calls repeat the resolution and the module
 * call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.GeoFenceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideGeoFenceRepositoryFactory implements Factory<GeoFenceRepository> {
  private final RepositoriesModule module;

  private final Provider<SessionLocal> sessionProvider;

  private final Provider<EventObservable> eventObservableProvider;

  private final Provider<GeoFenceRemote> geoFenceRemoteProvider;

  private final Provider<GeoFenceLocal> geoFenceLocalProvider;

  public RepositoriesModule_ProvideGeoFenceRepositoryFactory(RepositoriesModule module, Provider<SessionLocal> sessionProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<GeoFenceLocal> geoFenceLocalProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.eventObservableProvider = eventObservableProvider;
    this.geoFenceRemoteProvider = geoFenceRemoteProvider;
    this.geoFenceLocalProvider = geoFenceLocalProvider;
  }

  @Override
  public GeoFenceRepository get() {
    // Evaluation is left to right: session, eventObservable, geoFenceRemote, then geoFenceLocal. A
    // provider that throws stops the sequence before the later ones are asked, and before the
    // module method runs.
    return provideGeoFenceRepository(module, sessionProvider.get(), eventObservableProvider.get(), geoFenceRemoteProvider.get(), geoFenceLocalProvider.get());
  }

  public static RepositoriesModule_ProvideGeoFenceRepositoryFactory create(RepositoriesModule module, Provider<SessionLocal> sessionProvider, Provider<EventObservable> eventObservableProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<GeoFenceLocal> geoFenceLocalProvider) {
    return new RepositoriesModule_ProvideGeoFenceRepositoryFactory(module, sessionProvider, eventObservableProvider, geoFenceRemoteProvider, geoFenceLocalProvider);
  }

  public static GeoFenceRepository provideGeoFenceRepository(RepositoriesModule instance, SessionLocal session, EventObservable eventObservable, GeoFenceRemote geoFenceRemote, GeoFenceLocal geoFenceLocal) {
    // The static form lets a caller holding resolved values skip the providers. It keeps the
    // module's argument order and the same non-null check, which throws NullPointerException on a
    // null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideGeoFenceRepository(session, eventObservable, geoFenceRemote, geoFenceLocal));
  }
}
