/*
 * Dagger members injector: injectMembers takes a presenter from the provider and stores it in the
 * view's unitViewPresenter field through the static injectUnitViewPresenter.
 */
package com.jalberix.wialon.presentation.support.views;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link AddressTextView} from providers; each injectMembers call asks the
 * providers again.
 */
public final class AddressTextView_MembersInjector implements MembersInjector<AddressTextView> {
  private final Provider<AddressTextViewPresenter> unitViewPresenterProvider;

  public AddressTextView_MembersInjector(Provider<AddressTextViewPresenter> unitViewPresenterProvider) {
    this.unitViewPresenterProvider = unitViewPresenterProvider;
  }

  public static MembersInjector<AddressTextView> create(Provider<AddressTextViewPresenter> unitViewPresenterProvider) {
    return new AddressTextView_MembersInjector(unitViewPresenterProvider);
  }

  @Override
  public void injectMembers(AddressTextView instance) {
    // Runs once per injectMembers call; a second call replaces the field with whatever the
    // provider returns then.
    injectUnitViewPresenter(instance, unitViewPresenterProvider.get());
  }

  /**
   * Writes the field directly, so unitViewPresenter must be reachable from this package.
   */
  public static void injectUnitViewPresenter(AddressTextView instance, AddressTextViewPresenter unitViewPresenter) {
    instance.unitViewPresenter = unitViewPresenter;
  }
}
