/*
 * Builds GetAllUnitsWithState interactors from three repositories. create() and the constructor
 * only store the item, command and reports providers, and nothing is resolved until get(). get()
 * pulls one value from each provider in that order and passes them to newInstance. newInstance is
 * the direct path for callers that already hold the three repositories.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.CommandRepository;
import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.ReportsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAllUnitsWithState_Factory implements Factory<GetAllUnitsWithState> {
  private final Provider<ItemRepository> itemRepositoryProvider;

  private final Provider<CommandRepository> commandRepositoryProvider;

  private final Provider<ReportsRepository> reportsRepositoryProvider;

  public GetAllUnitsWithState_Factory(Provider<ItemRepository> itemRepositoryProvider,
      Provider<CommandRepository> commandRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    this.itemRepositoryProvider = itemRepositoryProvider;
    this.commandRepositoryProvider = commandRepositoryProvider;
    this.reportsRepositoryProvider = reportsRepositoryProvider;
  }

  @Override
  public GetAllUnitsWithState get() {
    // The argument order matches the GetAllUnitsWithState constructor (item, command, reports),
    // and each call yields a new interactor object.
    return newInstance(itemRepositoryProvider.get(), commandRepositoryProvider.get(), reportsRepositoryProvider.get());
  }

  public static GetAllUnitsWithState_Factory create(
      Provider<ItemRepository> itemRepositoryProvider,
      Provider<CommandRepository> commandRepositoryProvider,
      Provider<ReportsRepository> reportsRepositoryProvider) {
    // Takes the providers in the same order as the constructor, so callers can pass them straight
    // through.
    return new GetAllUnitsWithState_Factory(itemRepositoryProvider, commandRepositoryProvider, reportsRepositoryProvider);
  }

  public static GetAllUnitsWithState newInstance(ItemRepository itemRepository,
      CommandRepository commandRepository, ReportsRepository reportsRepository) {
    return new GetAllUnitsWithState(itemRepository, commandRepository, reportsRepository);
  }
}
