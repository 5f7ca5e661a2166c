/*
 * Builds GeoFencesContentPresenter objects for the Dagger dependency graph by holding one
 * javax.inject Provider per constructor argument and resolving them only when a presenter is
 * requested. The constructor and create just store the four providers. get then pulls one value
 * from each provider and passes the values to newInstance, which calls the presenter constructor.
 */
package com.jalberix.wialon.presentation.geofences;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesTab;
import com.jalberix.wialon.domain.interactor.geofence.SetGeoFencesTab;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFencesContentPresenter_Factory implements Factory<GeoFencesContentPresenter> {
  private final Provider<CanCrudGeoFences> canCrudGeoFencesProvider;

  private final Provider<GetGeoFencesTab> getGeoFencesTabProvider;

  private final Provider<SetGeoFencesTab> setGeoFencesTabProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  /**
   * Stores the providers without checking them for null, so a null provider only fails, with a
   * NullPointerException, when get is first called.
   */
  public GeoFencesContentPresenter_Factory(
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider, Provider<GetGeoFencesTab> getGeoFencesTabProvider, Provider<SetGeoFencesTab> setGeoFencesTabProvider, Provider<EventSubscriber> subscriberProvider) {  
    this.canCrudGeoFencesProvider = canCrudGeoFencesProvider;
    this.getGeoFencesTabProvider = getGeoFencesTabProvider;
    this.setGeoFencesTabProvider = setGeoFencesTabProvider;
    this.subscriberProvider = subscriberProvider;
  }

  @Override public GeoFencesContentPresenter get() {  
    // Each call asks every provider again, in constructor order, and returns a new presenter.
    // Whether the dependencies themselves are shared depends on how each provider is scoped.
    return newInstance(canCrudGeoFencesProvider.get(), getGeoFencesTabProvider.get(), setGeoFencesTabProvider.get(), subscriberProvider.get());
  }

  public static GeoFencesContentPresenter_Factory create(
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider, Provider<GetGeoFencesTab> getGeoFencesTabProvider, Provider<SetGeoFencesTab> setGeoFencesTabProvider, Provider<EventSubscriber> subscriberProvider) {  
    return new GeoFencesContentPresenter_Factory(canCrudGeoFencesProvider, getGeoFencesTabProvider, setGeoFencesTabProvider, subscriberProvider);
  }

  public static GeoFencesContentPresenter newInstance(CanCrudGeoFences canCrudGeoFences, GetGeoFencesTab getGeoFencesTab, SetGeoFencesTab setGeoFencesTab, EventSubscriber subscriber) {  
    return new GeoFencesContentPresenter(canCrudGeoFences, getGeoFencesTab, setGeoFencesTab, subscriber);
  }
}
