/*
 * Supplies a VideoRemote by fetching a RemoteCreator and passing it to the stored
 * DataSourceModule's provideVideoRemote. A null result is rejected. Each get() asks the provider
 * again and calls the module again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.video.VideoRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideVideoRemoteFactory implements Factory<VideoRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideVideoRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public VideoRemote get() {
    // The RemoteCreator is requested before the module method runs. If rcProvider itself is null,
    // the NullPointerException surfaces here rather than at construction.
    return provideVideoRemote(module, rcProvider.get());
  }

  public static DataSourceModule_ProvideVideoRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideVideoRemoteFactory(module, rcProvider);
  }

  public static VideoRemote provideVideoRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideVideoRemote(rc));
  }
}
