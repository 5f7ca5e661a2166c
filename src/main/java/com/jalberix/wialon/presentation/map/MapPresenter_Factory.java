/*
 * Builds MapPresenter objects for dependency injection from eleven stored Provider references.
 * Either the constructor or the static create, which only forwards to it, takes and keeps those
 * providers. Each get() call then pulls one value from every provider and hands all eleven to
 * newInstance, which calls the MapPresenter constructor. The final provider fields are the only
 * state, and nothing is cached between calls, so every get() returns a newly constructed
 * presenter.
 */
package com.jalberix.wialon.presentation.map;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.CanCrudNotification;
import com.jalberix.wialon.domain.interactor.GetAllUnits;
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences;
import com.jalberix.wialon.domain.interactor.location.GetLocation;
import com.jalberix.wialon.domain.interactor.location.ListenLocation;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab;
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems;
import com.jalberix.wialon.presentation.AppNavigator;
import com.jalberix.wialon.presentation.IntentNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapPresenter_Factory implements Factory<MapPresenter> {
  /**
   * Holding providers rather than resolved objects defers each lookup until get() runs. Whether a
   * lookup returns a shared or a new object depends on the provider passed in, not on this class.
   */
  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<GetAllUnits> getAllUnitsProvider;

  private final Provider<ListenLocation> listenLocationProvider;

  private final Provider<GetLocation> getLocationProvider;

  private final Provider<IntentNavigator> intentNavigatorProvider;

  private final Provider<UpdateSessionItems> updateMonitoringUnitsProvider;

  private final Provider<GetMonitoringTab> getMonitoringTabProvider;

  private final Provider<CanCrudGeoFences> canCrudGeoFencesProvider;

  private final Provider<CanCrudNotification> canCrudNotificationProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  /**
   * Stores each provider without calling it and without a null check, so a null provider only
   * shows up later, as a NullPointerException inside get().
   */
  public MapPresenter_Factory(Provider<EventSubscriber> subscriberProvider,
      Provider<AppNavigator> navigatorProvider, Provider<GetAllUnits> getAllUnitsProvider,
      Provider<ListenLocation> listenLocationProvider,
      Provider<GetLocation> getLocationProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<UpdateSessionItems> updateMonitoringUnitsProvider,
      Provider<GetMonitoringTab> getMonitoringTabProvider,
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    this.subscriberProvider = subscriberProvider;
    this.navigatorProvider = navigatorProvider;
    this.getAllUnitsProvider = getAllUnitsProvider;
    this.listenLocationProvider = listenLocationProvider;
    this.getLocationProvider = getLocationProvider;
    this.intentNavigatorProvider = intentNavigatorProvider;
    this.updateMonitoringUnitsProvider = updateMonitoringUnitsProvider;
    this.getMonitoringTabProvider = getMonitoringTabProvider;
    this.canCrudGeoFencesProvider = canCrudGeoFencesProvider;
    this.canCrudNotificationProvider = canCrudNotificationProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
  }

  @Override
  public MapPresenter get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, from
    // subscriberProvider to analyticsTrackScreenProvider. If the fifth, getLocationProvider,
    // throws, the six after it are never called, the exception propagates and no presenter is
    // built.
    return newInstance(subscriberProvider.get(), navigatorProvider.get(), getAllUnitsProvider.get(), listenLocationProvider.get(), getLocationProvider.get(), intentNavigatorProvider.get(), updateMonitoringUnitsProvider.get(), getMonitoringTabProvider.get(), canCrudGeoFencesProvider.get(), canCrudNotificationProvider.get(), analyticsTrackScreenProvider.get());
  }

  public static MapPresenter_Factory create(Provider<EventSubscriber> subscriberProvider,
      Provider<AppNavigator> navigatorProvider, Provider<GetAllUnits> getAllUnitsProvider,
      Provider<ListenLocation> listenLocationProvider,
      Provider<GetLocation> getLocationProvider,
      Provider<IntentNavigator> intentNavigatorProvider,
      Provider<UpdateSessionItems> updateMonitoringUnitsProvider,
      Provider<GetMonitoringTab> getMonitoringTabProvider,
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider) {
    // Only calls the constructor, with the same eleven providers in the same order.
    return new MapPresenter_Factory(subscriberProvider, navigatorProvider, getAllUnitsProvider, listenLocationProvider, getLocationProvider, intentNavigatorProvider, updateMonitoringUnitsProvider, getMonitoringTabProvider, canCrudGeoFencesProvider, canCrudNotificationProvider, analyticsTrackScreenProvider);
  }

  public static MapPresenter newInstance(EventSubscriber subscriber, AppNavigator navigator, GetAllUnits getAllUnits, ListenLocation listenLocation, GetLocation getLocation, IntentNavigator intentNavigator, UpdateSessionItems updateMonitoringUnits, GetMonitoringTab getMonitoringTab, CanCrudGeoFences canCrudGeoFences, CanCrudNotification canCrudNotification, AnalyticsTrackScreen analyticsTrackScreen) {
    // Builds a presenter directly from already resolved dependencies, with no providers involved,
    // passing each argument straight through in the order received.
    return new MapPresenter(subscriber, navigator, getAllUnits, listenLocation, getLocation, intentNavigator, updateMonitoringUnits, getMonitoringTab, canCrudGeoFences, canCrudNotification, analyticsTrackScreen);
  }
}
