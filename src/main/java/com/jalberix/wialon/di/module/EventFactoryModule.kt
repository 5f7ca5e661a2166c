/*
 * Creates one EventFactory singleton and exposes its eventObservable and eventSubscriber as
 * separate singleton bindings, so every injector shares the observable and subscriber of that
 * single factory.
 */
package com.jalberix.wialon.di.module

import com.jalberix.wialon.domain.event.EventFactory
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class EventFactoryModule {

    @Singleton
    @Provides
    fun provideEventFactory(): EventFactory = EventFactory()

    @Singleton
    @Provides
    fun provideEventObservable(factory: EventFactory): EventObservable = factory.eventObservable

    @Singleton
    @Provides
    fun provideEventSubscriber(factory: EventFactory): EventSubscriber = factory.eventSubscriber
}
