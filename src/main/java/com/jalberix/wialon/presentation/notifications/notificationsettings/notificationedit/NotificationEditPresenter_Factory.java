/*
 * Builds NotificationEditPresenter objects from six injected providers. The constructor or the
 * static create stores the providers without calling them. Each get call then asks every provider
 * for one value and passes the six values to newInstance, which calls the presenter constructor.
 * Nothing is cached here, so every get returns a new presenter. Whether its dependencies are
 * shared between presenters depends only on what each Provider returns.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit;

import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences;
import com.jalberix.wialon.domain.interactor.notifications.DeleteNotification;
import com.jalberix.wialon.domain.interactor.notifications.UpdateNotification;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationEditPresenter_Factory implements Factory<NotificationEditPresenter> {
  /**
   * Providers are held instead of resolved values, so nothing is obtained until get runs and
   * constructing the factory calls none of them.
   */
  private final Provider<DeleteNotification> deleteNotificationProvider;

  private final Provider<UpdateNotification> updateNotificationProvider;

  private final Provider<GetGeoFences> getGeoFencesProvider;

  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider;

  public NotificationEditPresenter_Factory(
      Provider<DeleteNotification> deleteNotificationProvider,
      Provider<UpdateNotification> updateNotificationProvider,
      Provider<GetGeoFences> getGeoFencesProvider, Provider<AppNavigator> navigatorProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider) {
    this.deleteNotificationProvider = deleteNotificationProvider;
    this.updateNotificationProvider = updateNotificationProvider;
    this.getGeoFencesProvider = getGeoFencesProvider;
    this.navigatorProvider = navigatorProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.isLocalVersionLowerThan2204Provider = isLocalVersionLowerThan2204Provider;
  }

  /**
   * Providers are queried left to right in the presenter constructor's parameter order. If one
   * throws, the ones before it have already been called, the exception propagates and no presenter
   * is returned.
   */
  @Override
  public NotificationEditPresenter get() {
    return newInstance(deleteNotificationProvider.get(), updateNotificationProvider.get(), getGeoFencesProvider.get(), navigatorProvider.get(), analyticsPostEventProvider.get(), isLocalVersionLowerThan2204Provider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static NotificationEditPresenter_Factory create(
      Provider<DeleteNotification> deleteNotificationProvider,
      Provider<UpdateNotification> updateNotificationProvider,
      Provider<GetGeoFences> getGeoFencesProvider, Provider<AppNavigator> navigatorProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider) {
    return new NotificationEditPresenter_Factory(deleteNotificationProvider, updateNotificationProvider, getGeoFencesProvider, navigatorProvider, analyticsPostEventProvider, isLocalVersionLowerThan2204Provider);
  }

  /**
   * Lets a caller that already holds the six instances build a presenter without providers; the
   * argument order must match the NotificationEditPresenter constructor.
   */
  public static NotificationEditPresenter newInstance(
      DeleteNotification deleteNotification, UpdateNotification updateNotification,
      GetGeoFences getGeoFences, AppNavigator navigator, AnalyticsPostEvent analyticsPostEvent,
      IsLocalVersionLowerThan2204 isLocalVersionLowerThan2204) {
    return new NotificationEditPresenter(deleteNotification, updateNotification, getGeoFences, navigator, analyticsPostEvent, isLocalVersionLowerThan2204);
  }
}
