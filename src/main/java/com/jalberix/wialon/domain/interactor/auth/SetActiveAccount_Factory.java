/*
 * Builds SetActiveAccount instances for Dagger. get() creates one with the no-argument
 * constructor, then passes it to SetActiveAccount_MembersInjector, which sets its account
 * repository from the provider.
 */
package com.jalberix.wialon.domain.interactor.auth;

import com.jalberix.wialon.domain.repository.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetActiveAccount_Factory implements Factory<SetActiveAccount> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  public SetActiveAccount_Factory(Provider<AccountRepository> accountRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public SetActiveAccount get() {
    // The repository is set after construction. Each get() call therefore yields a new instance,
    // holding a repository taken fresh from the provider.
    SetActiveAccount instance = newInstance();
    SetActiveAccount_MembersInjector.injectAccountRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  public static SetActiveAccount_Factory create(
      Provider<AccountRepository> accountRepositoryProvider) {
    return new SetActiveAccount_Factory(accountRepositoryProvider);
  }

  public static SetActiveAccount newInstance() {
    return new SetActiveAccount();
  }
}
