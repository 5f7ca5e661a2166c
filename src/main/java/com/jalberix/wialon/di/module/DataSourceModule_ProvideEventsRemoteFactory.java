/*
 * Delivers an EventsRemote: get() resolves a RemoteCreator through rcProvider and forwards it to
 * provideEventsRemote, doing both steps afresh on every call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.events.EventsRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideEventsRemoteFactory implements Factory<EventsRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideEventsRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public EventsRemote get() {
    return provideEventsRemote(module, rcProvider.get());
  }

  /**
   * Stores its arguments only; no provider is queried when the factory is made.
   */
  public static DataSourceModule_ProvideEventsRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideEventsRemoteFactory(module, rcProvider);
  }

  /**
   * The module's return value is null-checked, so consumers never receive a null EventsRemote
   * through this factory.
   */
  public static EventsRemote provideEventsRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventsRemote(rc));
  }
}
