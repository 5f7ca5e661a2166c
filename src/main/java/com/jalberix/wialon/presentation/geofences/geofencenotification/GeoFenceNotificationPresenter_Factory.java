/*
 * Supplies GeoFenceNotificationPresenter objects from two javax.inject Providers: one for a
 * CreateNotification interactor and one for screen-tracking analytics. get resolves both and
 * passes them through newInstance to the presenter constructor. create is a static equivalent of
 * the constructor.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification;

import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFenceNotificationPresenter_Factory implements Factory<GeoFenceNotificationPresenter> {
  /**
   * Holds a provider of the CreateNotification type from the notifications package. Its value is
   * passed as the presenter's first argument.
   */
  private final Provider<CreateNotification> createGeoFenceNotificationProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  public GeoFenceNotificationPresenter_Factory(
      Provider<CreateNotification> createGeoFenceNotificationProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {  
    this.createGeoFenceNotificationProvider = createGeoFenceNotificationProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
  }

  @Override public GeoFenceNotificationPresenter get() {  
    // The CreateNotification provider is asked before the analytics one, and a new presenter is
    // built on every call.
    return newInstance(createGeoFenceNotificationProvider.get(), analyticsTrackScreenProvider.get());
  }

  public static GeoFenceNotificationPresenter_Factory create(
      Provider<CreateNotification> createGeoFenceNotificationProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {  
    return new GeoFenceNotificationPresenter_Factory(createGeoFenceNotificationProvider, analyticsTrackScreenProvider);
  }

  public static GeoFenceNotificationPresenter newInstance(CreateNotification createGeoFenceNotification, AnalyticsTrackScreen analyticsTrackScreen) {  
    return new GeoFenceNotificationPresenter(createGeoFenceNotification, analyticsTrackScreen);
  }
}
