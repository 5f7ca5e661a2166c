/*
 * Provides GeoFencesGroupsPresenter objects through Dagger's Factory interface, using twelve
 * providers held from construction. Calling get() resolves every provider once, in the order of
 * the presenter's constructor parameters, and forwards the values to newInstance, which creates
 * the presenter. The static create method is the usual way to build the factory. newInstance
 * serves callers that already hold the navigator, use cases, analytics helpers and subscriber.
 * Adding, removing or reordering a presenter dependency means the fields, the constructor, get(),
 * create and newInstance must all change together.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.CanCrudNotification;
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFencesGroupVisibility;
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFencesGroup;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsWithVisibility;
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoFencesGroupsPresenter_Factory implements Factory<GeoFencesGroupsPresenter> {
  private final Provider<AppNavigator> navigatorProvider;

  /**
   * The field name leaves out "WithVisibility", but the type is GetGeoFencesGroupsWithVisibility.
   * This value becomes the presenter's second constructor argument.
   */
  private final Provider<GetGeoFencesGroupsWithVisibility> getGeoFencesGroupsProvider;

  private final Provider<ChangeGeoFencesGroupVisibility> changeGeoFencesGroupVisibilityProvider;

  private final Provider<DeleteGeoFence> deleteGeoFenceProvider;

  private final Provider<DeleteGeoFencesGroup> deleteGeoFencesGroupProvider;

  private final Provider<CanCrudGeoFences> canCrudGeoFencesProvider;

  private final Provider<CanCrudNotification> canCrudNotificationProvider;

  private final Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider;

  private final Provider<CopyGeoFence> copyGeoFenceProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  public GeoFencesGroupsPresenter_Factory(Provider<AppNavigator> navigatorProvider,
      Provider<GetGeoFencesGroupsWithVisibility> getGeoFencesGroupsProvider,
      Provider<ChangeGeoFencesGroupVisibility> changeGeoFencesGroupVisibilityProvider,
      Provider<DeleteGeoFence> deleteGeoFenceProvider,
      Provider<DeleteGeoFencesGroup> deleteGeoFencesGroupProvider,
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider,
      Provider<CopyGeoFence> copyGeoFenceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<EventSubscriber> subscriberProvider) {
    // The providers are stored without being called. Dependency lookup is deferred to each get(),
    // so no use case is created while the factory itself is built.
    this.navigatorProvider = navigatorProvider;
    this.getGeoFencesGroupsProvider = getGeoFencesGroupsProvider;
    this.changeGeoFencesGroupVisibilityProvider = changeGeoFencesGroupVisibilityProvider;
    this.deleteGeoFenceProvider = deleteGeoFenceProvider;
    this.deleteGeoFencesGroupProvider = deleteGeoFencesGroupProvider;
    this.canCrudGeoFencesProvider = canCrudGeoFencesProvider;
    this.canCrudNotificationProvider = canCrudNotificationProvider;
    this.loadGeoFenceDetailsProvider = loadGeoFenceDetailsProvider;
    this.copyGeoFenceProvider = copyGeoFenceProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
    this.subscriberProvider = subscriberProvider;
  }

  /**
   * Every call fetches a fresh value from each of the twelve providers and passes it to
   * newInstance, which always uses new. The result is a new presenter per call, whatever sharing
   * the individual providers apply.
   */
  @Override
  public GeoFencesGroupsPresenter get() {
    // The argument order here must stay aligned with newInstance's parameter list, which starts
    // with the navigator and ends with the event subscriber.
    return newInstance(navigatorProvider.get(), getGeoFencesGroupsProvider.get(), changeGeoFencesGroupVisibilityProvider.get(), deleteGeoFenceProvider.get(), deleteGeoFencesGroupProvider.get(), canCrudGeoFencesProvider.get(), canCrudNotificationProvider.get(), loadGeoFenceDetailsProvider.get(), copyGeoFenceProvider.get(), analyticsPostEventProvider.get(), analyticsTrackScreenProvider.get(), subscriberProvider.get());
  }

  /**
   * Static factory method equivalent to the constructor. It takes the twelve providers in the same
   * order as the fields and stores them unresolved.
   */
  public static GeoFencesGroupsPresenter_Factory create(Provider<AppNavigator> navigatorProvider,
      Provider<GetGeoFencesGroupsWithVisibility> getGeoFencesGroupsProvider,
      Provider<ChangeGeoFencesGroupVisibility> changeGeoFencesGroupVisibilityProvider,
      Provider<DeleteGeoFence> deleteGeoFenceProvider,
      Provider<DeleteGeoFencesGroup> deleteGeoFencesGroupProvider,
      Provider<CanCrudGeoFences> canCrudGeoFencesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<LoadGeoFenceDetails> loadGeoFenceDetailsProvider,
      Provider<CopyGeoFence> copyGeoFenceProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<EventSubscriber> subscriberProvider) {
    return new GeoFencesGroupsPresenter_Factory(navigatorProvider, getGeoFencesGroupsProvider, changeGeoFencesGroupVisibilityProvider, deleteGeoFenceProvider, deleteGeoFencesGroupProvider, canCrudGeoFencesProvider, canCrudNotificationProvider, loadGeoFenceDetailsProvider, copyGeoFenceProvider, analyticsPostEventProvider, analyticsTrackScreenProvider, subscriberProvider);
  }

  /**
   * Parameters follow GeoFencesGroupsPresenter's constructor exactly. Each of the twelve types is
   * distinct, so a mismatch with the presenter is a compile error rather than a wrong wiring.
   */
  public static GeoFencesGroupsPresenter newInstance(AppNavigator navigator,
      GetGeoFencesGroupsWithVisibility getGeoFencesGroups,
      ChangeGeoFencesGroupVisibility changeGeoFencesGroupVisibility,
      DeleteGeoFence deleteGeoFence, DeleteGeoFencesGroup deleteGeoFencesGroup,
      CanCrudGeoFences canCrudGeoFences, CanCrudNotification canCrudNotification,
      LoadGeoFenceDetails loadGeoFenceDetails, CopyGeoFence copyGeoFence,
      AnalyticsPostEvent analyticsPostEvent, AnalyticsTrackScreen analyticsTrackScreen,
      EventSubscriber subscriber) {
    return new GeoFencesGroupsPresenter(navigator, getGeoFencesGroups, changeGeoFencesGroupVisibility, deleteGeoFence, deleteGeoFencesGroup, canCrudGeoFences, canCrudNotification, loadGeoFenceDetails, copyGeoFence, analyticsPostEvent, analyticsTrackScreen, subscriber);
  }
}
