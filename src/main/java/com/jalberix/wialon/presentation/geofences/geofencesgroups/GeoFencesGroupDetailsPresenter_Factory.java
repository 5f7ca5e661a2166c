/*
 * Supplies GeoFencesGroupDetailsPresenter objects to Dagger through its Factory interface. The
 * constructor only stores seven providers. Nothing is resolved until get() runs. Then each
 * provider is asked for its value in the order of the presenter's constructor parameters, and the
 * results go to newInstance, which builds the presenter. The static create method builds the
 * factory from the same providers. newInstance also lets code that already holds the use-case and
 * subscriber objects build a presenter directly, without providers.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure;
import com.jalberix.wialon.domain.interactor.GetResourceMeasure;
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFencesGroup;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesForResource;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFencesGroup;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFencesGroupDetailsPresenter_Factory implements Factory<GeoFencesGroupDetailsPresenter> {
  private final Provider<GetGeoFencesForResource> getGeoFencesForResourceProvider;

  private final Provider<UpdateGeoFencesGroup> updateGeoFencesGroupProvider;

  private final Provider<CreateGeoFencesGroup> createGeoFencesGroupProvider;

  private final Provider<GetResourceMeasure> getResourceMeasureProvider;

  private final Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  public GeoFencesGroupDetailsPresenter_Factory(
      Provider<GetGeoFencesForResource> getGeoFencesForResourceProvider,
      Provider<UpdateGeoFencesGroup> updateGeoFencesGroupProvider,
      Provider<CreateGeoFencesGroup> createGeoFencesGroupProvider,
      Provider<GetResourceMeasure> getResourceMeasureProvider,
      Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<EventSubscriber> subscriberProvider) {
    // Only the providers are kept here, not their values, so building the factory resolves no
    // dependency. A null provider is accepted now and surfaces as a NullPointerException only when
    // get() dereferences it.
    this.getGeoFencesForResourceProvider = getGeoFencesForResourceProvider;
    this.updateGeoFencesGroupProvider = updateGeoFencesGroupProvider;
    this.createGeoFencesGroupProvider = createGeoFencesGroupProvider;
    this.getResourceMeasureProvider = getResourceMeasureProvider;
    this.getCurrentResourceMeasureProvider = getCurrentResourceMeasureProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.subscriberProvider = subscriberProvider;
  }

  /**
   * Each call asks all seven providers for a value and passes them to newInstance, which always
   * runs the presenter's constructor. Two calls therefore return two distinct presenter objects,
   * even when the providers hand back shared dependencies.
   */
  @Override
  public GeoFencesGroupDetailsPresenter get() {
    return newInstance(getGeoFencesForResourceProvider.get(), updateGeoFencesGroupProvider.get(), createGeoFencesGroupProvider.get(), getResourceMeasureProvider.get(), getCurrentResourceMeasureProvider.get(), analyticsPostEventProvider.get(), subscriberProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order. It lets wiring
   * code obtain the factory without naming the constructor.
   */
  public static GeoFencesGroupDetailsPresenter_Factory create(
      Provider<GetGeoFencesForResource> getGeoFencesForResourceProvider,
      Provider<UpdateGeoFencesGroup> updateGeoFencesGroupProvider,
      Provider<CreateGeoFencesGroup> createGeoFencesGroupProvider,
      Provider<GetResourceMeasure> getResourceMeasureProvider,
      Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<EventSubscriber> subscriberProvider) {
    return new GeoFencesGroupDetailsPresenter_Factory(getGeoFencesForResourceProvider, updateGeoFencesGroupProvider, createGeoFencesGroupProvider, getResourceMeasureProvider, getCurrentResourceMeasureProvider, analyticsPostEventProvider, subscriberProvider);
  }

  /**
   * The argument order mirrors GeoFencesGroupDetailsPresenter's constructor. All seven parameter
   * types differ, so a reordering in the presenter that is not copied here fails to compile
   * instead of silently swapping dependencies. The same change must also be made in get(), create
   * and the constructor above.
   */
  public static GeoFencesGroupDetailsPresenter newInstance(
      GetGeoFencesForResource getGeoFencesForResource,
      UpdateGeoFencesGroup updateGeoFencesGroup, CreateGeoFencesGroup createGeoFencesGroup,
      GetResourceMeasure getResourceMeasure,
      GetCurrentResourceMeasure getCurrentResourceMeasure, AnalyticsPostEvent analyticsPostEvent,
      EventSubscriber subscriber) {
    return new GeoFencesGroupDetailsPresenter(getGeoFencesForResource, updateGeoFencesGroup, createGeoFencesGroup, getResourceMeasure, getCurrentResourceMeasure, analyticsPostEvent, subscriber);
  }
}
