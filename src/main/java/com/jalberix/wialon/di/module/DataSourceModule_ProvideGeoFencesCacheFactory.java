/*
 * Supplies a GeoFenceLocal through the module method provideGeoFencesCache; get() first pulls a
 * LocalCreator from lcProvider and then hands it over, with nothing kept between calls.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideGeoFencesCacheFactory implements Factory<GeoFenceLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideGeoFencesCacheFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public GeoFenceLocal get() {
    return provideGeoFencesCache(module, lcProvider.get());
  }

  /**
   * Keeps the module and provider unchanged; no LocalCreator is requested at this point.
   */
  public static DataSourceModule_ProvideGeoFencesCacheFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideGeoFencesCacheFactory(module, lcProvider);
  }

  /**
   * Static path for a caller holding a LocalCreator; a null GeoFenceLocal from the module ends in
   * a NullPointerException.
   */
  public static GeoFenceLocal provideGeoFencesCache(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideGeoFencesCache(lc));
  }
}
