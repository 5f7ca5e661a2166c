/*
 * Turns DataSourceModule.provideMigrationLocal into a Factory of MigrationLocal: get() resolves a
 * LocalCreator via lcProvider and forwards it. If that lookup throws, the module is not called.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.migration.MigrationLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideMigrationLocalFactory implements Factory<MigrationLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideMigrationLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public MigrationLocal get() {
    return provideMigrationLocal(module, lcProvider.get());
  }

  /**
   * Records references only; no LocalCreator is requested before get().
   */
  public static DataSourceModule_ProvideMigrationLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideMigrationLocalFactory(module, lcProvider);
  }

  /**
   * A null MigrationLocal from the module surfaces here as a NullPointerException.
   */
  public static MigrationLocal provideMigrationLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideMigrationLocal(lc));
  }
}
