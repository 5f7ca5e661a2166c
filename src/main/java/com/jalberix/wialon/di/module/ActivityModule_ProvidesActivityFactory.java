/*
 * Exposes the Activity held by ActivityModule as a Factory; get() needs no other dependency and
 * forwards to the module on every call.
 */
package com.jalberix.wialon.di.module;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvidesActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityModule_ProvidesActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return providesActivity(module);
  }

  public static ActivityModule_ProvidesActivityFactory create(ActivityModule module) {
    return new ActivityModule_ProvidesActivityFactory(module);
  }

  /**
   * A null return from providesActivity throws NullPointerException here, so nothing fed through
   * this path ever sees a null Activity.
   */
  public static Activity providesActivity(ActivityModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesActivity());
  }
}
