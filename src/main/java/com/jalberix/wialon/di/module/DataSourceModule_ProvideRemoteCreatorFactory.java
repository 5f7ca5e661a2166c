/*
 * Creates the RemoteCreator that every remote factory here receives through rcProvider; it needs
 * no dependency, so get() calls the module's provideRemoteCreator directly each time.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataSourceModule_ProvideRemoteCreatorFactory implements Factory<RemoteCreator> {
  private final DataSourceModule module;

  public DataSourceModule_ProvideRemoteCreatorFactory(DataSourceModule module) {
    this.module = module;
  }

  @Override
  public RemoteCreator get() {
    return provideRemoteCreator(module);
  }

  public static DataSourceModule_ProvideRemoteCreatorFactory create(DataSourceModule module) {
    return new DataSourceModule_ProvideRemoteCreatorFactory(module);
  }

  /**
   * A null RemoteCreator throws a NullPointerException here, so the remote factories never get
   * null through this path.
   */
  public static RemoteCreator provideRemoteCreator(DataSourceModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRemoteCreator());
  }
}
