/*
 * Makes a GisRemote by passing a RemoteCreator, fetched from rcProvider on each get(), to
 * DataSourceModule.provideGisRemote; this class holds no instance of its own.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.gis.GisRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideGisRemoteFactory implements Factory<GisRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideGisRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public GisRemote get() {
    return provideGisRemote(module, rcProvider.get());
  }

  /**
   * Only records its arguments; nothing is resolved before get().
   */
  public static DataSourceModule_ProvideGisRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideGisRemoteFactory(module, rcProvider);
  }

  /**
   * Throws NullPointerException if the module returns null, so a null GisRemote never passes
   * through.
   */
  public static GisRemote provideGisRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideGisRemote(rc));
  }
}
