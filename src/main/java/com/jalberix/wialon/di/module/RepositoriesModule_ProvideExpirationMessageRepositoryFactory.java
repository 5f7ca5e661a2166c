/*
 * Supplies an ExpirationInfoRepository through the module method named
 * provideExpirationMessageRepository. It combines session and application-settings local stores,
 * local and remote expiration sources, and an EventObservable. The providers are held until get(),
 * which resolves all five and hands them with the stored RepositoriesModule to the static helper.
 * The helper rejects a null result. No instance is retained between calls, so the whole resolution
 * repeats each time.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal;
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideExpirationMessageRepositoryFactory implements Factory<ExpirationInfoRepository> {
  private final RepositoriesModule module;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<ExpirationLocal> expirationLocalProvider;

  private final Provider<ExpirationRemote> expirationRemoteProvider;

  private final Provider<EventObservable> eventObservableProvider;

  /**
   * Only records the module and the five providers. No collaborator exists until get() runs, and
   * null arguments are not checked at this point.
   */
  public RepositoriesModule_ProvideExpirationMessageRepositoryFactory(RepositoriesModule module, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<ExpirationLocal> expirationLocalProvider, Provider<ExpirationRemote> expirationRemoteProvider, Provider<EventObservable> eventObservableProvider) {
    this.module = module;
    this.sessionLocalProvider = sessionLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.expirationLocalProvider = expirationLocalProvider;
    this.expirationRemoteProvider = expirationRemoteProvider;
    this.eventObservableProvider = eventObservableProvider;
  }

  @Override
  public ExpirationInfoRepository get() {
    // Providers are asked in argument order: sessionLocal, appSettingsLocal, expirationLocal,
    // expirationRemote, eventObservable. The EventObservable is obtained last. If any provider
    // before it throws, it is never requested and the repository is not built.
    return provideExpirationMessageRepository(module, sessionLocalProvider.get(), appSettingsLocalProvider.get(), expirationLocalProvider.get(), expirationRemoteProvider.get(), eventObservableProvider.get());
  }

  public static RepositoriesModule_ProvideExpirationMessageRepositoryFactory create(RepositoriesModule module, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<ExpirationLocal> expirationLocalProvider, Provider<ExpirationRemote> expirationRemoteProvider, Provider<EventObservable> eventObservableProvider) {
    return new RepositoriesModule_ProvideExpirationMessageRepositoryFactory(module, sessionLocalProvider, appSettingsLocalProvider, expirationLocalProvider, expirationRemoteProvider, eventObservableProvider);
  }

  public static ExpirationInfoRepository provideExpirationMessageRepository(RepositoriesModule instance, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal, ExpirationLocal expirationLocal, ExpirationRemote expirationRemote, EventObservable eventObservable) {
    // The parameter order mirrors the module method. Since every type is distinct, a reordering
    // would not compile. The module's result passes through checkNotNullFromProvides, which throws
    // NullPointerException on null so no missing repository reaches callers.
    return Preconditions.checkNotNullFromProvides(instance.provideExpirationMessageRepository(sessionLocal, appSettingsLocal, expirationLocal, expirationRemote, eventObservable));
  }
}
