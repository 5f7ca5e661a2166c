/*
 * Produces a SettingsRepository from an Android Context, SessionLocal, AppSettingsLocal,
 * EventObservable and BatchRemote through RepositoriesModule.provideSettingsRepository. get asks
 * every provider for a value on each call and then checks that the module's result is not null.
 * Only this factory in the module takes a Context, so the settings repository is the one here with
 * direct access to Android platform services through it.
 */
package com.jalberix.wialon.di.module;

import android.content.Context;
import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final RepositoriesModule module;

  /**
   * The Context is obtained through a provider like every other dependency and is read only when
   * get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  private final Provider<EventObservable> observableProvider;

  private final Provider<BatchRemote> batchRemoteProvider;

  /**
   * Stores the module and five providers; no dependency is resolved until get.
   */
  public RepositoriesModule_ProvideSettingsRepositoryFactory(RepositoriesModule module, Provider<Context> contextProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<EventObservable> observableProvider, Provider<BatchRemote> batchRemoteProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionLocalProvider = sessionLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
    this.observableProvider = observableProvider;
    this.batchRemoteProvider = batchRemoteProvider;
  }

  @Override
  public SettingsRepository get() {
    // Values are resolved in the order context, session, app settings, observable, batch, which
    // must match provideSettingsRepository's parameters.
    return provideSettingsRepository(module, contextProvider.get(), sessionLocalProvider.get(), appSettingsLocalProvider.get(), observableProvider.get(), batchRemoteProvider.get());
  }

  public static RepositoriesModule_ProvideSettingsRepositoryFactory create(RepositoriesModule module, Provider<Context> contextProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider, Provider<EventObservable> observableProvider, Provider<BatchRemote> batchRemoteProvider) {
    return new RepositoriesModule_ProvideSettingsRepositoryFactory(module, contextProvider, sessionLocalProvider, appSettingsLocalProvider, observableProvider, batchRemoteProvider);
  }

  public static SettingsRepository provideSettingsRepository(RepositoriesModule instance, Context context, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal, EventObservable observable, BatchRemote batchRemote) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideSettingsRepository(context, sessionLocal, appSettingsLocal, observable, batchRemote));
  }
}
