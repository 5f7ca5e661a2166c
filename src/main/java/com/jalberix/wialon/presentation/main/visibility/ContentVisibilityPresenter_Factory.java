/*
 * Builds ContentVisibilityPresenter objects from eight dependencies delivered through Providers.
 * The constructor and the static create method only store the providers, without reading them.
 * Then get() resolves each provider once, left to right, and passes the values to newInstance,
 * which calls the presenter constructor. Since nothing is resolved early, the factory can be set
 * up before its dependencies exist, and the stored providers are its only state.
 */
package com.jalberix.wialon.presentation.main.visibility;

import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.SearchGroups;
import com.jalberix.wialon.domain.interactor.SearchUnits;
import com.jalberix.wialon.domain.interactor.UpdateMonitoringGroups;
import com.jalberix.wialon.domain.interactor.UpdateMonitoringUnits;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringGroupIds;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringUnitIds;
import com.jalberix.wialon.domain.interactor.monitoring.IsHostingMonitoringMode;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Because it implements dagger's Factory, a subtype of javax.inject Provider, this object can
 * stand in wherever a Provider of ContentVisibilityPresenter is requested.
 */
public final class ContentVisibilityPresenter_Factory implements
    Factory<ContentVisibilityPresenter> {
  private final Provider<SearchUnits> searchUnitsProvider;

  private final Provider<SearchGroups> searchGroupsProvider;

  private final Provider<IsHostingMonitoringMode> isHostingMonitoringModeProvider;

  private final Provider<GetMonitoringUnitIds> getMonitoringUnitIdsProvider;

  private final Provider<GetMonitoringGroupIds> getMonitoringGroupIdsProvider;

  private final Provider<UpdateMonitoringUnits> updateMonitoringUnitsProvider;

  private final Provider<UpdateMonitoringGroups> updateMonitoringGroupsProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  /**
   * No provider is checked for null here, so a missing one shows up only as a NullPointerException
   * the first time get() is called.
   */
  public ContentVisibilityPresenter_Factory(Provider<SearchUnits> searchUnitsProvider,
      Provider<SearchGroups> searchGroupsProvider,
      Provider<IsHostingMonitoringMode> isHostingMonitoringModeProvider,
      Provider<GetMonitoringUnitIds> getMonitoringUnitIdsProvider,
      Provider<GetMonitoringGroupIds> getMonitoringGroupIdsProvider,
      Provider<UpdateMonitoringUnits> updateMonitoringUnitsProvider,
      Provider<UpdateMonitoringGroups> updateMonitoringGroupsProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.searchUnitsProvider = searchUnitsProvider;
    this.searchGroupsProvider = searchGroupsProvider;
    this.isHostingMonitoringModeProvider = isHostingMonitoringModeProvider;
    this.getMonitoringUnitIdsProvider = getMonitoringUnitIdsProvider;
    this.getMonitoringGroupIdsProvider = getMonitoringGroupIdsProvider;
    this.updateMonitoringUnitsProvider = updateMonitoringUnitsProvider;
    this.updateMonitoringGroupsProvider = updateMonitoringGroupsProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  @Override
  public ContentVisibilityPresenter get() {
    // Every call asks all eight providers again and wraps their results in a new presenter. Two
    // calls therefore yield distinct ContentVisibilityPresenter objects, whether or not the
    // providers hand back shared dependencies.
    return newInstance(
        searchUnitsProvider.get(),
        searchGroupsProvider.get(),
        isHostingMonitoringModeProvider.get(),
        getMonitoringUnitIdsProvider.get(),
        getMonitoringGroupIdsProvider.get(),
        updateMonitoringUnitsProvider.get(),
        updateMonitoringGroupsProvider.get(),
        analyticsPostEventProvider.get());
  }

  /**
   * This static equivalent of the constructor returns a factory holding exactly the eight
   * providers passed in, in the same order.
   */
  public static ContentVisibilityPresenter_Factory create(
      Provider<SearchUnits> searchUnitsProvider,
      Provider<SearchGroups> searchGroupsProvider,
      Provider<IsHostingMonitoringMode> isHostingMonitoringModeProvider,
      Provider<GetMonitoringUnitIds> getMonitoringUnitIdsProvider,
      Provider<GetMonitoringGroupIds> getMonitoringGroupIdsProvider,
      Provider<UpdateMonitoringUnits> updateMonitoringUnitsProvider,
      Provider<UpdateMonitoringGroups> updateMonitoringGroupsProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    return new ContentVisibilityPresenter_Factory(
        searchUnitsProvider,
        searchGroupsProvider,
        isHostingMonitoringModeProvider,
        getMonitoringUnitIdsProvider,
        getMonitoringGroupIdsProvider,
        updateMonitoringUnitsProvider,
        updateMonitoringGroupsProvider,
        analyticsPostEventProvider);
  }

  /**
   * Dependencies can be supplied here as already-resolved values, so a caller that holds them can
   * build a presenter without any provider or factory instance.
   */
  public static ContentVisibilityPresenter newInstance(SearchUnits searchUnits,
      SearchGroups searchGroups, IsHostingMonitoringMode isHostingMonitoringMode,
      GetMonitoringUnitIds getMonitoringUnitIds, GetMonitoringGroupIds getMonitoringGroupIds,
      UpdateMonitoringUnits updateMonitoringUnits, UpdateMonitoringGroups updateMonitoringGroups,
      AnalyticsPostEvent analyticsPostEvent) {
    // Arguments go to the constructor by position, so this order must match
    // ContentVisibilityPresenter's parameter list, and get() follows the same order when it
    // unwraps the providers.
    return new ContentVisibilityPresenter(
        searchUnits,
        searchGroups,
        isHostingMonitoringMode,
        getMonitoringUnitIds,
        getMonitoringGroupIds,
        updateMonitoringUnits,
        updateMonitoringGroups,
        analyticsPostEvent);
  }
}
