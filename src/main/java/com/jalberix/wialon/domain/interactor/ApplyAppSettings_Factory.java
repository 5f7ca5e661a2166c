/*
 * Supplies ApplyAppSettings instances through Dagger: create() wraps a SettingsRepository
 * provider, and each get() asks that provider for a repository and hands it to newInstance, which
 * builds a fresh interactor.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplyAppSettings_Factory implements Factory<ApplyAppSettings> {
  private final Provider<SettingsRepository> repositoryProvider;

  public ApplyAppSettings_Factory(Provider<SettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ApplyAppSettings get() {
    // The repository is fetched here rather than in the constructor, so it is resolved again on
    // every call.
    return newInstance(repositoryProvider.get());
  }

  public static ApplyAppSettings_Factory create(
      Provider<SettingsRepository> repositoryProvider) {
    return new ApplyAppSettings_Factory(repositoryProvider);
  }

  public static ApplyAppSettings newInstance(SettingsRepository repository) {
    return new ApplyAppSettings(repository);
  }
}
