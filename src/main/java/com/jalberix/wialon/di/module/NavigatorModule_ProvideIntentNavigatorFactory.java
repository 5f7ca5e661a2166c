/*
 * Supplies an IntentNavigator by calling the stored NavigatorModule's provideIntentNavigator on
 * every get(). It has no other inputs, and it throws NullPointerException when the module yields
 * null. No instance is held between calls.
 */
package com.jalberix.wialon.di.module;

import com.jalberix.wialon.presentation.IntentNavigator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NavigatorModule_ProvideIntentNavigatorFactory implements Factory<IntentNavigator> {
  private final NavigatorModule module;

  public NavigatorModule_ProvideIntentNavigatorFactory(NavigatorModule module) {
    this.module = module;
  }

  @Override
  public IntentNavigator get() {
    return provideIntentNavigator(module);
  }

  public static NavigatorModule_ProvideIntentNavigatorFactory create(NavigatorModule module) {
    return new NavigatorModule_ProvideIntentNavigatorFactory(module);
  }

  public static IntentNavigator provideIntentNavigator(NavigatorModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideIntentNavigator());
  }
}
