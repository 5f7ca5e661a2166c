/*
 * Creates a MigrationRepository from a MigrationLocal and a NotificationLocal through
 * RepositoriesModule.provideMigrationRepository. Both providers are held until get, which resolves
 * them in that order on each call. The static method lets callers with ready values skip the
 * providers but keeps the non-null rule.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.migration.MigrationLocal;
import com.jalberix.wialon.data.repository.notification.NotificationLocal;
import com.jalberix.wialon.domain.repository.MigrationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideMigrationRepositoryFactory implements Factory<MigrationRepository> {
  private final RepositoriesModule module;

  private final Provider<MigrationLocal> migrationLocalProvider;

  /**
   * Lets the migration repository reach notification storage alongside migration storage.
   */
  private final Provider<NotificationLocal> notificationLocalProvider;

  public RepositoriesModule_ProvideMigrationRepositoryFactory(RepositoriesModule module, Provider<MigrationLocal> migrationLocalProvider, Provider<NotificationLocal> notificationLocalProvider) {
    this.module = module;
    this.migrationLocalProvider = migrationLocalProvider;
    this.notificationLocalProvider = notificationLocalProvider;
  }

  @Override
  public MigrationRepository get() {
    // No caching happens here, so two get calls invoke the module twice.
    return provideMigrationRepository(module, migrationLocalProvider.get(), notificationLocalProvider.get());
  }

  public static RepositoriesModule_ProvideMigrationRepositoryFactory create(RepositoriesModule module, Provider<MigrationLocal> migrationLocalProvider, Provider<NotificationLocal> notificationLocalProvider) {
    return new RepositoriesModule_ProvideMigrationRepositoryFactory(module, migrationLocalProvider, notificationLocalProvider);
  }

  public static MigrationRepository provideMigrationRepository(RepositoriesModule instance, MigrationLocal migrationLocal, NotificationLocal notificationLocal) {
    // A null from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideMigrationRepository(migrationLocal, notificationLocal));
  }
}
