/*
 * Supplies an EventFactory by calling the stored EventFactoryModule's provideEventFactory, which
 * takes no arguments. It throws NullPointerException if that returns null. Nothing is cached, so
 * every get() reaches the module again.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.domain.event.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventFactoryModule_ProvideEventFactoryFactory implements Factory<EventFactory> {
  private final EventFactoryModule module;

  public EventFactoryModule_ProvideEventFactoryFactory(EventFactoryModule module) {
    this.module = module;
  }

  @Override
  public EventFactory get() {
    return provideEventFactory(module);
  }

  public static EventFactoryModule_ProvideEventFactoryFactory create(EventFactoryModule module) {
    return new EventFactoryModule_ProvideEventFactoryFactory(module);
  }

  public static EventFactory provideEventFactory(EventFactoryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventFactory());
  }
}
