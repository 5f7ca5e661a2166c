/*
 * Fills the controller's single injected dependency. The static create factory wraps a Provider,
 * and injectMembers takes one value from it and routes it through the static setter. That setter
 * can also be called on its own with a value obtained elsewhere.
 */
package com.jalberix.wialon.presentation;

import com.jalberix.wialon.domain.interactor.SetDateOfLocalExpirationAlertShown;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link LocalExpirationAlertController} from providers; each injectMembers call asks the
 * providers again.
 */
public final class LocalExpirationAlertController_MembersInjector implements MembersInjector<LocalExpirationAlertController> {
  /**
   * Whether get returns a new or a shared use case depends on the provider's scope.
   */
  private final Provider<SetDateOfLocalExpirationAlertShown> setDateOfLocalExpirationAlertShownProvider;

  public LocalExpirationAlertController_MembersInjector(Provider<SetDateOfLocalExpirationAlertShown> setDateOfLocalExpirationAlertShownProvider) {
    this.setDateOfLocalExpirationAlertShownProvider = setDateOfLocalExpirationAlertShownProvider;
  }

  public static MembersInjector<LocalExpirationAlertController> create(Provider<SetDateOfLocalExpirationAlertShown> setDateOfLocalExpirationAlertShownProvider) {
    return new LocalExpirationAlertController_MembersInjector(setDateOfLocalExpirationAlertShownProvider);
  }

  @Override
  public void injectMembers(LocalExpirationAlertController instance) {
    injectSetDateOfLocalExpirationAlertShown(instance, setDateOfLocalExpirationAlertShownProvider.get());
  }

  /**
   * Writes the field directly, so the field must stay non-private and visible from this package.
   */
  public static void injectSetDateOfLocalExpirationAlertShown(LocalExpirationAlertController instance, SetDateOfLocalExpirationAlertShown setDateOfLocalExpirationAlertShown) {
    instance.setDateOfLocalExpirationAlertShown = setDateOfLocalExpirationAlertShown;
  }
}
