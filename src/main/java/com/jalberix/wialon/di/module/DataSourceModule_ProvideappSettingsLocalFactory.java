/*
 * Supplies an AppSettingsLocal by passing a LocalCreator from its provider to the stored
 * DataSourceModule's provideappSettingsLocal. A null result is refused. Every get() fetches the
 * creator and calls the module afresh.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideappSettingsLocalFactory implements Factory<AppSettingsLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideappSettingsLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public AppSettingsLocal get() {
    return provideappSettingsLocal(module, lcProvider.get());
  }

  /**
   * Does the same as the constructor, and neither checks its arguments. A null module or provider
   * only fails once get() runs.
   */
  public static DataSourceModule_ProvideappSettingsLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideappSettingsLocalFactory(module, lcProvider);
  }

  public static AppSettingsLocal provideappSettingsLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideappSettingsLocal(lc));
  }
}
