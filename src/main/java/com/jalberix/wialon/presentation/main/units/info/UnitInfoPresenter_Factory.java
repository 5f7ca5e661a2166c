/*
 * Builds UnitInfoPresenter objects from seven dependencies supplied through Providers. The
 * constructor and create only store those providers. Then get() resolves each provider once and
 * passes the results to newInstance, which calls the presenter constructor. No provider is touched
 * until get() runs, and nothing besides the stored providers is kept between calls.
 */
package com.jalberix.wialon.presentation.main.units.info;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.GetHardwareType;
import com.jalberix.wialon.domain.interactor.GetUnitWithState;
import com.jalberix.wialon.domain.interactor.UnitInfoInitialization;
import com.jalberix.wialon.domain.interactor.UpdateSensorsInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Because it implements dagger's Factory, which extends javax.inject Provider, this factory can be
 * injected wherever a Provider of UnitInfoPresenter is needed.
 */
public final class UnitInfoPresenter_Factory implements Factory<UnitInfoPresenter> {
  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<GetUnitWithState> getUnitProvider;

  private final Provider<UpdateSensorsInfo> updateSensorsInfoProvider;

  private final Provider<GetHardwareType> getHardwareProvider;

  private final Provider<UnitInfoInitialization> prepareUnitInfoProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  /**
   * The providers are stored without any null check, so a null one fails only later, when get()
   * calls it.
   */
  public UnitInfoPresenter_Factory(Provider<EventSubscriber> subscriberProvider,
      Provider<GetUnitWithState> getUnitProvider,
      Provider<UpdateSensorsInfo> updateSensorsInfoProvider,
      Provider<GetHardwareType> getHardwareProvider,
      Provider<UnitInfoInitialization> prepareUnitInfoProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.subscriberProvider = subscriberProvider;
    this.getUnitProvider = getUnitProvider;
    this.updateSensorsInfoProvider = updateSensorsInfoProvider;
    this.getHardwareProvider = getHardwareProvider;
    this.prepareUnitInfoProvider = prepareUnitInfoProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  @Override
  public UnitInfoPresenter get() {
    // Each call reads all seven providers left to right and returns a new presenter, so successive
    // calls never hand out the same UnitInfoPresenter.
    return newInstance(
        subscriberProvider.get(),
        getUnitProvider.get(),
        updateSensorsInfoProvider.get(),
        getHardwareProvider.get(),
        prepareUnitInfoProvider.get(),
        analyticsTrackScreenProvider.get(),
        analyticsPostEventProvider.get());
  }

  /**
   * This static alternative to the constructor returns a factory that holds exactly the providers
   * given.
   */
  public static UnitInfoPresenter_Factory create(Provider<EventSubscriber> subscriberProvider,
      Provider<GetUnitWithState> getUnitProvider,
      Provider<UpdateSensorsInfo> updateSensorsInfoProvider,
      Provider<GetHardwareType> getHardwareProvider,
      Provider<UnitInfoInitialization> prepareUnitInfoProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    return new UnitInfoPresenter_Factory(
        subscriberProvider,
        getUnitProvider,
        updateSensorsInfoProvider,
        getHardwareProvider,
        prepareUnitInfoProvider,
        analyticsTrackScreenProvider,
        analyticsPostEventProvider);
  }

  /**
   * Callers that already have resolved dependencies can use this method to build a presenter
   * without going through any provider.
   */
  public static UnitInfoPresenter newInstance(EventSubscriber subscriber,
      GetUnitWithState getUnit, UpdateSensorsInfo updateSensorsInfo,
      GetHardwareType getHardware, UnitInfoInitialization prepareUnitInfo,
      AnalyticsTrackScreen analyticsTrackScreen, AnalyticsPostEvent analyticsPostEvent) {
    // Arguments are passed by position and must match the order of UnitInfoPresenter's constructor
    // parameters, which is also the order get() relies on.
    return new UnitInfoPresenter(
        subscriber,
        getUnit,
        updateSensorsInfo,
        getHardware,
        prepareUnitInfo,
        analyticsTrackScreen,
        analyticsPostEvent);
  }
}
