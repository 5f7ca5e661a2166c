/*
 * Provides an ItemLocal: get() obtains a LocalCreator from lcProvider and passes it to the
 * module's provideItemLocal, doing both again on every call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideItemLocalFactory implements Factory<ItemLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideItemLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public ItemLocal get() {
    return provideItemLocal(module, lcProvider.get());
  }

  /**
   * Holds its arguments as given; the LocalCreator is not requested until get().
   */
  public static DataSourceModule_ProvideItemLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideItemLocalFactory(module, lcProvider);
  }

  /**
   * A null ItemLocal from the module is turned into a NullPointerException rather than returned.
   */
  public static ItemLocal provideItemLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideItemLocal(lc));
  }
}
