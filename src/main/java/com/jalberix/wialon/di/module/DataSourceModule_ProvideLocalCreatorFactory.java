/*
 * Creates the LocalCreator that every local-data factory here asks for through lcProvider. get()
 * takes a Context from contextProvider, which in this graph is the binding AppModule provides, and
 * passes it to the module.
 */
package com.jalberix.wialon.di.module;

import android.content.Context;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideLocalCreatorFactory implements Factory<LocalCreator> {
  private final DataSourceModule module;

  private final Provider<Context> contextProvider;

  public DataSourceModule_ProvideLocalCreatorFactory(DataSourceModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalCreator get() {
    return provideLocalCreator(module, contextProvider.get());
  }

  /**
   * Stores references only; the Context is first requested in get().
   */
  public static DataSourceModule_ProvideLocalCreatorFactory create(DataSourceModule module, Provider<Context> contextProvider) {
    return new DataSourceModule_ProvideLocalCreatorFactory(module, contextProvider);
  }

  /**
   * A null LocalCreator from the module throws a NullPointerException, so the local-data factories
   * never receive null from this path.
   */
  public static LocalCreator provideLocalCreator(DataSourceModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideLocalCreator(context));
  }
}
