/*
 * Supplies a CommandRepository from a CommandRemote, a CommandLocal and a SessionLocal. get()
 * resolves them in that order from their providers, then passes them with the stored
 * RepositoriesModule to provideCommandRepository. A null result is rejected. Every get() performs
 * fresh provider lookups and a fresh module call.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.repository.command.CommandLocal;
import com.jalberix.wialon.data.repository.command.CommandRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.domain.repository.CommandRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoriesModule_ProvideCommandRepositoryFactory implements Factory<CommandRepository> {
  private final RepositoriesModule module;

  private final Provider<CommandRemote> remoteProvider;

  private final Provider<CommandLocal> localProvider;

  private final Provider<SessionLocal> sessionProvider;

  public RepositoriesModule_ProvideCommandRepositoryFactory(RepositoriesModule module, Provider<CommandRemote> remoteProvider, Provider<CommandLocal> localProvider, Provider<SessionLocal> sessionProvider) {
    this.module = module;
    this.remoteProvider = remoteProvider;
    this.localProvider = localProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public CommandRepository get() {
    // The remote is fetched before the local store and the session, following Java's left-to-right
    // argument evaluation. If an earlier provider throws, the later ones are not called.
    return provideCommandRepository(module, remoteProvider.get(), localProvider.get(), sessionProvider.get());
  }

  public static RepositoriesModule_ProvideCommandRepositoryFactory create(RepositoriesModule module, Provider<CommandRemote> remoteProvider, Provider<CommandLocal> localProvider, Provider<SessionLocal> sessionProvider) {
    return new RepositoriesModule_ProvideCommandRepositoryFactory(module, remoteProvider, localProvider, sessionProvider);
  }

  public static CommandRepository provideCommandRepository(RepositoriesModule instance, CommandRemote remote, CommandLocal local, SessionLocal session) {
    // The argument order remote, local, session matches the module method. A null return raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCommandRepository(remote, local, session));
  }
}
