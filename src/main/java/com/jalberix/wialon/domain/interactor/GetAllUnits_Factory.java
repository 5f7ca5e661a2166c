/*
 * Produces GetAllUnits interactors backed by an item repository and a session repository. The two
 * providers are kept in final fields from construction. get() resolves both on each call and
 * forwards them to newInstance, so every get() returns a separate GetAllUnits.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAllUnits_Factory implements Factory<GetAllUnits> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<SessionRepository> sessionProvider;

  public GetAllUnits_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public GetAllUnits get() {
    // The item repository comes first and the session repository second, matching the order
    // newInstance and the GetAllUnits constructor expect.
    return newInstance(itemRepositoryProvider.get(), sessionProvider.get());
  }

  public static GetAllUnits_Factory create(Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionProvider) {
    return new GetAllUnits_Factory(itemRepositoryProvider, sessionProvider);
  }

  public static GetAllUnits newInstance(ItemRepository itemRepository,
      SessionRepository sessionRepository) {
    return new GetAllUnits(itemRepository, sessionRepository);
  }
}
