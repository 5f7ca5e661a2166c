/*
 * Supplies GetHardwareType interactors that need an item repository and a session repository.
 * create() wraps the providers without touching them. Each get() resolves both and delegates to
 * newInstance, which calls the constructor directly and can also be used without any providers.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetHardwareType_Factory implements Factory<GetHardwareType> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public GetHardwareType_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public GetHardwareType get() {
    // The providers are queried on every call rather than cached, so each interactor gets whatever
    // the providers return at the moment it is built.
    return newInstance(itemRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static GetHardwareType_Factory create(Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new GetHardwareType_Factory(itemRepositoryProvider, sessionRepositoryProvider);
  }

  public static GetHardwareType newInstance(ItemRepository itemRepository,
      SessionRepository sessionRepository) {
    return new GetHardwareType(itemRepository, sessionRepository);
  }
}
