/*
 * Supplies UnitInfoInitialization interactors from an EventsRepository provider: get() resolves
 * the repository on each call and forwards it to newInstance, which builds a new object.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.EventsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnitInfoInitialization_Factory implements Factory<UnitInfoInitialization> {
  private final Provider<EventsRepository> eventsRepositoryProvider;

  public UnitInfoInitialization_Factory(Provider<EventsRepository> eventsRepositoryProvider) {
    this.eventsRepositoryProvider = eventsRepositoryProvider;
  }

  @Override
  public UnitInfoInitialization get() {
    // Because the provider is consulted on each call, two get() calls may or may not share one
    // repository, depending on how that provider is bound.
    return newInstance(eventsRepositoryProvider.get());
  }

  public static UnitInfoInitialization_Factory create(
      Provider<EventsRepository> eventsRepositoryProvider) {
    return new UnitInfoInitialization_Factory(eventsRepositoryProvider);
  }

  public static UnitInfoInitialization newInstance(EventsRepository eventsRepository) {
    return new UnitInfoInitialization(eventsRepository);
  }
}
