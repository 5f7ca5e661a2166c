/*
 * Yields a LocationRepository by passing a LocationProvider and an EventObservable to
 * RepositoriesModule.provideLocationRepository. The two providers are read on every get, and the
 * result is checked to be non-null before it is returned.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.location.LocationProvider;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.LocationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideLocationRepositoryFactory implements Factory<LocationRepository> {
  private final RepositoriesModule module;

  /**
   * The doubled name comes from the dependency type LocationProvider; this field is the injection
   * Provider that yields it.
   */
  private final Provider<LocationProvider> locationProviderProvider;

  private final Provider<EventObservable> eventObservableProvider;

  public RepositoriesModule_ProvideLocationRepositoryFactory(RepositoriesModule module, Provider<LocationProvider> locationProviderProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.locationProviderProvider = locationProviderProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public LocationRepository get() {
    // Fresh provider values are taken on each call, in the order locationProvider, then
    // eventObservable.
    return provideLocationRepository(module, locationProviderProvider.get(), eventObservableProvider.get());
  }

  public static RepositoriesModule_ProvideLocationRepositoryFactory create(RepositoriesModule module, Provider<LocationProvider> locationProviderProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideLocationRepositoryFactory(module, locationProviderProvider, eventObservableProvider);
  }

  public static LocationRepository provideLocationRepository(RepositoriesModule instance, LocationProvider locationProvider, EventObservable eventObservable) {
    // Throws NullPointerException rather than returning a null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideLocationRepository(locationProvider, eventObservable));
  }
}
