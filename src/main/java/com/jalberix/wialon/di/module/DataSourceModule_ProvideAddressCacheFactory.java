/*
 * Builds a GisLocal through DataSourceModule.provideAddressCache: get() resolves a LocalCreator
 * from lcProvider and hands it to the module, repeating both steps on every call because nothing
 * is stored.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.gis.GisLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideAddressCacheFactory implements Factory<GisLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideAddressCacheFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public GisLocal get() {
    return provideAddressCache(module, lcProvider.get());
  }

  public static DataSourceModule_ProvideAddressCacheFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideAddressCacheFactory(module, lcProvider);
  }

  /**
   * Static form for callers that already hold a LocalCreator; a null GisLocal from the module ends
   * in a NullPointerException instead of reaching the consumer.
   */
  public static GisLocal provideAddressCache(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideAddressCache(lc));
  }
}
