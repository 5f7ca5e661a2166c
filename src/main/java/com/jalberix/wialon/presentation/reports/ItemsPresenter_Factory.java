/*
 * Builds ItemsPresenter objects from stored providers for units, groups, report templates,
 * geofence groups and geofences. Each get call asks every provider once and passes the results
 * through newInstance into the presenter constructor, so each call gives a new presenter.
 */
package com.jalberix.wialon.presentation.reports;

import com.jalberix.wialon.domain.interactor.SearchGroups;
import com.jalberix.wialon.domain.interactor.SearchUnits;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroups;
import com.jalberix.wialon.domain.interactor.reports.GetTemplates;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemsPresenter_Factory implements Factory<ItemsPresenter> {
  /**
   * Field names do not follow the types: this one supplies SearchUnits and the next supplies
   * SearchGroups, and the same names reappear as newInstance parameters.
   */
  private final Provider<SearchUnits> getMonitoringUnitsProvider;

  private final Provider<SearchGroups> getMonitoringGroupsProvider;

  private final Provider<GetTemplates> getTemplatesProvider;

  private final Provider<GetGeoFencesGroups> getGeoFencesGroupsProvider;

  private final Provider<GetGeoFences> getGeoFencesProvider;

  public ItemsPresenter_Factory(Provider<SearchUnits> getMonitoringUnitsProvider,
      Provider<SearchGroups> getMonitoringGroupsProvider, Provider<GetTemplates> getTemplatesProvider,
      Provider<GetGeoFencesGroups> getGeoFencesGroupsProvider,
      Provider<GetGeoFences> getGeoFencesProvider) {
    this.getMonitoringUnitsProvider = getMonitoringUnitsProvider;
    this.getMonitoringGroupsProvider = getMonitoringGroupsProvider;
    this.getTemplatesProvider = getTemplatesProvider;
    this.getGeoFencesGroupsProvider = getGeoFencesGroupsProvider;
    this.getGeoFencesProvider = getGeoFencesProvider;
  }

  /**
   * Each get queries all five providers in order, even if the presenter later uses only some of
   * them. A throwing provider stops construction and the exception reaches the caller.
   */
  @Override
  public ItemsPresenter get() {
    return newInstance(getMonitoringUnitsProvider.get(), getMonitoringGroupsProvider.get(), getTemplatesProvider.get(), getGeoFencesGroupsProvider.get(), getGeoFencesProvider.get());
  }

  public static ItemsPresenter_Factory create(Provider<SearchUnits> getMonitoringUnitsProvider,
      Provider<SearchGroups> getMonitoringGroupsProvider, Provider<GetTemplates> getTemplatesProvider,
      Provider<GetGeoFencesGroups> getGeoFencesGroupsProvider,
      Provider<GetGeoFences> getGeoFencesProvider) {
    return new ItemsPresenter_Factory(getMonitoringUnitsProvider, getMonitoringGroupsProvider, getTemplatesProvider, getGeoFencesGroupsProvider, getGeoFencesProvider);
  }

  /**
   * Direct construction path for callers with ready instances; the parameter order mirrors the
   * ItemsPresenter constructor.
   */
  public static ItemsPresenter newInstance(SearchUnits getMonitoringUnits,
      SearchGroups getMonitoringGroups, GetTemplates getTemplates,
      GetGeoFencesGroups getGeoFencesGroups, GetGeoFences getGeoFences) {
    return new ItemsPresenter(getMonitoringUnits, getMonitoringGroups, getTemplates, getGeoFencesGroups, getGeoFences);
  }
}
