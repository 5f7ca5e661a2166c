/*
 * Supplies a CommandLocal for the graph: get() first obtains a LocalCreator from lcProvider, then
 * calls the module's provideCommandLocal with it. If the provider throws, the module method is
 * never reached.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.command.CommandLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideCommandLocalFactory implements Factory<CommandLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideCommandLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public CommandLocal get() {
    return provideCommandLocal(module, lcProvider.get());
  }

  public static DataSourceModule_ProvideCommandLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideCommandLocalFactory(module, lcProvider);
  }

  /**
   * Usable without a factory instance; a null CommandLocal from the module stops here with a
   * NullPointerException.
   */
  public static CommandLocal provideCommandLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideCommandLocal(lc));
  }
}
