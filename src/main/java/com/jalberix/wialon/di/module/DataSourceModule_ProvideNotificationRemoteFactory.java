/*
 * Delivers a NotificationRemote: get() requests a RemoteCreator from rcProvider and passes it to
 * DataSourceModule.provideNotificationRemote, doing both steps afresh each time because this class
 * holds no instance.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.notification.NotificationRemote;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideNotificationRemoteFactory implements Factory<NotificationRemote> {
  private final DataSourceModule module;

  private final Provider<RemoteCreator> rcProvider;

  public DataSourceModule_ProvideNotificationRemoteFactory(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    this.module = module;
    this.rcProvider = rcProvider;
  }

  @Override
  public NotificationRemote get() {
    return provideNotificationRemote(module, rcProvider.get());
  }

  /**
   * Only keeps references; no RemoteCreator is fetched when the factory is created.
   */
  public static DataSourceModule_ProvideNotificationRemoteFactory create(DataSourceModule module, Provider<RemoteCreator> rcProvider) {
    return new DataSourceModule_ProvideNotificationRemoteFactory(module, rcProvider);
  }

  /**
   * Callable without a factory object when a RemoteCreator is available; a null NotificationRemote
   * from the module stops here with a NullPointerException.
   */
  public static NotificationRemote provideNotificationRemote(DataSourceModule instance, RemoteCreator rc) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationRemote(rc));
  }
}
