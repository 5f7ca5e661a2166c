/*
 * Supplies a NotificationRepository built from six inputs: a NotificationRemote, ItemRemote,
 * SessionLocal, AppSettingsLocal, NotificationLocal and EventObservable. get resolves each
 * provider in that order and passes the values to
 * RepositoriesModule.provideNotificationRepository, then rejects a null result. Construction and
 * create only store references, so building the factory is cheap and cannot fail because of a
 * dependency. The static provideNotificationRepository offers the same path to callers that
 * already hold all six objects.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.notification.NotificationLocal;
import com.jalberix.wialon.data.repository.notification.NotificationRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.NotificationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideNotificationRepositoryFactory implements Factory<NotificationRepository> {
  private final RepositoriesModule module;

  /**
   * Named remoteProvider without a qualifier; it supplies the NotificationRemote, not the
   * ItemRemote held next to it.
   */
  private final Provider<NotificationRemote> remoteProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  /**
   * Stored as sessionProvider but typed SessionLocal, the same type other factories here name
   * sessionLocalProvider.
   */
  private final Provider<SessionLocal> sessionProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<NotificationLocal> notificationLocalProvider;

  private final Provider<EventObservable> eventObservableProvider;

  /**
   * Each argument is kept as given; the constructor makes no checks and resolves nothing.
   */
  public RepositoriesModule_ProvideNotificationRepositoryFactory(RepositoriesModule module, Provider<NotificationRemote> remoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<NotificationLocal> notificationLocalProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.remoteProvider = remoteProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.sessionProvider = sessionProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.notificationLocalProvider = notificationLocalProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public NotificationRepository get() {
    // The six values are gathered in the module's parameter order. An exception from an earlier
    // provider means later providers are not asked and the module is not called.
    return provideNotificationRepository(module, remoteProvider.get(), itemRemoteProvider.get(), sessionProvider.get(), appSettingsLocalProvider.get(), notificationLocalProvider.get(), eventObservableProvider.get());
  }

  /**
   * Equivalent to the constructor; it exists so wiring code can build the factory through a static
   * call.
   */
  public static RepositoriesModule_ProvideNotificationRepositoryFactory create(RepositoriesModule module, Provider<NotificationRemote> remoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<NotificationLocal> notificationLocalProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideNotificationRepositoryFactory(module, remoteProvider, itemRemoteProvider, sessionProvider, appSettingsLocalProvider, notificationLocalProvider, eventObservableProvider);
  }

  public static NotificationRepository provideNotificationRepository(RepositoriesModule instance, NotificationRemote remote, ItemRemote itemRemote, SessionLocal session, AppSettingsLocal appSettingsLocal, NotificationLocal notificationLocal, EventObservable eventObservable) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so every
    // NotificationRepository from here is non-null.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationRepository(remote, itemRemote, session, appSettingsLocal, notificationLocal, eventObservable));
  }
}
