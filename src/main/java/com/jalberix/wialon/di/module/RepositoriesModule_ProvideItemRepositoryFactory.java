/*
 * Produces an ItemRepository by resolving an ItemLocal, ItemRemote, SessionLocal and
 * EventObservable and passing them to RepositoriesModule.provideItemRepository. The providers are
 * stored at construction and are read only when get is called, once each per call. The static
 * provideItemRepository applies the same non-null rule when the dependencies are already in hand.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.ItemRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideItemRepositoryFactory implements Factory<ItemRepository> {
  /**
   * Every repository this factory returns comes from this one module object.
   */
  private final RepositoriesModule module;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<EventObservable> eventObservableProvider;

  public RepositoriesModule_ProvideItemRepositoryFactory(RepositoriesModule module, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionLocalProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.itemLocalProvider = itemLocalProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.sessionLocalProvider = sessionLocalProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public ItemRepository get() {
    // Each call resolves all four providers again. A repeated get therefore yields whatever the
    // module makes from fresh provider results, not a cached repository.
    return provideItemRepository(module, itemLocalProvider.get(), itemRemoteProvider.get(), sessionLocalProvider.get(), eventObservableProvider.get());
  }

  public static RepositoriesModule_ProvideItemRepositoryFactory create(RepositoriesModule module, Provider<ItemLocal> itemLocalProvider, Provider<ItemRemote> itemRemoteProvider, Provider<SessionLocal> sessionLocalProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideItemRepositoryFactory(module, itemLocalProvider, itemRemoteProvider, sessionLocalProvider, eventObservableProvider);
  }

  public static ItemRepository provideItemRepository(RepositoriesModule instance, ItemLocal itemLocal, ItemRemote itemRemote, SessionLocal sessionLocal, EventObservable eventObservable) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideItemRepository(itemLocal, itemRemote, sessionLocal, eventObservable));
  }
}
