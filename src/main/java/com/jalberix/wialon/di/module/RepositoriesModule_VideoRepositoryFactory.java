/*
 * Wraps RepositoriesModule.videoRepository, which takes a single VideoRemote. get resolves that
 * provider on each call and rejects a null result.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.video.VideoRemote;
import com.jalberix.wialon.domain.repository.VideoRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_VideoRepositoryFactory implements Factory<VideoRepository> {
  private final RepositoriesModule module;

  private final Provider<VideoRemote> videoRemoteProvider;

  public RepositoriesModule_VideoRepositoryFactory(RepositoriesModule module, Provider<VideoRemote> videoRemoteProvider) {
    this.module = module;
    this.videoRemoteProvider = videoRemoteProvider;
  }

  @Override
  public VideoRepository get() {
    // Resolves the VideoRemote anew on every call and passes it straight to the module.
    return videoRepository(module, videoRemoteProvider.get());
  }

  public static RepositoriesModule_VideoRepositoryFactory create(RepositoriesModule module, Provider<VideoRemote> videoRemoteProvider) {
    return new RepositoriesModule_VideoRepositoryFactory(module, videoRemoteProvider);
  }

  public static VideoRepository videoRepository(RepositoriesModule instance, VideoRemote videoRemote) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.videoRepository(videoRemote));
  }
}
