/*
 * Produces a BatchRemote by resolving a RemoteCreator and passing it to
 * DataSourceModule.provideBatchRemote; get() fetches the creator from rcProvider again on each
 * call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideBatchRemoteFactory implements Factory<BatchRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideBatchRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public BatchRemote get() {
    return provideBatchRemote(module, rcProvider.get());
  }

  /**
   * Only stores the module and the provider; no RemoteCreator is requested until get() runs.
   */
  public static DataSourceModule_ProvideBatchRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideBatchRemoteFactory(module, rcProvider);
  }

  /**
   * Module output is checked here: a null BatchRemote raises a NullPointerException.
   */
  public static BatchRemote provideBatchRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideBatchRemote(rc));
  }
}
