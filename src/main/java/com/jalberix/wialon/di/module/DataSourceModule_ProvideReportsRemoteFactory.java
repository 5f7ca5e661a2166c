/*
 * Produces a ReportsRemote by resolving a RemoteCreator through rcProvider and handing it to
 * provideReportsRemote; each get() repeats this because the factory keeps no result.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.reports.ReportsRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideReportsRemoteFactory implements Factory<ReportsRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideReportsRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public ReportsRemote get() {
    return provideReportsRemote(module, rcProvider.get());
  }

  /**
   * Stores references only, so building the factory requests no RemoteCreator.
   */
  public static DataSourceModule_ProvideReportsRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideReportsRemoteFactory(module, rcProvider);
  }

  /**
   * Null-checks the module's output; a null ReportsRemote surfaces as a NullPointerException here.
   */
  public static ReportsRemote provideReportsRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideReportsRemote(rc));
  }
}
