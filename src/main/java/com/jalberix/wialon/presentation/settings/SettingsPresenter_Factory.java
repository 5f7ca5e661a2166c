/*
 * Builds SettingsPresenter objects from nineteen providers. They cover an Android Context, loading
 * and applying settings, the user and an account expiration check, push registration, update,
 * unregistration and checking, and FCM and Huawei push token updates. They also cover user
 * messages, two navigators, navigation menu items, the getter and setter for the user's
 * notification switch, a local version check and an event subscriber. The constructor or create
 * only stores the providers. Each get resolves all of them once in constructor order and passes
 * the values to newInstance, which calls the SettingsPresenter constructor, so every get returns a
 * new presenter.
 */
package com.jalberix.wialon.presentation.settings;

import android.content.Context;

import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.ApplyAppSettings;
import com.jalberix.wialon.domain.interactor.CheckAccountExpiration;
import com.jalberix.wialon.domain.interactor.GetIsNotificationEnabledByUser;
import com.jalberix.wialon.domain.interactor.GetUser;
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204;
import com.jalberix.wialon.domain.interactor.LoadSettings;
import com.jalberix.wialon.domain.interactor.SetIsNotificationEnabledByUser;
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems;
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes;
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes;
import com.jalberix.wialon.domain.interactor.notifications.UnregisterPushes;
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken;
import com.jalberix.wialon.domain.interactor.notifications.UpdateHuaweiPushToken;
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes;
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages;
import com.jalberix.wialon.presentation.AppNavigator;
import com.jalberix.wialon.presentation.IntentNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  /**
   * The Context comes through a provider like every other dependency, so that provider decides
   * which Context the presenter receives.
   */
  private final Provider<Context> contextProvider;

  private final Provider<LoadSettings> loadSettingsProvider;

  /**
   * Field names differ from the types they supply: loadUserProvider yields GetUser, and
   * saveSettingsProvider further down yields ApplyAppSettings. newInstance keeps these names for
   * its parameters.
   */
  private final Provider<GetUser> loadUserProvider;

  private final Provider<CheckAccountExpiration> checkAccountExpirationProvider;

  private final Provider<RegisterPushes> registerPushesProvider;

  private final Provider<UpdatePushes> updatePushesProvider;

  private final Provider<UnregisterPushes> unregisterPushesProvider;

  /**
   * FCM and Huawei token-update providers are held side by side. Both are resolved on every get,
   * so the presenter always receives both.
   */
  private final Provider<UpdateFcmToken> updateFcmTokenProvider;

  private final Provider<UpdateHuaweiPushToken> updateHuaweiPushTokenProvider;

  private final Provider<CheckPushes> checkPushesProvider;

  private final Provider<GetUserMessages> getUserMessagesProvider;

  private final Provider<ApplyAppSettings> saveSettingsProvider;

  /**
   * Two navigator providers are kept, one for IntentNavigator and one for AppNavigator. Each is
   * resolved separately on every get.
   */
  private final Provider<IntentNavigator> intentNavigatorProvider;

  private final Provider<AppNavigator> appNavigatorProvider;

  private final Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider;

  /**
   * The getter and setter for the user's notification setting are separate types supplied by
   * separate providers. Any state they share lives behind them, not in this factory.
   */
  private final Provider<GetIsNotificationEnabledByUser> isNotificationEnabledByUserProvider;

  private final Provider<SetIsNotificationEnabledByUser> setIsNotificationEnabledByUserProvider;

  /**
   * The same IsLocalVersionLowerThan2204 type is also injected into NotificationEditPresenter, but
   * each factory holds its own provider for it.
   */
  private final Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider;

  private final Provider<EventSubscriber> subscriberProvider;

  public SettingsPresenter_Factory(Provider<Context> contextProvider,
      Provider<LoadSettings> loadSettingsProvider, Provider<GetUser> loadUserProvider,
      Provider<CheckAccountExpiration> checkAccountExpirationProvider,
      Provider<RegisterPushes> registerPushesProvider,
      Provider<UpdatePushes> updatePushesProvider,
      Provider<UnregisterPushes> unregisterPushesProvider,
      Provider<UpdateFcmToken> updateFcmTokenProvider,
      Provider<UpdateHuaweiPushToken> updateHuaweiPushTokenProvider,
      Provider<CheckPushes> checkPushesProvider, Provider<GetUserMessages> getUserMessagesProvider,
      Provider<ApplyAppSettings> saveSettingsProvider,
      Provider<IntentNavigator> intentNavigatorProvider, Provider<AppNavigator> appNavigatorProvider,
      Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider,
      Provider<GetIsNotificationEnabledByUser> isNotificationEnabledByUserProvider,
      Provider<SetIsNotificationEnabledByUser> setIsNotificationEnabledByUserProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider,
      Provider<EventSubscriber> subscriberProvider) {
    // The providers are stored as given, with no checks and no calls. A null provider surfaces
    // only when get dereferences it, and building the factory triggers nothing in the dependency
    // graph.
    this.contextProvider = contextProvider;
    this.loadSettingsProvider = loadSettingsProvider;
    this.loadUserProvider = loadUserProvider;
    this.checkAccountExpirationProvider = checkAccountExpirationProvider;
    this.registerPushesProvider = registerPushesProvider;
    this.updatePushesProvider = updatePushesProvider;
    this.unregisterPushesProvider = unregisterPushesProvider;
    this.updateFcmTokenProvider = updateFcmTokenProvider;
    this.updateHuaweiPushTokenProvider = updateHuaweiPushTokenProvider;
    this.checkPushesProvider = checkPushesProvider;
    this.getUserMessagesProvider = getUserMessagesProvider;
    this.saveSettingsProvider = saveSettingsProvider;
    this.intentNavigatorProvider = intentNavigatorProvider;
    this.appNavigatorProvider = appNavigatorProvider;
    this.getNavigationMenuItemsProvider = getNavigationMenuItemsProvider;
    this.isNotificationEnabledByUserProvider = isNotificationEnabledByUserProvider;
    this.setIsNotificationEnabledByUserProvider = setIsNotificationEnabledByUserProvider;
    this.isLocalVersionLowerThan2204Provider = isLocalVersionLowerThan2204Provider;
    this.subscriberProvider = subscriberProvider;
  }

  /**
   * Nineteen provider calls happen per presenter, in the order of the newInstance parameters. If
   * one throws, the earlier ones have already run and no presenter is built.
   */
  @Override
  public SettingsPresenter get() {
    return newInstance(contextProvider.get(), loadSettingsProvider.get(), loadUserProvider.get(), checkAccountExpirationProvider.get(), registerPushesProvider.get(), updatePushesProvider.get(), unregisterPushesProvider.get(), updateFcmTokenProvider.get(), updateHuaweiPushTokenProvider.get(), checkPushesProvider.get(), getUserMessagesProvider.get(), saveSettingsProvider.get(), intentNavigatorProvider.get(), appNavigatorProvider.get(), getNavigationMenuItemsProvider.get(), isNotificationEnabledByUserProvider.get(), setIsNotificationEnabledByUserProvider.get(), isLocalVersionLowerThan2204Provider.get(), subscriberProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the same nineteen parameters in the same order.
   */
  public static SettingsPresenter_Factory create(Provider<Context> contextProvider,
      Provider<LoadSettings> loadSettingsProvider, Provider<GetUser> loadUserProvider,
      Provider<CheckAccountExpiration> checkAccountExpirationProvider,
      Provider<RegisterPushes> registerPushesProvider,
      Provider<UpdatePushes> updatePushesProvider,
      Provider<UnregisterPushes> unregisterPushesProvider,
      Provider<UpdateFcmToken> updateFcmTokenProvider,
      Provider<UpdateHuaweiPushToken> updateHuaweiPushTokenProvider,
      Provider<CheckPushes> checkPushesProvider, Provider<GetUserMessages> getUserMessagesProvider,
      Provider<ApplyAppSettings> saveSettingsProvider,
      Provider<IntentNavigator> intentNavigatorProvider, Provider<AppNavigator> appNavigatorProvider,
      Provider<GetNavigationMenuItems> getNavigationMenuItemsProvider,
      Provider<GetIsNotificationEnabledByUser> isNotificationEnabledByUserProvider,
      Provider<SetIsNotificationEnabledByUser> setIsNotificationEnabledByUserProvider,
      Provider<IsLocalVersionLowerThan2204> isLocalVersionLowerThan2204Provider,
      Provider<EventSubscriber> subscriberProvider) {
    return new SettingsPresenter_Factory(contextProvider, loadSettingsProvider, loadUserProvider, checkAccountExpirationProvider, registerPushesProvider, updatePushesProvider, unregisterPushesProvider, updateFcmTokenProvider, updateHuaweiPushTokenProvider, checkPushesProvider, getUserMessagesProvider, saveSettingsProvider, intentNavigatorProvider, appNavigatorProvider, getNavigationMenuItemsProvider, isNotificationEnabledByUserProvider, setIsNotificationEnabledByUserProvider, isLocalVersionLowerThan2204Provider, subscriberProvider);
  }

  /**
   * Builds a presenter directly from ready instances without going through providers. The
   * arguments must stay in the SettingsPresenter constructor's order, which the constructor,
   * create and get all follow as well.
   */
  public static SettingsPresenter newInstance(Context context, LoadSettings loadSettings,
      GetUser loadUser, CheckAccountExpiration checkAccountExpiration,
      RegisterPushes registerPushes, UpdatePushes updatePushes, UnregisterPushes unregisterPushes,
      UpdateFcmToken updateFcmToken, UpdateHuaweiPushToken updateHuaweiPushToken,
      CheckPushes checkPushes, GetUserMessages getUserMessages, ApplyAppSettings saveSettings,
      IntentNavigator intentNavigator, AppNavigator appNavigator,
      GetNavigationMenuItems getNavigationMenuItems,
      GetIsNotificationEnabledByUser isNotificationEnabledByUser,
      SetIsNotificationEnabledByUser setIsNotificationEnabledByUser,
      IsLocalVersionLowerThan2204 isLocalVersionLowerThan2204, EventSubscriber subscriber) {
    return new SettingsPresenter(context, loadSettings, loadUser, checkAccountExpiration, registerPushes, updatePushes, unregisterPushes, updateFcmToken, updateHuaweiPushToken, checkPushes, getUserMessages, saveSettings, intentNavigator, appNavigator, getNavigationMenuItems, isNotificationEnabledByUser, setIsNotificationEnabledByUser, isLocalVersionLowerThan2204, subscriber);
  }
}
