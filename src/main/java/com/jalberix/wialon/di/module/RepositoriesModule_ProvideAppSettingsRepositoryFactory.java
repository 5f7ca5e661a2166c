/*
 * Supplies an AppSettingsRepository by resolving an AppSettingsLocal from its provider and passing
 * it to the stored RepositoriesModule's provideAppSettingsRepository. A null result is rejected.
 * Every get() asks the provider again and calls the module again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.domain.repository.AppSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideAppSettingsRepositoryFactory implements Factory<AppSettingsRepository> {
  private final RepositoriesModule module;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  public RepositoriesModule_ProvideAppSettingsRepositoryFactory(RepositoriesModule module, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    this.module = module;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
  }

  @Override
  public AppSettingsRepository get() {
    // The AppSettingsLocal is fetched before the repository is built. Whether repeated calls share
    // one local store is decided by appSettingsLocalProvider.
    return provideAppSettingsRepository(module, appSettingsLocalProvider.get());
  }

  public static RepositoriesModule_ProvideAppSettingsRepositoryFactory create(RepositoriesModule module, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    return new RepositoriesModule_ProvideAppSettingsRepositoryFactory(module, appSettingsLocalProvider);
  }

  public static AppSettingsRepository provideAppSettingsRepository(RepositoriesModule instance, AppSettingsLocal appSettingsLocal) {
    // Static so a caller holding a resolved AppSettingsLocal can bypass the provider. The result
    // gets the same non-null check.
    return Preconditions.checkNotNullFromProvides(instance.provideAppSettingsRepository(appSettingsLocal));
  }
}
