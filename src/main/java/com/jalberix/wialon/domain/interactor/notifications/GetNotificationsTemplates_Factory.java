/*
 * Supplies GetNotificationsTemplates interactors that depend on a NotificationRepository. The
 * factory stores the provider when it is constructed, and get() resolves it each time and passes
 * the repository to newInstance, which calls the interactor constructor.
 */
package com.jalberix.wialon.domain.interactor.notifications;

import com.jalberix.wialon.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetNotificationsTemplates_Factory implements Factory<GetNotificationsTemplates> {
  private final Provider<NotificationRepository> repositoryProvider;

  public GetNotificationsTemplates_Factory(
      Provider<NotificationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetNotificationsTemplates get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetNotificationsTemplates_Factory create(
      Provider<NotificationRepository> repositoryProvider) {
    return new GetNotificationsTemplates_Factory(repositoryProvider);
  }

  public static GetNotificationsTemplates newInstance(NotificationRepository repository) {
    // Static and free of providers, so a caller already holding a repository can build the
    // interactor directly.
    return new GetNotificationsTemplates(repository);
  }
}
