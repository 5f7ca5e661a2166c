/*
 * Builds a HistoryRepository from an EventsRemote, HistoryRemote, ItemLocal, SessionLocal and
 * AppSettingsLocal. It resolves each provider and passes the results to
 * RepositoriesModule.provideHistoryRepository. The constructor only stores the providers, and all
 * the work happens in get, again on every call. Any sharing of instances comes from the providers
 * themselves. The static create and provideHistoryRepository let wiring code either build the
 * factory or call the module directly with values it already has.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.events.EventsRemote;
import com.jalberix.wialon.data.repository.history.HistoryRemote;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.repository.HistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideHistoryRepositoryFactory implements Factory<HistoryRepository> {
  /**
   * The module whose provideHistoryRepository builds the repository; this factory only gathers the
   * arguments and applies the null check.
   */
  private final RepositoriesModule module;

  private final Provider<EventsRemote> eventsRemoteProvider;

  private final Provider<HistoryRemote> historyRemoteProvider;

  private final Provider<ItemLocal> itemLocalProvider;

  private final Provider<SessionLocal> sessionProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  public RepositoriesModule_ProvideHistoryRepositoryFactory(RepositoriesModule module, Provider<EventsRemote> eventsRemoteProvider, Provider<HistoryRemote> historyRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<SessionLocal> sessionProvider, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    this.module = module;
    this.eventsRemoteProvider = eventsRemoteProvider;
    this.historyRemoteProvider = historyRemoteProvider;
    this.itemLocalProvider = itemLocalProvider;
    this.sessionProvider = sessionProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
  }

  @Override
  public HistoryRepository get() {
    // Providers are asked left to right in the module's parameter order. If one throws, the
    // providers after it are never asked and no repository is created.
    return provideHistoryRepository(module, eventsRemoteProvider.get(), historyRemoteProvider.get(), itemLocalProvider.get(), sessionProvider.get(), appSettingsLocalProvider.get());
  }

  public static RepositoriesModule_ProvideHistoryRepositoryFactory create(RepositoriesModule module, Provider<EventsRemote> eventsRemoteProvider, Provider<HistoryRemote> historyRemoteProvider, Provider<ItemLocal> itemLocalProvider, Provider<SessionLocal> sessionProvider, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    return new RepositoriesModule_ProvideHistoryRepositoryFactory(module, eventsRemoteProvider, historyRemoteProvider, itemLocalProvider, sessionProvider, appSettingsLocalProvider);
  }

  public static HistoryRepository provideHistoryRepository(RepositoriesModule instance, EventsRemote eventsRemote, HistoryRemote historyRemote, ItemLocal itemLocal, SessionLocal session, AppSettingsLocal appSettingsLocal) {
    // A null returned by the module becomes a NullPointerException here, so the caller never
    // receives a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryRepository(eventsRemote, historyRemote, itemLocal, session, appSettingsLocal));
  }
}
