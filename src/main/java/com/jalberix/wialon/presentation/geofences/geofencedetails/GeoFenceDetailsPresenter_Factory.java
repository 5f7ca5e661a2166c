/*
 * Supplies GeoFenceDetailsPresenter objects to the Dagger graph from twelve javax.inject Provider
 * fields, one per presenter constructor argument. The constructor and create only store the
 * providers, so no dependency is resolved until get runs. get then calls each provider once and
 * hands the results to newInstance, the single place that invokes the presenter constructor. A
 * change to that constructor's parameters must therefore be mirrored in the fields, the factory
 * constructor, create, get and newInstance, keeping the same argument order.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure;
import com.jalberix.wialon.domain.interactor.GetResourceMeasure;
import com.jalberix.wialon.domain.interactor.ResolveAddress;
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility;
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsForResource;
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFence;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFenceDetailsPresenter_Factory implements Factory<GeoFenceDetailsPresenter> {
  /**
   * Every field is final and set once in the constructor, so a factory uses the same providers for
   * its whole life.
   */
  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider;

  private final Provider<GetGeoFencesGroupsForResource> getGeofenceGroupsForResourceProvider;

  private final Provider<UpdateGeoFence> updateGeoFenceProvider;

  private final Provider<CreateGeoFence> createGeoFenceProvider;

  private final Provider<ResolveAddress> resolveAddressProvider;

  /**
   * This provider and the one below are separate: one yields a GetResourceMeasure and the other a
   * GetCurrentResourceMeasure. Each value is passed in its own argument position.
   */
  private final Provider<GetResourceMeasure> getResourceMeasureProvider;

  private final Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider;

  private final Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  /**
   * Assigns the twelve providers as given, with no null checks. A null provider is only noticed as
   * a NullPointerException when get reaches its call.
   */
  public GeoFenceDetailsPresenter_Factory(
      Provider<AppNavigator> navigatorProvider, Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider, Provider<GetGeoFencesGroupsForResource> getGeofenceGroupsForResourceProvider, Provider<UpdateGeoFence> updateGeoFenceProvider, Provider<CreateGeoFence> createGeoFenceProvider, Provider<ResolveAddress> resolveAddressProvider, Provider<GetResourceMeasure> getResourceMeasureProvider, Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider, Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider, Provider<AnalyticsPostEvent> analyticsPostEventProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider, Provider<EventSubscriber> subscriberProvider) {  
    this.navigatorProvider = navigatorProvider;
    this.loadGeoFenceDetailsProvider = loadGeoFenceDetailsProvider;
    this.getGeofenceGroupsForResourceProvider = getGeofenceGroupsForResourceProvider;
    this.updateGeoFenceProvider = updateGeoFenceProvider;
    this.createGeoFenceProvider = createGeoFenceProvider;
    this.resolveAddressProvider = resolveAddressProvider;
    this.getResourceMeasureProvider = getResourceMeasureProvider;
    this.getCurrentResourceMeasureProvider = getCurrentResourceMeasureProvider;
    this.changeGeoFenceVisibilityProvider = changeGeoFenceVisibilityProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
    this.subscriberProvider = subscriberProvider;
  }

  @Override public GeoFenceDetailsPresenter get() {  
    // Providers are called left to right in constructor-parameter order. If one throws, the ones
    // after it are not asked and no presenter is built. Every successful call produces a new
    // presenter, even if some providers return shared instances.
    return newInstance(navigatorProvider.get(), loadGeoFenceDetailsProvider.get(), getGeofenceGroupsForResourceProvider.get(), updateGeoFenceProvider.get(), createGeoFenceProvider.get(), resolveAddressProvider.get(), getResourceMeasureProvider.get(), getCurrentResourceMeasureProvider.get(), changeGeoFenceVisibilityProvider.get(), analyticsPostEventProvider.get(), analyticsTrackScreenProvider.get(), subscriberProvider.get());
  }

  /**
   * Static entry point equivalent to the public constructor. It adds no caching, so each call
   * yields a separate factory over the same providers.
   */
  public static GeoFenceDetailsPresenter_Factory create(
      Provider<AppNavigator> navigatorProvider, Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider, Provider<GetGeoFencesGroupsForResource> getGeofenceGroupsForResourceProvider, Provider<UpdateGeoFence> updateGeoFenceProvider, Provider<CreateGeoFence> createGeoFenceProvider, Provider<ResolveAddress> resolveAddressProvider, Provider<GetResourceMeasure> getResourceMeasureProvider, Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider, Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider, Provider<AnalyticsPostEvent> analyticsPostEventProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider, Provider<EventSubscriber> subscriberProvider) {  
    return new GeoFenceDetailsPresenter_Factory(navigatorProvider, loadGeoFenceDetailsProvider, getGeofenceGroupsForResourceProvider, updateGeoFenceProvider, createGeoFenceProvider, resolveAddressProvider, getResourceMeasureProvider, getCurrentResourceMeasureProvider, changeGeoFenceVisibilityProvider, analyticsPostEventProvider, analyticsTrackScreenProvider, subscriberProvider);
  }

  /**
   * Takes already resolved dependencies instead of providers, so a presenter can be built without
   * going through them. The values go straight to the presenter constructor in the same order.
   */
  public static GeoFenceDetailsPresenter newInstance(AppNavigator navigator, LoadGeoFenceDetails loadGeoFenceDetails, GetGeoFencesGroupsForResource getGeofenceGroupsForResource, UpdateGeoFence updateGeoFence, CreateGeoFence createGeoFence, ResolveAddress resolveAddress, GetResourceMeasure getResourceMeasure, GetCurrentResourceMeasure getCurrentResourceMeasure, ChangeGeoFenceVisibility changeGeoFenceVisibility, AnalyticsPostEvent analyticsPostEvent, AnalyticsTrackScreen analyticsTrackScreen, EventSubscriber subscriber) {  
    return new GeoFenceDetailsPresenter(navigator, loadGeoFenceDetails, getGeofenceGroupsForResource, updateGeoFence, createGeoFence, resolveAddress, getResourceMeasure, getCurrentResourceMeasure, changeGeoFenceVisibility, analyticsPostEvent, analyticsTrackScreen, subscriber);
  }
}
