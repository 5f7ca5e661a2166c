/*
 * Builds an ItemRemote by handing a RemoteCreator, resolved through rcProvider on each get(), to
 * DataSourceModule.provideItemRemote; the factory keeps no result.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideItemRemoteFactory implements Factory<ItemRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideItemRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public ItemRemote get() {
    return provideItemRemote(module, rcProvider.get());
  }

  /**
   * Only stores references, so no RemoteCreator is fetched when the factory is built.
   */
  public static DataSourceModule_ProvideItemRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideItemRemoteFactory(module, rcProvider);
  }

  /**
   * Module result is checked; null raises a NullPointerException.
   */
  public static ItemRemote provideItemRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideItemRemote(rc));
  }
}
