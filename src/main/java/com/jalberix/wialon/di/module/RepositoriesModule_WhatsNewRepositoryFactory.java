/*
 * Supplies a WhatsNewRepository from a single WhatsNewLocal through
 * RepositoriesModule.whatsNewRepository. The provider is read on each get, and the module's result
 * must not be null.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal;
import com.jalberix.wialon.domain.repository.WhatsNewRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_WhatsNewRepositoryFactory implements Factory<WhatsNewRepository> {
  private final RepositoriesModule module;

  private final Provider<WhatsNewLocal> whatsNewLocalProvider;

  public RepositoriesModule_WhatsNewRepositoryFactory(RepositoriesModule module, Provider<WhatsNewLocal> whatsNewLocalProvider) {
    this.module = module;
    this.whatsNewLocalProvider = whatsNewLocalProvider;
  }

  @Override
  public WhatsNewRepository get() {
    // Each call resolves the WhatsNewLocal again and asks the module for a new result; nothing is
    // cached here.
    return whatsNewRepository(module, whatsNewLocalProvider.get());
  }

  public static RepositoriesModule_WhatsNewRepositoryFactory create(RepositoriesModule module, Provider<WhatsNewLocal> whatsNewLocalProvider) {
    return new RepositoriesModule_WhatsNewRepositoryFactory(module, whatsNewLocalProvider);
  }

  public static WhatsNewRepository whatsNewRepository(RepositoriesModule instance, WhatsNewLocal whatsNewLocal) {
    // A null from the module raises NullPointerException here, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.whatsNewRepository(whatsNewLocal));
  }
}
