/*
 * Creates a UserMessagesRepository by passing a UserMessagesLocal and an EventObservable to
 * RepositoriesModule.provideUserMessageseRepository. Both providers are resolved anew on each get.
 * The result must be non-null, or a NullPointerException is thrown.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.UserMessagesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideUserMessageseRepositoryFactory implements Factory<UserMessagesRepository> {
  private final RepositoriesModule module;

  /**
   * Supplies the same UserMessagesLocal type that the item state factory also receives.
   */
  private final Provider<UserMessagesLocal> userMessagesLocalProvider;

  private final Provider<EventObservable> eventObservableProvider;

  public RepositoriesModule_ProvideUserMessageseRepositoryFactory(RepositoriesModule module, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.userMessagesLocalProvider = userMessagesLocalProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public UserMessagesRepository get() {
    // The factory holds no state between calls, so each get makes a new module call with freshly
    // provided values.
    return provideUserMessageseRepository(module, userMessagesLocalProvider.get(), eventObservableProvider.get());
  }

  public static RepositoriesModule_ProvideUserMessageseRepositoryFactory create(RepositoriesModule module, Provider<UserMessagesLocal> userMessagesLocalProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideUserMessageseRepositoryFactory(module, userMessagesLocalProvider, eventObservableProvider);
  }

  /**
   * Lets callers that already hold both values get the same null-checked result without going
   * through providers.
   */
  public static UserMessagesRepository provideUserMessageseRepository(RepositoriesModule instance, UserMessagesLocal userMessagesLocal, EventObservable eventObservable) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserMessageseRepository(userMessagesLocal, eventObservable));
  }
}
