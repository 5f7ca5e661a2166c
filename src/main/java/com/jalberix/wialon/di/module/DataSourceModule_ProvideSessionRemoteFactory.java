/*
 * Delivers a SessionRemote: each get() asks rcProvider for a RemoteCreator and passes it straight
 * to the module's provideSessionRemote. Nothing is cached, so every call reaches both again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.session.SessionRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideSessionRemoteFactory implements Factory<SessionRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideSessionRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public SessionRemote get() {
    return provideSessionRemote(module, rcProvider.get());
  }

  /**
   * Construction records references alone; no RemoteCreator lookup happens here.
   */
  public static DataSourceModule_ProvideSessionRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideSessionRemoteFactory(module, rcProvider);
  }

  /**
   * Callable with a RemoteCreator already in hand; a null SessionRemote from the module throws a
   * NullPointerException.
   */
  public static SessionRemote provideSessionRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideSessionRemote(rc));
  }
}
