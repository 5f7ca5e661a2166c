/*
 * Supplies an EventSubscriber built from an EventFactory. get() fetches the factory from
 * factoryProvider and hands it, with the stored EventFactoryModule, to provideEventSubscriber. A
 * null result is refused. No result is kept between calls.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.domain.event.EventFactory;
import com.jalberix.wialon.domain.event.EventSubscriber;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventFactoryModule_ProvideEventSubscriberFactory implements Factory<EventSubscriber> {
  private final EventFactoryModule module;

  private final Provider<EventFactory> factoryProvider;

  public EventFactoryModule_ProvideEventSubscriberFactory(EventFactoryModule module, Provider<EventFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EventSubscriber get() {
    return provideEventSubscriber(module, factoryProvider.get());
  }

  public static EventFactoryModule_ProvideEventSubscriberFactory create(EventFactoryModule module, Provider<EventFactory> factoryProvider) {
    return new EventFactoryModule_ProvideEventSubscriberFactory(module, factoryProvider);
  }

  public static EventSubscriber provideEventSubscriber(EventFactoryModule instance, EventFactory factory) {
    // A null from provideEventSubscriber causes checkNotNullFromProvides to throw
    // NullPointerException, so callers never receive a missing subscriber.
    return Preconditions.checkNotNullFromProvides(instance.provideEventSubscriber(factory));
  }
}
