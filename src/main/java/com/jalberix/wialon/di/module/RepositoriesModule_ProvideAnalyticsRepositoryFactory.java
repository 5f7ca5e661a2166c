/*
 * Supplies an AnalyticsRepository from three inputs: an Android Context, a SessionLocal and an
 * AppSettingsLocal. get() resolves each input from its own provider, then passes all three with
 * the stored RepositoriesModule to provideAnalyticsRepository. The non-null result is returned.
 * The providers are only stored at construction, and nothing is resolved until get().
 */
package com.jalberix.wialon.di.module;

import android.content.Context;
import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.repository.AnalyticsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideAnalyticsRepositoryFactory implements Factory<AnalyticsRepository> {
  private final RepositoriesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SessionLocal> sessionLocalProvider;

  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  public RepositoriesModule_ProvideAnalyticsRepositoryFactory(RepositoriesModule module, Provider<Context> contextProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionLocalProvider = sessionLocalProvider;
    this.appSettingsLocalProvider = appSettingsLocalProvider;
  }

  @Override
  public AnalyticsRepository get() {
    // Java evaluates arguments left to right. The Context is therefore fetched first, then the
    // SessionLocal, then the AppSettingsLocal. If one provider throws, the later ones are never
    // asked and the module method does not run.
    return provideAnalyticsRepository(module, contextProvider.get(), sessionLocalProvider.get(), appSettingsLocalProvider.get());
  }

  public static RepositoriesModule_ProvideAnalyticsRepositoryFactory create(RepositoriesModule module, Provider<Context> contextProvider, Provider<SessionLocal> sessionLocalProvider, Provider<AppSettingsLocal> appSettingsLocalProvider) {
    return new RepositoriesModule_ProvideAnalyticsRepositoryFactory(module, contextProvider, sessionLocalProvider, appSettingsLocalProvider);
  }

  public static AnalyticsRepository provideAnalyticsRepository(RepositoriesModule instance, Context context, SessionLocal sessionLocal, AppSettingsLocal appSettingsLocal) {
    // The argument order matches the module method: context, sessionLocal, appSettingsLocal. A
    // null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsRepository(context, sessionLocal, appSettingsLocal));
  }
}
