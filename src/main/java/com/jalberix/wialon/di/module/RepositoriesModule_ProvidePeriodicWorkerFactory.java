/*
 * Exposes RepositoriesModule.providePeriodicWorker as a Factory with no dependencies. Every get
 * calls the module again, and the module's result must not be null.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.data.updater.PeriodicWorker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoriesModule_ProvidePeriodicWorkerFactory implements Factory<PeriodicWorker> {
  private final RepositoriesModule module;

  public RepositoriesModule_ProvidePeriodicWorkerFactory(RepositoriesModule module) {
    this.module = module;
  }

  @Override
  public PeriodicWorker get() {
    // With no providers to resolve, each call depends entirely on what the module method returns.
    return providePeriodicWorker(module);
  }

  public static RepositoriesModule_ProvidePeriodicWorkerFactory create(RepositoriesModule module) {
    return new RepositoriesModule_ProvidePeriodicWorkerFactory(module);
  }

  public static PeriodicWorker providePeriodicWorker(RepositoriesModule instance) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providePeriodicWorker());
  }
}
