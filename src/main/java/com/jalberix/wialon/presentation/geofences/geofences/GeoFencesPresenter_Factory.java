/*
 * Supplies GeoFencesPresenter objects to the Dagger graph from eleven javax.inject Provider
 * fields, one for each presenter constructor argument. The constructor and create only keep the
 * providers. get resolves every one of them at request time and passes the values to newInstance,
 * which calls the presenter constructor. The argument order is fixed in get, create and
 * newInstance alike, so adding, removing or reordering a presenter dependency means editing all of
 * them together with the fields.
 */
package com.jalberix.wialon.presentation.geofences.geofences;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.CanCrudNotification;
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility;
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesWithVisibilityState;
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFencesPresenter_Factory implements Factory<GeoFencesPresenter> {
  /**
   * All fields are final and set once in the constructor, so a factory keeps the same providers
   * for its whole life.
   */
  private final Provider<AppNavigator> navigatorProvider;

  /**
   * The field name leaves out part of the type name: it yields a GetGeoFencesWithVisibilityState,
   * which newInstance receives as getGeoFences.
   */
  private final Provider<GetGeoFencesWithVisibilityState> getGeoFencesProvider;

  private final Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider;

  private final Provider<DeleteGeoFence> deleteGeoFenceProvider;

  /**
   * Two separate permission checks are held here and two lines below, one of type CanCrudGeoFences
   * and one of type CanCrudNotification. Each is passed in its own position.
   */
  private final Provider<CanCrudGeoFences> canCrudGeoFencesProvider;

  private final Provider<CanCrudNotification> canCrudNotificationProvider;

  private final Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider;

  private final Provider<CopyGeoFence> copyGeoFenceProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  /**
   * Only assigns the eleven providers. Nothing is resolved or validated here, so a null provider
   * surfaces later as a NullPointerException in get.
   */
  public GeoFencesPresenter_Factory(
      Provider<AppNavigator> navigatorProvider, Provider<GetGeoFencesWithVisibilityState> getGeoFencesProvider, Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider, Provider<DeleteGeoFence> deleteGeoFenceProvider, Provider<CanCrudGeoFences> canCrudGeoFencesProvider, Provider<CanCrudNotification> canCrudNotificationProvider, Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider, Provider<CopyGeoFence> copyGeoFenceProvider, Provider<AnalyticsPostEvent> analyticsPostEventProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider, Provider<EventSubscriber> subscriberProvider) {  
    this.navigatorProvider = navigatorProvider;
    this.getGeoFencesProvider = getGeoFencesProvider;
    this.changeGeoFenceVisibilityProvider = changeGeoFenceVisibilityProvider;
    this.deleteGeoFenceProvider = deleteGeoFenceProvider;
    this.canCrudGeoFencesProvider = canCrudGeoFencesProvider;
    this.canCrudNotificationProvider = canCrudNotificationProvider;
    this.loadGeoFenceDetailsProvider = loadGeoFenceDetailsProvider;
    this.copyGeoFenceProvider = copyGeoFenceProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
    this.subscriberProvider = subscriberProvider;
  }

  @Override public GeoFencesPresenter get() {  
    // Resolution runs in constructor-parameter order, with each provider called once per request.
    // An exception from any provider stops the call before the presenter exists, and a successful
    // call always returns a fresh presenter.
    return newInstance(navigatorProvider.get(), getGeoFencesProvider.get(), changeGeoFenceVisibilityProvider.get(), deleteGeoFenceProvider.get(), canCrudGeoFencesProvider.get(), canCrudNotificationProvider.get(), loadGeoFenceDetailsProvider.get(), copyGeoFenceProvider.get(), analyticsPostEventProvider.get(), analyticsTrackScreenProvider.get(), subscriberProvider.get());
  }

  /**
   * Static counterpart of the constructor that stores the same providers. Two calls give two
   * independent factories.
   */
  public static GeoFencesPresenter_Factory create(
      Provider<AppNavigator> navigatorProvider, Provider<GetGeoFencesWithVisibilityState> getGeoFencesProvider, Provider<ChangeGeoFenceVisibility> changeGeoFenceVisibilityProvider, Provider<DeleteGeoFence> deleteGeoFenceProvider, Provider<CanCrudGeoFences> canCrudGeoFencesProvider, Provider<CanCrudNotification> canCrudNotificationProvider, Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider, Provider<CopyGeoFence> copyGeoFenceProvider, Provider<AnalyticsPostEvent> analyticsPostEventProvider, Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider, Provider<EventSubscriber> subscriberProvider) {  
    return new GeoFencesPresenter_Factory(navigatorProvider, getGeoFencesProvider, changeGeoFenceVisibilityProvider, deleteGeoFenceProvider, canCrudGeoFencesProvider, canCrudNotificationProvider, loadGeoFenceDetailsProvider, copyGeoFenceProvider, analyticsPostEventProvider, analyticsTrackScreenProvider, subscriberProvider);
  }

  /**
   * Builds a presenter from already resolved dependencies without touching any provider. The
   * values are forwarded unchanged, in the same order, to the presenter constructor.
   */
  public static GeoFencesPresenter newInstance(AppNavigator navigator, GetGeoFencesWithVisibilityState getGeoFences, ChangeGeoFenceVisibility changeGeoFenceVisibility, DeleteGeoFence deleteGeoFence, CanCrudGeoFences canCrudGeoFences, CanCrudNotification canCrudNotification, LoadGeoFenceDetails loadGeoFenceDetails, CopyGeoFence copyGeoFence, AnalyticsPostEvent analyticsPostEvent, AnalyticsTrackScreen analyticsTrackScreen, EventSubscriber subscriber) {  
    return new GeoFencesPresenter(navigator, getGeoFences, changeGeoFenceVisibility, deleteGeoFence, canCrudGeoFences, canCrudNotification, loadGeoFenceDetails, copyGeoFence, analyticsPostEvent, analyticsTrackScreen, subscriber);
  }
}
