/*
 * Provides a NotificationLocal: each get() obtains a LocalCreator from lcProvider and hands it to
 * provideNotificationLocal. Nothing is cached, so every call asks both the provider and the module
 * again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.notification.NotificationLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideNotificationLocalFactory implements Factory<NotificationLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideNotificationLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public NotificationLocal get() {
    return provideNotificationLocal(module, lcProvider.get());
  }

  /**
   * Construction only stores the module and the provider; the LocalCreator binding is not touched
   * yet.
   */
  public static DataSourceModule_ProvideNotificationLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideNotificationLocalFactory(module, lcProvider);
  }

  /**
   * Static form usable with a LocalCreator in hand; the module's result is null-checked, so a null
   * NotificationLocal raises NullPointerException instead of being returned.
   */
  public static NotificationLocal provideNotificationLocal(DataSourceModule instance, LocalCreator lc) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationLocal(lc));
  }
}
