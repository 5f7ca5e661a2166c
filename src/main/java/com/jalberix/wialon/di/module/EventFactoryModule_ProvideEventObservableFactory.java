/*
 * Supplies an EventObservable built from an EventFactory. get() obtains the factory from
 * factoryProvider and passes it, with the stored EventFactoryModule, to provideEventObservable. A
 * null result is rejected. The factory never holds an instance between calls.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.domain.event.EventFactory;
import com.jalberix.wialon.domain.event.EventObservable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventFactoryModule_ProvideEventObservableFactory implements Factory<EventObservable> {
  private final EventFactoryModule module;

  private final Provider<EventFactory> factoryProvider;

  public EventFactoryModule_ProvideEventObservableFactory(EventFactoryModule module, Provider<EventFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EventObservable get() {
    // The EventFactory is requested anew on every call. Whether successive observables receive the
    // same EventFactory depends entirely on factoryProvider, not on this class.
    return provideEventObservable(module, factoryProvider.get());
  }

  public static EventFactoryModule_ProvideEventObservableFactory create(EventFactoryModule module, Provider<EventFactory> factoryProvider) {
    return new EventFactoryModule_ProvideEventObservableFactory(module, factoryProvider);
  }

  public static EventObservable provideEventObservable(EventFactoryModule instance, EventFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventObservable(factory));
  }
}
