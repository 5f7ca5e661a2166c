/*
 * Supplies a WhatsNewLocal by passing a LocalCreator from its provider to the stored
 * DataSourceModule's provideWhatsNewLocal. A null result is refused. No value is kept between
 * calls.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideWhatsNewLocalFactory implements Factory<WhatsNewLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideWhatsNewLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public WhatsNewLocal get() {
    return provideWhatsNewLocal(module, lcProvider.get());
  }

  public static DataSourceModule_ProvideWhatsNewLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideWhatsNewLocalFactory(module, lcProvider);
  }

  /**
   * Being static, this lets a caller that already holds a LocalCreator build the value without a
   * factory instance. The result still passes the same non-null check.
   */
  public static WhatsNewLocal provideWhatsNewLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideWhatsNewLocal(lc));
  }
}
