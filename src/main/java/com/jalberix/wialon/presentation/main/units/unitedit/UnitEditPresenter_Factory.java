/*
 * Creates UnitEditPresenter objects from two dependencies held behind Providers. Nothing is
 * resolved until get() runs, which reads both providers and passes the values to newInstance.
 */
package com.jalberix.wialon.presentation.main.units.unitedit;

import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.item.UpdateUnitName;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnitEditPresenter_Factory implements Factory<UnitEditPresenter> {
  private final Provider<UpdateUnitName> updateUnitNameProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  public UnitEditPresenter_Factory(Provider<UpdateUnitName> updateUnitNameProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.updateUnitNameProvider = updateUnitNameProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  @Override
  public UnitEditPresenter get() {
    // Each call reads both providers once and returns a new presenter. A null provider stored
    // earlier surfaces here as a NullPointerException.
    return newInstance(updateUnitNameProvider.get(), analyticsPostEventProvider.get());
  }

  public static UnitEditPresenter_Factory create(
      Provider<UpdateUnitName> updateUnitNameProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    return new UnitEditPresenter_Factory(updateUnitNameProvider, analyticsPostEventProvider);
  }

  public static UnitEditPresenter newInstance(UpdateUnitName updateUnitName,
      AnalyticsPostEvent analyticsPostEvent) {
    return new UnitEditPresenter(updateUnitName, analyticsPostEvent);
  }
}
