/*
 * Gives the graph an ExpirationLocal built by DataSourceModule.provideExpirationLocal from a
 * LocalCreator; get() requests that creator from lcProvider first, every time, since the factory
 * caches nothing.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.expiration.ExpirationLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideExpirationLocalFactory implements Factory<ExpirationLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideExpirationLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public ExpirationLocal get() {
    return provideExpirationLocal(module, lcProvider.get());
  }

  /**
   * Holds the module and provider as given; nothing is resolved until get() is called.
   */
  public static DataSourceModule_ProvideExpirationLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideExpirationLocalFactory(module, lcProvider);
  }

  /**
   * Static entry that needs a LocalCreator in hand; a null ExpirationLocal makes it throw
   * NullPointerException.
   */
  public static ExpirationLocal provideExpirationLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideExpirationLocal(lc));
  }
}
