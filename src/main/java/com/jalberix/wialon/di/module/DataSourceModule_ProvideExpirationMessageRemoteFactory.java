/*
 * Yields an ExpirationRemote, even though the module method is named
 * provideExpirationMessageRemote; get() fetches a RemoteCreator from rcProvider and passes it
 * straight through on every call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.expiration.ExpirationRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideExpirationMessageRemoteFactory implements Factory<ExpirationRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideExpirationMessageRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public ExpirationRemote get() {
    return provideExpirationMessageRemote(module, rcProvider.get());
  }

  /**
   * Only keeps references, so creating the factory asks for no RemoteCreator.
   */
  public static DataSourceModule_ProvideExpirationMessageRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideExpirationMessageRemoteFactory(module, rcProvider);
  }

  /**
   * Callable without a factory instance when a RemoteCreator is at hand; the module's result is
   * checked and a null one raises NullPointerException, so ExpirationRemote consumers never get
   * null from here.
   */
  public static ExpirationRemote provideExpirationMessageRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideExpirationMessageRemote(rc));
  }
}
