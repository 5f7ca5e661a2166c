/*
 * Supplies a ReportsLocal: get() pulls a LocalCreator from lcProvider and passes it to the
 * module's provideReportsLocal, repeating both steps on every call since nothing is stored.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.reports.ReportsLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideReportsLocalFactory implements Factory<ReportsLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideReportsLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public ReportsLocal get() {
    return provideReportsLocal(module, lcProvider.get());
  }

  /**
   * Holds its arguments as given; no provider is queried until get().
   */
  public static DataSourceModule_ProvideReportsLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideReportsLocalFactory(module, lcProvider);
  }

  /**
   * Static path for a caller holding a LocalCreator; a null ReportsLocal from the module raises a
   * NullPointerException.
   */
  public static ReportsLocal provideReportsLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideReportsLocal(lc));
  }
}
