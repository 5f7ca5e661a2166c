/*
 * Creates GetUnitTrack interactors from an EventsRepository provider: get() resolves the
 * repository at call time and passes it to newInstance, yielding a new instance per call.
 */
package com.jalberix.wialon.domain.interactor;

import com.jalberix.wialon.domain.repository.EventsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetUnitTrack_Factory implements Factory<GetUnitTrack> {
  private final Provider<EventsRepository> eventsRepositoryProvider;

  public GetUnitTrack_Factory(Provider<EventsRepository> eventsRepositoryProvider) {
    this.eventsRepositoryProvider = eventsRepositoryProvider;
  }

  @Override
  public GetUnitTrack get() {
    return newInstance(eventsRepositoryProvider.get());
  }

  public static GetUnitTrack_Factory create(Provider<EventsRepository> eventsRepositoryProvider) {
    // A static alternative to the constructor that resolves nothing, so the provider is first used
    // only when get() runs.
    return new GetUnitTrack_Factory(eventsRepositoryProvider);
  }

  public static GetUnitTrack newInstance(EventsRepository eventsRepository) {
    return new GetUnitTrack(eventsRepository);
  }
}
