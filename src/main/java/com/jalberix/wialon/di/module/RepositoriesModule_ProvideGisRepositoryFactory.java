/*
 * Supplies a GisRepository by taking a GisLocal, GisRemote, SessionLocal and EventObservable from
 * their providers and passing them to RepositoriesModule.provideGisRepository. Creating the
 * factory builds nothing. Every get call asks all four providers again and then calls the module,
 * so whether instances are shared depends on those providers and on the caller. The static
 * provideGisRepository makes the same null-checked call for code that already holds the four
 * values.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.gis.GisLocal;
import com.jalberix.wialon.data.repository.gis.GisRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.GisRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideGisRepositoryFactory implements Factory<GisRepository> {
  private final RepositoriesModule module;

  /**
   * Kept unresolved until get runs, so constructing the factory never builds a GisLocal.
   */
  private final Provider<GisLocal> chProvider;

  private final Provider<GisRemote> gapProvider;

  private final Provider<SessionLocal> sessionProvider;

  private final Provider<EventObservable> eventObservableProvider;

  public RepositoriesModule_ProvideGisRepositoryFactory(RepositoriesModule module, Provider<GisLocal> chProvider, Provider<GisRemote> gapProvider, Provider<SessionLocal> sessionProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.chProvider = chProvider;
    this.gapProvider = gapProvider;
    this.sessionProvider = sessionProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public GisRepository get() {
    // Values go to the module by position in the order ch, gap, session, eventObservable, which
    // must match the parameter order of provideGisRepository.
    return provideGisRepository(module, chProvider.get(), gapProvider.get(), sessionProvider.get(), eventObservableProvider.get());
  }

  public static RepositoriesModule_ProvideGisRepositoryFactory create(RepositoriesModule module, Provider<GisLocal> chProvider, Provider<GisRemote> gapProvider, Provider<SessionLocal> sessionProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideGisRepositoryFactory(module, chProvider, gapProvider, sessionProvider, eventObservableProvider);
  }

  public static GisRepository provideGisRepository(RepositoriesModule instance, GisLocal ch, GisRemote gap, SessionLocal session, EventObservable eventObservable) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so this
    // method never returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideGisRepository(ch, gap, session, eventObservable));
  }
}
