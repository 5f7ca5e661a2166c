/*
 * Supplies an AccountRepository on demand: each get() first asks the Activity provider and then
 * passes that Activity to the module's provideAccountRepository. The factory creates nothing
 * itself and stores no result between calls.
 */
package com.jalberix.wialon.di.module;

import android.app.Activity;
import com.jalberix.wialon.domain.repository.AccountRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityModule_ProvideAccountRepositoryFactory implements Factory<AccountRepository> {
  private final ActivityModule module;

  private final Provider<Activity> contextProvider;

  public ActivityModule_ProvideAccountRepositoryFactory(ActivityModule module, Provider<Activity> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountRepository get() {
    return provideAccountRepository(module, contextProvider.get());
  }

  public static ActivityModule_ProvideAccountRepositoryFactory create(ActivityModule module, Provider<Activity> contextProvider) {
    return new ActivityModule_ProvideAccountRepositoryFactory(module, contextProvider);
  }

  /**
   * Static path for callers that already hold an Activity; a null result from the module is
   * rejected with a NullPointerException rather than handed on.
   */
  public static AccountRepository provideAccountRepository(ActivityModule instance, Activity context) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccountRepository(context));
  }
}
