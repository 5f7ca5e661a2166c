/*
 * Supplies an AppNavigator by calling the stored NavigatorModule's argument-free
 * provideAppNavigator on every get(). The call fails with NullPointerException if the module
 * returns null. Nothing is cached here.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorModule_ProvideAppNavigatorFactory implements Factory<AppNavigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvideAppNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public AppNavigator get() {
    return provideAppNavigator(module);
  }

  public static NavigatorModule_ProvideAppNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvideAppNavigatorFactory(module);
  }

  public static AppNavigator provideAppNavigator(NavigatorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAppNavigator());
  }
}
