/*
 * Turns DataSourceModule.provideCommandsRemote into a Factory of CommandRemote; each get() asks
 * rcProvider for a RemoteCreator and passes it straight to the module, keeping no result.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.command.CommandRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideCommandsRemoteFactory implements Factory<CommandRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideCommandsRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public CommandRemote get() {
    return provideCommandsRemote(module, rcProvider.get());
  }

  /**
   * Construction only records references, so the RemoteCreator binding is not touched until the
   * first get().
   */
  public static DataSourceModule_ProvideCommandsRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideCommandsRemoteFactory(module, rcProvider);
  }

  /**
   * A null CommandRemote from the module is turned into a NullPointerException here.
   */
  public static CommandRemote provideCommandsRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideCommandsRemote(rc));
  }
}
