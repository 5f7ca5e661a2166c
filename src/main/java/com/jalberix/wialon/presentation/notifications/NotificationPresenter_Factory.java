/*
 * Builds NotificationPresenter objects for dependency injection from thirteen stored Provider
 * references. The constructor, or the static create that just forwards to it, records the
 * providers. Every get() asks each of the thirteen providers for a value once and passes the
 * results, in a fixed order, to newInstance, which invokes the NotificationPresenter constructor.
 * Apart from the final provider fields no state is kept, and no result is cached, so repeated
 * get() calls each yield a separately constructed presenter.
 */
package com.jalberix.wialon.presentation.notifications;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone;
import com.jalberix.wialon.domain.interactor.notifications.GetAllNotificationNames;
import com.jalberix.wialon.domain.interactor.notifications.GetNewNotificationMessages;
import com.jalberix.wialon.domain.interactor.notifications.GetNextNotificationMessages;
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotificationNames;
import com.jalberix.wialon.domain.interactor.notifications.MarkAllNotificationMessagesAsRead;
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemoved;
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemovedExcept;
import com.jalberix.wialon.domain.interactor.notifications.RefreshNotificationMessages;
import com.jalberix.wialon.presentation.AppNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationPresenter_Factory implements Factory<NotificationPresenter> {
  /**
   * Each field holds a provider, not the dependency itself, so the lookup is deferred to get().
   * Whether two presenters end up sharing an object is decided by the provider, not here.
   */
  private final Provider<EventSubscriber> subscriberProvider;

  private final Provider<AppNavigator> navigatorProvider;

  private final Provider<RefreshNotificationMessages> refreshNotificationMessagesProvider;

  private final Provider<GetNextNotificationMessages> getNextNotificationMessagesProvider;

  private final Provider<GetServerTimeWithZone> getServerTimeWithZoneProvider;

  private final Provider<GetAllNotificationNames> getAllNotificationNamesProvider;

  private final Provider<GetNewNotificationMessages> getNewNotificationMessagesProvider;

  private final Provider<MarkAllNotificationMessagesAsRead> markAllNotificationMessagesAsReadProvider;

  private final Provider<MarkNotificationsRemoved> markNotificationsRemovedProvider;

  private final Provider<MarkNotificationsRemovedExcept> markNotificationsRemovedExceptProvider;

  private final Provider<GetUnreadNotificationNames> getUnreadNotificationNamesProvider;

  private final Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider;

  /**
   * Last of the thirteen positions. Adding or moving a dependency means changing the fields,
   * constructor, create, get and newInstance together, keeping the same position in each so the
   * values still line up.
   */
  private final Provider<AnalyticsPostEvent> analyticsPostEventProvider;

  /**
   * Assigns every provider to its field without invoking it or checking for null. A null provider
   * is therefore accepted here and only fails, with a NullPointerException, when get()
   * dereferences it.
   */
  public NotificationPresenter_Factory(Provider<EventSubscriber> subscriberProvider,
      Provider<AppNavigator> navigatorProvider,
      Provider<RefreshNotificationMessages> refreshNotificationMessagesProvider,
      Provider<GetNextNotificationMessages> getNextNotificationMessagesProvider,
      Provider<GetServerTimeWithZone> getServerTimeWithZoneProvider,
      Provider<GetAllNotificationNames> getAllNotificationNamesProvider,
      Provider<GetNewNotificationMessages> getNewNotificationMessagesProvider,
      Provider<MarkAllNotificationMessagesAsRead> markAllNotificationMessagesAsReadProvider,
      Provider<MarkNotificationsRemoved> markNotificationsRemovedProvider,
      Provider<MarkNotificationsRemovedExcept> markNotificationsRemovedExceptProvider,
      Provider<GetUnreadNotificationNames> getUnreadNotificationNamesProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    this.subscriberProvider = subscriberProvider;
    this.navigatorProvider = navigatorProvider;
    this.refreshNotificationMessagesProvider = refreshNotificationMessagesProvider;
    this.getNextNotificationMessagesProvider = getNextNotificationMessagesProvider;
    this.getServerTimeWithZoneProvider = getServerTimeWithZoneProvider;
    this.getAllNotificationNamesProvider = getAllNotificationNamesProvider;
    this.getNewNotificationMessagesProvider = getNewNotificationMessagesProvider;
    this.markAllNotificationMessagesAsReadProvider = markAllNotificationMessagesAsReadProvider;
    this.markNotificationsRemovedProvider = markNotificationsRemovedProvider;
    this.markNotificationsRemovedExceptProvider = markNotificationsRemovedExceptProvider;
    this.getUnreadNotificationNamesProvider = getUnreadNotificationNamesProvider;
    this.analyticsTrackScreenProvider = analyticsTrackScreenProvider;
    this.analyticsPostEventProvider = analyticsPostEventProvider;
  }

  @Override
  public NotificationPresenter get() {
    // Arguments are evaluated left to right, so the providers run in field order,
    // subscriberProvider first and analyticsPostEventProvider thirteenth. If the eighth,
    // markAllNotificationMessagesAsReadProvider, throws, the five after it are skipped, the
    // exception leaves get() and no presenter exists.
    return newInstance(subscriberProvider.get(), navigatorProvider.get(), refreshNotificationMessagesProvider.get(), getNextNotificationMessagesProvider.get(), getServerTimeWithZoneProvider.get(), getAllNotificationNamesProvider.get(), getNewNotificationMessagesProvider.get(), markAllNotificationMessagesAsReadProvider.get(), markNotificationsRemovedProvider.get(), markNotificationsRemovedExceptProvider.get(), getUnreadNotificationNamesProvider.get(), analyticsTrackScreenProvider.get(), analyticsPostEventProvider.get());
  }

  public static NotificationPresenter_Factory create(Provider<EventSubscriber> subscriberProvider,
      Provider<AppNavigator> navigatorProvider,
      Provider<RefreshNotificationMessages> refreshNotificationMessagesProvider,
      Provider<GetNextNotificationMessages> getNextNotificationMessagesProvider,
      Provider<GetServerTimeWithZone> getServerTimeWithZoneProvider,
      Provider<GetAllNotificationNames> getAllNotificationNamesProvider,
      Provider<GetNewNotificationMessages> getNewNotificationMessagesProvider,
      Provider<MarkAllNotificationMessagesAsRead> markAllNotificationMessagesAsReadProvider,
      Provider<MarkNotificationsRemoved> markNotificationsRemovedProvider,
      Provider<MarkNotificationsRemovedExcept> markNotificationsRemovedExceptProvider,
      Provider<GetUnreadNotificationNames> getUnreadNotificationNamesProvider,
      Provider<AnalyticsTrackScreen> analyticsTrackScreenProvider,
      Provider<AnalyticsPostEvent> analyticsPostEventProvider) {
    // Nothing beyond the constructor call itself; the parameter list and its order are identical.
    return new NotificationPresenter_Factory(subscriberProvider, navigatorProvider, refreshNotificationMessagesProvider, getNextNotificationMessagesProvider, getServerTimeWithZoneProvider, getAllNotificationNamesProvider, getNewNotificationMessagesProvider, markAllNotificationMessagesAsReadProvider, markNotificationsRemovedProvider, markNotificationsRemovedExceptProvider, getUnreadNotificationNamesProvider, analyticsTrackScreenProvider, analyticsPostEventProvider);
  }

  public static NotificationPresenter newInstance(EventSubscriber subscriber, AppNavigator navigator, RefreshNotificationMessages refreshNotificationMessages, GetNextNotificationMessages getNextNotificationMessages, GetServerTimeWithZone getServerTimeWithZone, GetAllNotificationNames getAllNotificationNames, GetNewNotificationMessages getNewNotificationMessages, MarkAllNotificationMessagesAsRead markAllNotificationMessagesAsRead, MarkNotificationsRemoved markNotificationsRemoved, MarkNotificationsRemovedExcept markNotificationsRemovedExcept, GetUnreadNotificationNames getUnreadNotificationNames, AnalyticsTrackScreen analyticsTrackScreen, AnalyticsPostEvent analyticsPostEvent) {
    // Lets a caller that already holds all thirteen dependencies build a presenter without any
    // providers. Each argument is forwarded unchanged, in the order received.
    return new NotificationPresenter(subscriber, navigator, refreshNotificationMessages, getNextNotificationMessages, getServerTimeWithZone, getAllNotificationNames, getNewNotificationMessages, markAllNotificationMessagesAsRead, markNotificationsRemoved, markNotificationsRemovedExcept, getUnreadNotificationNames, analyticsTrackScreen, analyticsPostEvent);
  }
}
