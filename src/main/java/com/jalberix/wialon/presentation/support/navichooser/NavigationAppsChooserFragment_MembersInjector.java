/*
 * Dagger members injector: create wraps the provider, and injectMembers fetches a value from it
 * and hands it to the static injectAppSettingsLocal, which writes the fragment's field.
 */
package com.jalberix.wialon.presentation.support.navichooser;

import com.jalberix.wialon.data.repository.application.AppSettingsLocal;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link NavigationAppsChooserFragment} from providers; each injectMembers call asks the
 * providers again.
 */
public final class NavigationAppsChooserFragment_MembersInjector implements MembersInjector<NavigationAppsChooserFragment> {
  /**
   * Whether get() returns a shared or a new AppSettingsLocal depends on how its binding is scoped.
   */
  private final Provider<AppSettingsLocal> appSettingsLocalProvider;

  public NavigationAppsChooserFragment_MembersInjector(Provider<AppSettingsLocal> appSettingsLocalProvider) {
    this.appSettingsLocalProvider = appSettingsLocalProvider;
  }

  public static MembersInjector<NavigationAppsChooserFragment> create(Provider<AppSettingsLocal> appSettingsLocalProvider) {
    return new NavigationAppsChooserFragment_MembersInjector(appSettingsLocalProvider);
  }

  @Override
  public void injectMembers(NavigationAppsChooserFragment instance) {
    injectAppSettingsLocal(instance, appSettingsLocalProvider.get());
  }

  /**
   * Static so it can be called without an injector; it writes the field directly, so
   * appSettingsLocal must not be private.
   */
  public static void injectAppSettingsLocal(NavigationAppsChooserFragment instance, AppSettingsLocal appSettingsLocal) {
    instance.appSettingsLocal = appSettingsLocal;
  }
}
