/*
 * Creates DeleteNotification interactors backed by a NotificationRepository. create() only stores
 * the provider, and each get() resolves a repository and delegates to newInstance, so every call
 * returns a distinct DeleteNotification.
 */
package com.jalberix.wialon.domain.interactor.notifications;

import com.jalberix.wialon.domain.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteNotification_Factory implements Factory<DeleteNotification> {
  private final Provider<NotificationRepository> repositoryProvider;

  public DeleteNotification_Factory(Provider<NotificationRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteNotification get() {
    // Resolution waits until this point, so constructing the factory never touches the repository.
    return newInstance(repositoryProvider.get());
  }

  public static DeleteNotification_Factory create(
      Provider<NotificationRepository> repositoryProvider) {
    return new DeleteNotification_Factory(repositoryProvider);
  }

  public static DeleteNotification newInstance(NotificationRepository repository) {
    return new DeleteNotification(repository);
  }
}
