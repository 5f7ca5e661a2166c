/*
 * Supplies a LocationProvider built by the module from a LocalCreator; get() pulls that creator
 * from lcProvider first and repeats the lookup on every call, since the factory stores nothing.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.location.LocationProvider;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideLocationProviderFactory implements Factory<LocationProvider> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideLocationProviderFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public LocationProvider get() {
    return provideLocationProvider(module, lcProvider.get());
  }

  /**
   * Keeps the module and provider unchanged; nothing is resolved at construction time.
   */
  public static DataSourceModule_ProvideLocationProviderFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideLocationProviderFactory(module, lcProvider);
  }

  /**
   * Static entry for a caller already holding a LocalCreator; a null LocationProvider from the
   * module ends in a NullPointerException instead of reaching consumers.
   */
  public static LocationProvider provideLocationProvider(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocationProvider(lc));
  }
}
