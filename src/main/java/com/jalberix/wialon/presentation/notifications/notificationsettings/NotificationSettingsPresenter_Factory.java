/*
 * Builds NotificationSettingsPresenter objects for dependency injection from eleven stored
 * Provider references. The constructor, or the static create that wraps it, stores the providers.
 * Each get() pulls one value from every provider in field order and passes them to newInstance,
 * which runs the NotificationSettingsPresenter constructor. Only the final provider fields
 * persist, and no result is cached, so each get() produces a new presenter.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.CanCrudNotification;
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure;
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences;
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes;
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification;
import com.jalberix.wialon.domain.interactor.notifications.EnableNotification;
import com.jalberix.wialon.domain.interactor.notifications.GetNotificationsTemplates;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSettingsPresenter_Factory implements Factory<NotificationSettingsPresenter> {
  /**
   * The order here differs from the other presenter factories: getNotificationsTemplatesProvider
   * comes first and subscriberProvider ninth. That same order must be kept in the constructor,
   * create, get and newInstance.
   */
  private final Provider<GetNotificationsTemplates> getNotificationsTemplatesProvider;

  private final Provider<EnableNotification> enableNotificationProvider;

  private final Provider<CreateNotification> createNotificationProvider;

  private final Provider<GetGeoFences> getGeoFencesProvider;

  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<CheckPushes> checkPushesProvider;

  private final Provider<CanCrudNotification> canCrudNotificationProvider;

  private final Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider;

  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  private final Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider;

  /**
   * Stores all eleven providers without calling them and without null checks, so a null provider
   * only fails, with a NullPointerException, when get() runs.
   */
  public NotificationSettingsPresenter_Factory(
      Provider<GetNotificationsTemplates> getNotificationsTemplatesProvider,
      Provider<EnableNotification> enableNotificationProvider,
      Provider<CreateNotification> createNotificationProvider,
      Provider<GetGeoFences> getGeoFencesProvider, Provider<AppNavigator> navigatorProvider,
      Provider<CheckPushes> checkPushesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider,
      Provider<EventSubscriber> subscriberProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider) {
    this.getNotificationsTemplatesProvider = getNotificationsTemplatesProvider;
    this.enableNotificationProvider = enableNotificationProvider;
    this.createNotificationProvider = createNotificationProvider;
    this.getGeoFencesProvider = getGeoFencesProvider;
    this.navigatorProvider = navigatorProvider;
    this.checkPushesProvider = checkPushesProvider;
    this.canCrudNotificationProvider = canCrudNotificationProvider;
    this.getCurrentResourceMeasureProvider = getCurrentResourceMeasureProvider;
    this.subscriberProvider = subscriberProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
    this.isLocalVersionLowerThan2204Provider = isLocalVersionLowerThan2204Provider;
  }

  @Override
  public NotificationSettingsPresenter get() {
    // Left-to-right argument evaluation asks getNotificationsTemplatesProvider first and
    // isLocalVersionLowerThan2204Provider last. If the fourth, getGeoFencesProvider, throws, the
    // remaining seven providers are never consulted, the exception propagates and no presenter is
    // constructed.
    return newInstance(getNotificationsTemplatesProvider.get(), enableNotificationProvider.get(), createNotificationProvider.get(), getGeoFencesProvider.get(), navigatorProvider.get(), checkPushesProvider.get(), canCrudNotificationProvider.get(), getCurrentResourceMeasureProvider.get(), subscriberProvider.get(), analyticsPostEventProvider.get(), isLocalVersionLowerThan2204Provider.get());
  }

  public static NotificationSettingsPresenter_Factory create(
      Provider<GetNotificationsTemplates> getNotificationsTemplatesProvider,
      Provider<EnableNotification> enableNotificationProvider,
      Provider<CreateNotification> createNotificationProvider,
      Provider<GetGeoFences> getGeoFencesProvider, Provider<AppNavigator> navigatorProvider,
      Provider<CheckPushes> checkPushesProvider,
      Provider<CanCrudNotification> canCrudNotificationProvider,
      Provider<GetCurrentResourceMeasure> getCurrentResourceMeasureProvider,
      Provider<EventSubscriber> subscriberProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider) {
    // Only calls the constructor, passing the same eleven providers in the same order.
    return new NotificationSettingsPresenter_Factory(getNotificationsTemplatesProvider, enableNotificationProvider, createNotificationProvider, getGeoFencesProvider, navigatorProvider, checkPushesProvider, canCrudNotificationProvider, getCurrentResourceMeasureProvider, subscriberProvider, analyticsPostEventProvider, isLocalVersionLowerThan2204Provider);
  }

  public static NotificationSettingsPresenter newInstance(
      GetNotificationsTemplates getNotificationsTemplates, EnableNotification enableNotification,
      CreateNotification createNotification, GetGeoFences getGeoFences, AppNavigator navigator, CheckPushes checkPushes, CanCrudNotification canCrudNotification, GetCurrentResourceMeasure getCurrentResourceMeasure, EventSubscriber subscriber, AnalyticsPostEvent analyticsPostEvent, IsLocalVersionLowerThan2204 isLocalVersionLowerThan2204) {
    // Builds the presenter directly from resolved dependencies, with no providers involved,
    // forwarding each argument unchanged in the order received.
    return new NotificationSettingsPresenter(getNotificationsTemplates, enableNotification, createNotification, getGeoFences, navigator, checkPushes, canCrudNotification, getCurrentResourceMeasure, subscriber, analyticsPostEvent, isLocalVersionLowerThan2204);
  }
}
