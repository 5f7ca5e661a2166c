/*
 * Assembles GetUnitsWithStates interactors, which depend on four repositories: item, session,
 * command and reports. The constructor and create() only keep the four providers in final fields.
 * Each get() resolves all four in that order and passes them to newInstance, returning a new
 * interactor on every call. newInstance on its own serves callers that already have the
 * repositories in hand.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.CommandRepository;
import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.ReportsRepository;
import com.jalberix.wialon.domain.repository.SessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUnitsWithStates_Factory implements Factory<GetUnitsWithStates> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<CommandRepository> commandRepositoryProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  public GetUnitsWithStates_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<CommandRepository> commandRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.sessionProvider = sessionProvider;
    this.commandRepositoryProvider = commandRepositoryProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
  }

  @Override
  public GetUnitsWithStates get() {
    // All four providers are resolved before the constructor runs, so if any provider throws, the
    // constructor is never reached and no interactor is created.
    return newInstance(itemRepositoryProvider.get(), sessionProvider.get(), commandRepositoryProvider.get(), reportsRepositoryProvider.get());
  }

  public static GetUnitsWithStates_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<CommandRepository> commandRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    // The parameters follow the same item, session, command, reports order as the constructor and
    // newInstance.
    return new GetUnitsWithStates_Factory(itemRepositoryProvider, sessionProvider, commandRepositoryProvider, reportsRepositoryProvider);
  }

  public static GetUnitsWithStates newInstance(ItemRepository itemRepository,
      SessionRepository sessionRepository, CommandRepository commandRepository,
      ReportsRepository reportsRepository) {
    return new GetUnitsWithStates(itemRepository, sessionRepository, commandRepository, reportsRepository);
  }
}
