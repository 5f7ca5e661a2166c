/*
 * Supplies an EventsRepository that combines remote sources for events, batches and items with
 * local item and session stores. The constructor keeps five providers untouched. Each get()
 * resolves them all and passes them with the stored RepositoriesModule to provideEventsRepository.
 * A null result is refused. Nothing is cached, so each call performs the full resolution again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.events.EventsRemote;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.repository.EventsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideEventsRepositoryFactory implements Factory<EventsRepository> {
  private final RepositoriesModule module;

  private final Provider<EventsRemote> eventsRemoteProvider;

  private final Provider<BatchRemote> batchRemoteProvider;

  private final Provider<ItemRemote> itemRemoteProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<SessionLocal> sessionProvider;

  /**
   * Stores the five providers without resolving any. A null provider passes through unchecked and
   * only fails once get() reaches it.
   */
  public RepositoriesModule_ProvideEventsRepositoryFactory(RepositoriesModule module, Provider<EventsRemote> eventsRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<SessionLocal> sessionProvider) {
    this.module = module;
    this.eventsRemoteProvider = eventsRemoteProvider;
    this.batchRemoteProvider = batchRemoteProvider;
    this.itemRemoteProvider = itemRemoteProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public EventsRepository get() {
    // Resolution runs left to right: eventsRemote, batchRemote, itemRemote, itemLocal, then
    // session. If, for example, itemRemote throws, eventsRemote and batchRemote have already been
    // obtained, but itemLocal and session are never requested.
    return provideEventsRepository(module, eventsRemoteProvider.get(), batchRemoteProvider.get(), itemRemoteProvider.get(), itemLocalProvider.get(), sessionProvider.get());
  }

  public static RepositoriesModule_ProvideEventsRepositoryFactory create(RepositoriesModule module, Provider<EventsRemote> eventsRemoteProvider, Provider<BatchRemote> batchRemoteProvider, Provider<ItemRemote> itemRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<SessionLocal> sessionProvider) {
    return new RepositoriesModule_ProvideEventsRepositoryFactory(module, eventsRemoteProvider, batchRemoteProvider, itemRemoteProvider, itemLocalProvider, sessionProvider);
  }

  public static EventsRepository provideEventsRepository(RepositoriesModule instance, EventsRemote eventsRemote, BatchRemote batchRemote, ItemRemote itemRemote, ItemLocal itemLocal, SessionLocal session) {
    // The static form accepts already-resolved values in the same five-argument order as the
    // module method. A null repository causes checkNotNullFromProvides to throw
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideEventsRepository(eventsRemote, batchRemote, itemRemote, itemLocal, session));
  }
}
