/*
 * Provides a GeoFenceRemote: each get() resolves a RemoteCreator via rcProvider and calls the
 * module's provideGeoFenceRemote with it, so repeated calls repeat both steps.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideGeoFenceRemoteFactory implements Factory<GeoFenceRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideGeoFenceRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public GeoFenceRemote get() {
    return provideGeoFenceRemote(module, rcProvider.get());
  }

  /**
   * Stores references only; the RemoteCreator binding is first touched in get().
   */
  public static DataSourceModule_ProvideGeoFenceRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideGeoFenceRemoteFactory(module, rcProvider);
  }

  /**
   * A null GeoFenceRemote from the module is rejected here with a NullPointerException.
   */
  public static GeoFenceRemote provideGeoFenceRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideGeoFenceRemote(rc));
  }
}
