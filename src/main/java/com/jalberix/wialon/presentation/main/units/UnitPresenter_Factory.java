/*
 * Builds UnitPresenter objects from eleven dependencies, each held behind a Provider until a
 * presenter is actually requested. The constructor and the static create method only store the
 * providers. Later, get() draws one value from every provider and passes them to newInstance,
 * which calls the UnitPresenter constructor. No provider is read while the factory is being built,
 * so the factory can exist before any of its dependencies have been resolved. The only state kept
 * between calls is the set of stored providers.
 */
package com.jalberix.wialon.presentation.main.units;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.GetAllUnitsWithState;
import com.jalberix.wialon.domain.interactor.GetUnitInfoTab;
import com.jalberix.wialon.domain.interactor.GetUnitTrack;
import com.jalberix.wialon.domain.interactor.GetUnitWithState;
import com.jalberix.wialon.domain.interactor.SetUnitInfoTab;
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting;
import com.jalberix.wialon.presentation.AppNavigator;
import com.jalberix.wialon.presentation.IntentNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Because it implements dagger's Factory, which is itself a javax.inject Provider, this object can
 * be handed out anywhere a Provider of UnitPresenter is expected.
 */
public final class UnitPresenter_Factory implements Factory<UnitPresenter> {
  /**
   * Providers are stored instead of resolved values, so each get() call asks them again and
   * receives whatever they return at that moment.
   */
  private final Provider<GetAllUnitsWithState> getAllUnitsProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<GetUnitTrack> getUnitTrackProvider;

  private final Provider<GetUnitWithState> getUnitProvider;

  private final Provider<IntentNavigator> intentNavigatorProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<GetUnitInfoTab> getUnitInfoTabProvider;

  private final Provider<SetUnitInfoTab> setUnitInfoTabProvider;

  private final Provider<AppNavigator> appNavigatorProvider;

  private final Provider<IsReportExecuting> isReportExecutingProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  /**
   * The constructor performs no null checks, so a null provider goes unnoticed until get()
   * dereferences it and throws a NullPointerException.
   */
  public UnitPresenter_Factory(Provider<GetAllUnitsWithState> getAllUnitsProvider,
      Provider<EventSubscriber> subscriberProvider, Provider<GetUnitTrack> getUnitTrackProvider,
      Provider<GetUnitWithState> getUnitProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<GetUnitInfoTab> getUnitInfoTabProvider,
      Provider<SetUnitInfoTab> setUnitInfoTabProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<IsReportExecuting> isReportExecutingProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    this.getAllUnitsProvider = getAllUnitsProvider;
    this.subscriberProvider = subscriberProvider;
    this.getUnitTrackProvider = getUnitTrackProvider;
    this.getUnitProvider = getUnitProvider;
    this.intentNavigatorProvider = intentNavigatorProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.getUnitInfoTabProvider = getUnitInfoTabProvider;
    this.setUnitInfoTabProvider = setUnitInfoTabProvider;
    this.appNavigatorProvider = appNavigatorProvider;
    this.isReportExecutingProvider = isReportExecutingProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
  }

  @Override
  public UnitPresenter get() {
    // Each call resolves all eleven providers exactly once, left to right in the order written,
    // and returns a new UnitPresenter, so two calls never yield the same presenter even when the
    // providers hand back shared objects.
    return newInstance(
        getAllUnitsProvider.get(),
        subscriberProvider.get(),
        getUnitTrackProvider.get(),
        getUnitProvider.get(),
        intentNavigatorProvider.get(),
        analyticsPostEventProvider.get(),
        getUnitInfoTabProvider.get(),
        setUnitInfoTabProvider.get(),
        appNavigatorProvider.get(),
        isReportExecutingProvider.get(),
        analyticsTrackScreenProvider.get());
  }

  /**
   * This static counterpart of the constructor stores the same eleven providers unchanged, so a
   * caller does not need to invoke the constructor directly.
   */
  public static UnitPresenter_Factory create(
      Provider<GetAllUnitsWithState> getAllUnitsProvider,
      Provider<EventSubscriber> subscriberProvider,
      Provider<GetUnitTrack> getUnitTrackProvider,
      Provider<GetUnitWithState> getUnitProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<GetUnitInfoTab> getUnitInfoTabProvider,
      Provider<SetUnitInfoTab> setUnitInfoTabProvider,
      Provider<AppNavigator> appNavigatorProvider,
      Provider<IsReportExecuting> isReportExecutingProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    return new UnitPresenter_Factory(
        getAllUnitsProvider,
        subscriberProvider,
        getUnitTrackProvider,
        getUnitProvider,
        intentNavigatorProvider,
        analyticsPostEventProvider,
        getUnitInfoTabProvider,
        setUnitInfoTabProvider,
        appNavigatorProvider,
        isReportExecutingProvider,
        analyticsTrackScreenProvider);
  }

  /**
   * This method skips the providers entirely, so a caller that already holds resolved dependencies
   * can build a presenter directly.
   */
  public static UnitPresenter newInstance(
      GetAllUnitsWithState getAllUnits,
      EventSubscriber subscriber,
      GetUnitTrack getUnitTrack,
      GetUnitWithState getUnit,
      IntentNavigator intentNavigator,
      AnalyticsPostEvent analyticsPostEvent,
      GetUnitInfoTab getUnitInfoTab,
      SetUnitInfoTab setUnitInfoTab,
      AppNavigator appNavigator,
      IsReportExecuting isReportExecuting,
      AnalyticsTrackScreen analyticsTrackScreen) {
    // Arguments are passed by position, so this list must follow the parameter order of
    // UnitPresenter's constructor, and get() unwraps its providers in that same order.
    return new UnitPresenter(
        getAllUnits,
        subscriber,
        getUnitTrack,
        getUnit,
        intentNavigator,
        analyticsPostEvent,
        getUnitInfoTab,
        setUnitInfoTab,
        appNavigator,
        isReportExecuting,
        analyticsTrackScreen);
  }
}
