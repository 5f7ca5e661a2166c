/*
 * Provides a SessionLocal: get() first obtains a LocalCreator from lcProvider, then calls
 * DataSourceModule.provideSessionLocal with it. If the provider throws, the module method is not
 * reached.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideSessionLocalFactory implements Factory<SessionLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideSessionLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public SessionLocal get() {
    return provideSessionLocal(module, lcProvider.get());
  }

  /**
   * Keeps the module and provider unchanged; the LocalCreator is first requested in get().
   */
  public static DataSourceModule_ProvideSessionLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideSessionLocalFactory(module, lcProvider);
  }

  /**
   * A null SessionLocal from the module is rejected with a NullPointerException rather than handed
   * on.
   */
  public static SessionLocal provideSessionLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideSessionLocal(lc));
  }
}
