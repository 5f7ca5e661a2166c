/*
 * Delivers a HistoryRemote: get() asks rcProvider for a RemoteCreator, then passes it to
 * provideHistoryRemote, and repeats both steps on every call because nothing is cached.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.history.HistoryRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideHistoryRemoteFactory implements Factory<HistoryRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideHistoryRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public HistoryRemote get() {
    return provideHistoryRemote(module, rcProvider.get());
  }

  /**
   * Construction stores references alone and triggers no RemoteCreator lookup.
   */
  public static DataSourceModule_ProvideHistoryRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideHistoryRemoteFactory(module, rcProvider);
  }

  /**
   * Null-checks the module's output; a null HistoryRemote surfaces as a NullPointerException here.
   */
  public static HistoryRemote provideHistoryRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryRemote(rc));
  }
}
