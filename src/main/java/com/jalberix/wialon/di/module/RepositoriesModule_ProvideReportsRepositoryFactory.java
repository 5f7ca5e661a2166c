/*
 * Builds a ReportsRepository from a ReportsRemote and ReportsLocal plus a SessionLocal,
 * GeoFenceRemote, BatchRemote, ItemRemote and EventObservable. All seven providers are stored at
 * construction and resolved on every get in parameter order. The values go to
 * RepositoriesModule.provideReportsRepository, whose result must be non-null. Several of these
 * dependency types also feed other factories here, such as ItemRemote for notifications and
 * BatchRemote for settings and item state. Whether those factories share one instance is up to the
 * providers passed in.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.reports.ReportsLocal;
import com.jalberix.wialon.data.repository.reports.ReportsRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.ReportsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideReportsRepositoryFactory implements Factory<ReportsRepository> {
  private final RepositoriesModule module;

  /**
   * Supplies the ReportsRemote; the unqualified name pairs it with localProvider, which supplies
   * ReportsLocal.
   */
  private final Provider<ReportsRemote> remoteProvider;

  private final Provider<ReportsLocal> localProvider;

  private final Provider<SessionLocal> sessionProvider;

  private final Provider<GeoFenceRemote> geoFenceRemoteProvider;

  private final Provider<BatchRemote> batchRemoteProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  /**
   * Called observableProvider here but the same EventObservable type other factories name
   * eventObservableProvider.
   */
  private final Provider<EventObservable> observableProvider;

  /**
   * References are stored in parameter order and nothing is resolved, so a missing dependency
   * shows up only when get runs.
   */
  public RepositoriesModule_ProvideReportsRepositoryFactory(RepositoriesModule module, Provider<ReportsRemote> remoteProvider, Provider<ReportsLocal> localProvider, Provider<SessionLocal> sessionProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<EventObservable> observableProvider) {
    this.module = module;
    this.remoteProvider = remoteProvider;
    this.localProvider = localProvider;
    this.sessionProvider = sessionProvider;
    this.geoFenceRemoteProvider = geoFenceRemoteProvider;
    this.batchRemoteProvider = batchRemoteProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.observableProvider = observableProvider;
  }

  @Override
  public ReportsRepository get() {
    // The seven providers are resolved left to right, from remote to observable. One failure stops
    // the rest, and no repository is built.
    return provideReportsRepository(module, remoteProvider.get(), localProvider.get(), sessionProvider.get(), geoFenceRemoteProvider.get(), batchRemoteProvider.get(), itemRemoteProvider.get(), observableProvider.get());
  }

  /**
   * Static equivalent of the constructor taking the same seven providers in the same order.
   */
  public static RepositoriesModule_ProvideReportsRepositoryFactory create(RepositoriesModule module, Provider<ReportsRemote> remoteProvider, Provider<ReportsLocal> localProvider, Provider<SessionLocal> sessionProvider, Provider<GeoFenceRemote> geoFenceRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<EventObservable> observableProvider) {
    return new RepositoriesModule_ProvideReportsRepositoryFactory(module, remoteProvider, localProvider, sessionProvider, geoFenceRemoteProvider, batchRemoteProvider, itemRemoteProvider, observableProvider);
  }

  public static ReportsRepository provideReportsRepository(RepositoriesModule instance, ReportsRemote remote, ReportsLocal local, SessionLocal session, GeoFenceRemote geoFenceRemote, BatchRemote batchRemote, ItemRemote itemRemote, EventObservable observable) {
    // A null result from the module causes a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideReportsRepository(remote, local, session, geoFenceRemote, batchRemote, itemRemote, observable));
  }
}
