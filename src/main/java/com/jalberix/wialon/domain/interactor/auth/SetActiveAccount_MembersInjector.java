/*
 * Sets the account repository field of an existing SetActiveAccount. injectMembers() takes the
 * repository from the provider, while the static injectAccountRepository() takes it directly;
 * SetActiveAccount_Factory calls the static one right after construction.
 */
package com.jalberix.wialon.domain.interactor.auth;

import com.jalberix.wialon.domain.repository.AccountRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetActiveAccount_MembersInjector implements MembersInjector<SetActiveAccount> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  public SetActiveAccount_MembersInjector(Provider<AccountRepository> accountRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  public static MembersInjector<SetActiveAccount> create(
      Provider<AccountRepository> accountRepositoryProvider) {
    return new SetActiveAccount_MembersInjector(accountRepositoryProvider);
  }

  @Override
  public void injectMembers(SetActiveAccount instance) {
    injectAccountRepository(instance, accountRepositoryProvider.get());
  }

  public static void injectAccountRepository(SetActiveAccount instance,
      AccountRepository accountRepository) {
    // Writes the field directly, so the field must stay visible to this package. It overwrites any
    // repository set before.
    instance.accountRepository = accountRepository;
  }
}
