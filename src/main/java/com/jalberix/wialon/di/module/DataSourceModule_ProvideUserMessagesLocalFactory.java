/*
 * Supplies a UserMessagesLocal on request. Each get() takes a LocalCreator from the injected
 * provider and passes it, with the stored DataSourceModule, to the module's
 * provideUserMessagesLocal. The result is returned only if it is non-null. Nothing is cached here,
 * so every get() repeats both steps.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal;
import com.jalberix.wialon.local.di.LocalCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceModule_ProvideUserMessagesLocalFactory implements Factory<UserMessagesLocal> {
  private final DataSourceModule module;

  private final Provider<LocalCreator> lcProvider;

  public DataSourceModule_ProvideUserMessagesLocalFactory(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    this.module = module;
    this.lcProvider = lcProvider;
  }

  @Override
  public UserMessagesLocal get() {
    return provideUserMessagesLocal(module, lcProvider.get());
  }

  public static DataSourceModule_ProvideUserMessagesLocalFactory create(DataSourceModule module, Provider<LocalCreator> lcProvider) {
    return new DataSourceModule_ProvideUserMessagesLocalFactory(module, lcProvider);
  }

  public static UserMessagesLocal provideUserMessagesLocal(DataSourceModule instance, LocalCreator lc) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // instead of handing null to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideUserMessagesLocal(lc));
  }
}
