/*
 * Wires the app's object graph: a root component keeps one lazily built, shared instance of each
 * data source and repository, and three child components serve activities, push services and
 * views. Building runs from Builder through AppComponentImpl.initialize, which chains provider
 * objects so that local and remote data sources feed the repositories. No repository exists until
 * a provider's get() is first called. The child components hold the root and call get() on its
 * provider fields directly, so every presenter, push service and view shares the same repositories
 * but receives new interactor objects on each request. An AppModule must be supplied before
 * build(), and both an ActivityModule and a NavigatorModule before an activity component can be
 * built.
 */
package com.jalberix.wialon.di.component;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.jalberix.wialon.data.repository.application.AppSettingsLocal;
import com.jalberix.wialon.data.repository.batch.BatchRemote;
import com.jalberix.wialon.data.repository.command.CommandLocal;
import com.jalberix.wialon.data.repository.command.CommandRemote;
import com.jalberix.wialon.data.repository.events.EventsRemote;
import com.jalberix.wialon.data.repository.expiration.ExpirationLocal;
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote;
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal;
import com.jalberix.wialon.data.repository.geofence.GeoFenceRemote;
import com.jalberix.wialon.data.repository.gis.GisLocal;
import com.jalberix.wialon.data.repository.gis.GisRemote;
import com.jalberix.wialon.data.repository.history.HistoryRemote;
import com.jalberix.wialon.data.repository.item.ItemLocal;
import com.jalberix.wialon.data.repository.item.ItemRemote;
import com.jalberix.wialon.data.repository.location.LocationProvider;
import com.jalberix.wialon.data.repository.migration.MigrationLocal;
import com.jalberix.wialon.data.repository.notification.NotificationLocal;
import com.jalberix.wialon.data.repository.notification.NotificationRemote;
import com.jalberix.wialon.data.repository.reports.ReportsLocal;
import com.jalberix.wialon.data.repository.reports.ReportsRemote;
import com.jalberix.wialon.data.repository.session.SessionLocal;
import com.jalberix.wialon.data.repository.session.SessionRemote;
import com.jalberix.wialon.data.repository.usermessages.UserMessagesLocal;
import com.jalberix.wialon.data.repository.video.VideoRemote;
import com.jalberix.wialon.data.repository.whatsnew.WhatsNewLocal;
import com.jalberix.wialon.data.updater.PeriodicWorker;
import com.jalberix.wialon.di.module.ActivityModule;
import com.jalberix.wialon.di.module.ActivityModule_ProvideAccountRepositoryFactory;
import com.jalberix.wialon.di.module.ActivityModule_ProvidesActivityFactory;
import com.jalberix.wialon.di.module.AppModule;
import com.jalberix.wialon.di.module.AppModule_ProvideContextFactory;
import com.jalberix.wialon.di.module.DataSourceModule;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideAddressCacheFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideBatchRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideCommandLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideCommandsRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideEventsRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideExpirationLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideExpirationMessageRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideGeoFenceRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideGeoFencesCacheFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideGisRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideHistoryRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideItemLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideItemRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideLocalCreatorFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideLocationProviderFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideMigrationLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideNotificationLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideNotificationRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideRemoteCreatorFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideReportsLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideReportsRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideSessionLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideSessionRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideUserMessagesLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideVideoRemoteFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideWhatsNewLocalFactory;
import com.jalberix.wialon.di.module.DataSourceModule_ProvideappSettingsLocalFactory;
import com.jalberix.wialon.di.module.EventFactoryModule;
import com.jalberix.wialon.di.module.EventFactoryModule_ProvideEventFactoryFactory;
import com.jalberix.wialon.di.module.EventFactoryModule_ProvideEventObservableFactory;
import com.jalberix.wialon.di.module.EventFactoryModule_ProvideEventSubscriberFactory;
import com.jalberix.wialon.di.module.NavigatorModule;
import com.jalberix.wialon.di.module.NavigatorModule_ProvideAppNavigatorFactory;
import com.jalberix.wialon.di.module.NavigatorModule_ProvideIntentNavigatorFactory;
import com.jalberix.wialon.di.module.RepositoriesModule;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideAnalyticsRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideAppSettingsRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideAuthRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideBatchRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideCommandRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideEventsRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideExpirationMessageRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideGeoFenceRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideGisRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideHistoryRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideItemRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideItemStateFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideLocationRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideMigrationRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideNotificationRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvidePeriodicWorkerFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideReportsRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideSettingsRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_ProvideUserMessageseRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_VideoRepositoryFactory;
import com.jalberix.wialon.di.module.RepositoriesModule_WhatsNewRepositoryFactory;
import com.jalberix.wialon.domain.event.EventFactory;
import com.jalberix.wialon.domain.event.EventObservable;
import com.jalberix.wialon.domain.event.EventSubscriber;
import com.jalberix.wialon.domain.interactor.AddNewUnits;
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent;
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen;
import com.jalberix.wialon.domain.interactor.ApplyAppSettings;
import com.jalberix.wialon.domain.interactor.CanCrudNotification;
import com.jalberix.wialon.domain.interactor.CheckAccountExpiration;
import com.jalberix.wialon.domain.interactor.CheckRateMeDialog;
import com.jalberix.wialon.domain.interactor.CheckSurveyDialog;
import com.jalberix.wialon.domain.interactor.CheckWhatsNew;
import com.jalberix.wialon.domain.interactor.ClearNewUnits;
import com.jalberix.wialon.domain.interactor.CreateLocatorUrl;
import com.jalberix.wialon.domain.interactor.GetAddress;
import com.jalberix.wialon.domain.interactor.GetAllUnits;
import com.jalberix.wialon.domain.interactor.GetAllUnitsWithState;
import com.jalberix.wialon.domain.interactor.GetCurrentResourceMeasure;
import com.jalberix.wialon.domain.interactor.GetGroupedUnitsWithState;
import com.jalberix.wialon.domain.interactor.GetHardwareType;
import com.jalberix.wialon.domain.interactor.GetIsNotificationEnabledByUser;
import com.jalberix.wialon.domain.interactor.GetLaterCount;
import com.jalberix.wialon.domain.interactor.GetParametersMessages;
import com.jalberix.wialon.domain.interactor.GetReportsSettings;
import com.jalberix.wialon.domain.interactor.GetResourceMeasure;
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone;
import com.jalberix.wialon.domain.interactor.GetSurveyLaterCount;
import com.jalberix.wialon.domain.interactor.GetUnitInfoTab;
import com.jalberix.wialon.domain.interactor.GetUnitTrack;
import com.jalberix.wialon.domain.interactor.GetUnitWithState;
import com.jalberix.wialon.domain.interactor.GetUnitsWithStates;
import com.jalberix.wialon.domain.interactor.GetUser;
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap;
import com.jalberix.wialon.domain.interactor.IfDeviceRootedSendAnalyticsEvent;
import com.jalberix.wialon.domain.interactor.IsFirstStart;
import com.jalberix.wialon.domain.interactor.IsFontScaleEventSent;
import com.jalberix.wialon.domain.interactor.IsLocalVersionLowerThan2204;
import com.jalberix.wialon.domain.interactor.IsNewUnitsAvailable;
import com.jalberix.wialon.domain.interactor.ListenEvents;
import com.jalberix.wialon.domain.interactor.LoadHistoryEvents;
import com.jalberix.wialon.domain.interactor.LoadSettings;
import com.jalberix.wialon.domain.interactor.LoadTrack;
import com.jalberix.wialon.domain.interactor.NotificationsTabEnabled;
import com.jalberix.wialon.domain.interactor.PostInitialization;
import com.jalberix.wialon.domain.interactor.ResolveAddress;
import com.jalberix.wialon.domain.interactor.SaveVersionCodeToSkip;
import com.jalberix.wialon.domain.interactor.SearchGroups;
import com.jalberix.wialon.domain.interactor.SearchUnits;
import com.jalberix.wialon.domain.interactor.SetDateOfAccountExpirationAlertShown;
import com.jalberix.wialon.domain.interactor.SetDateOfLocalExpirationAlertShown;
import com.jalberix.wialon.domain.interactor.SetIsFirstStart;
import com.jalberix.wialon.domain.interactor.SetIsNotificationEnabledByUser;
import com.jalberix.wialon.domain.interactor.SetIsScaleFActorEventSent;
import com.jalberix.wialon.domain.interactor.SetNeverShowRateDialog;
import com.jalberix.wialon.domain.interactor.SetNeverShowSurveyDialog;
import com.jalberix.wialon.domain.interactor.SetRateLaterDate;
import com.jalberix.wialon.domain.interactor.SetSurveyLaterDate;
import com.jalberix.wialon.domain.interactor.SetUnitInfoTab;
import com.jalberix.wialon.domain.interactor.ShouldShowAppUpdateDialog;
import com.jalberix.wialon.domain.interactor.UnitInfoInitialization;
import com.jalberix.wialon.domain.interactor.UpdateMonitoringGroups;
import com.jalberix.wialon.domain.interactor.UpdateMonitoringUnits;
import com.jalberix.wialon.domain.interactor.UpdateSensorsInfo;
import com.jalberix.wialon.domain.interactor.auth.AddAccount;
import com.jalberix.wialon.domain.interactor.auth.CheckSession;
import com.jalberix.wialon.domain.interactor.auth.GetAccountToken;
import com.jalberix.wialon.domain.interactor.auth.GetAccounts;
import com.jalberix.wialon.domain.interactor.auth.GetActiveAccount;
import com.jalberix.wialon.domain.interactor.auth.Login;
import com.jalberix.wialon.domain.interactor.auth.LoginWithAuthHash;
import com.jalberix.wialon.domain.interactor.auth.Logout;
import com.jalberix.wialon.domain.interactor.auth.RemoveAccount;
import com.jalberix.wialon.domain.interactor.auth.SetActiveAccount;
import com.jalberix.wialon.domain.interactor.auth.SetActiveAccount_Factory;
import com.jalberix.wialon.domain.interactor.auth.SetActiveAccount_MembersInjector;
import com.jalberix.wialon.domain.interactor.commands.ExecuteCommand;
import com.jalberix.wialon.domain.interactor.commands.GetCommand;
import com.jalberix.wialon.domain.interactor.commands.GetCommandsList;
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardConnectionStates;
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardGeoFences;
import com.jalberix.wialon.domain.interactor.dashboard.GetDashboardMotionTypes;
import com.jalberix.wialon.domain.interactor.feedbackinfo.GetFeedbackInfo;
import com.jalberix.wialon.domain.interactor.geofence.CanCrudGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFenceVisibility;
import com.jalberix.wialon.domain.interactor.geofence.ChangeGeoFencesGroupVisibility;
import com.jalberix.wialon.domain.interactor.geofence.CopyGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.CreateGeoFencesGroup;
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.DeleteGeoFencesGroup;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesForResource;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroups;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsForResource;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroupsWithVisibility;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesTab;
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesWithVisibilityState;
import com.jalberix.wialon.domain.interactor.geofence.LoadGeoFenceDetails;
import com.jalberix.wialon.domain.interactor.geofence.SetGeoFencesTab;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFence;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFenceDescription;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFencesGroup;
import com.jalberix.wialon.domain.interactor.geofence.UpdateGeoFencesGroupDescription;
import com.jalberix.wialon.domain.interactor.item.UpdateUnitName;
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo;
import com.jalberix.wialon.domain.interactor.localexpiration.GetWialonLocalExpiredDate;
import com.jalberix.wialon.domain.interactor.location.GetLocation;
import com.jalberix.wialon.domain.interactor.location.ListenLocation;
import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems;
import com.jalberix.wialon.domain.interactor.menu.SetNavigationMenuItems;
import com.jalberix.wialon.domain.interactor.migration.IsMigrationNeeded;
import com.jalberix.wialon.domain.interactor.migration.MigrateSettingsIfNeeded;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringGroupIds;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab;
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringUnitIds;
import com.jalberix.wialon.domain.interactor.monitoring.IsHostingMonitoringMode;
import com.jalberix.wialon.domain.interactor.monitoring.SetMonitoringTab;
import com.jalberix.wialon.domain.interactor.monitoring.UpdateSessionItems;
import com.jalberix.wialon.domain.interactor.notifications.CheckPushes;
import com.jalberix.wialon.domain.interactor.notifications.CreateNotification;
import com.jalberix.wialon.domain.interactor.notifications.DeleteNotification;
import com.jalberix.wialon.domain.interactor.notifications.EnableNotification;
import com.jalberix.wialon.domain.interactor.notifications.GetAllNotificationNames;
import com.jalberix.wialon.domain.interactor.notifications.GetNewNotificationMessages;
import com.jalberix.wialon.domain.interactor.notifications.GetNextNotificationMessages;
import com.jalberix.wialon.domain.interactor.notifications.GetNotificationsTemplates;
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotificationNames;
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotifications;
import com.jalberix.wialon.domain.interactor.notifications.MarkAllNotificationMessagesAsRead;
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemoved;
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemovedExcept;
import com.jalberix.wialon.domain.interactor.notifications.ReceiveNotification;
import com.jalberix.wialon.domain.interactor.notifications.RefreshNotificationMessages;
import com.jalberix.wialon.domain.interactor.notifications.RegisterPushes;
import com.jalberix.wialon.domain.interactor.notifications.UnregisterPushes;
import com.jalberix.wialon.domain.interactor.notifications.UpdateFcmToken;
import com.jalberix.wialon.domain.interactor.notifications.UpdateHuaweiPushToken;
import com.jalberix.wialon.domain.interactor.notifications.UpdateNotification;
import com.jalberix.wialon.domain.interactor.notifications.UpdatePushes;
import com.jalberix.wialon.domain.interactor.reports.CheckReport;
import com.jalberix.wialon.domain.interactor.reports.GenerateReport;
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports;
import com.jalberix.wialon.domain.interactor.reports.GetReport;
import com.jalberix.wialon.domain.interactor.reports.GetTemplates;
import com.jalberix.wialon.domain.interactor.reports.IsReportExecuting;
import com.jalberix.wialon.domain.interactor.usermessages.GetUserMessages;
import com.jalberix.wialon.domain.interactor.usermessages.SetMessageRead;
import com.jalberix.wialon.domain.interactor.video.DeleteVideoFile;
import com.jalberix.wialon.domain.interactor.video.GetPositionForPlayback;
import com.jalberix.wialon.domain.interactor.video.GetStreamLinkFromDevice;
import com.jalberix.wialon.domain.interactor.video.GetUnitStreamsSettings;
import com.jalberix.wialon.domain.interactor.video.GetVideoFiles;
import com.jalberix.wialon.domain.interactor.video.GetVideoFilesCameraVisibilitySettings;
import com.jalberix.wialon.domain.interactor.video.ListenUnitLocation;
import com.jalberix.wialon.domain.interactor.video.LoadPlayback;
import com.jalberix.wialon.domain.interactor.video.LoadUnitLocations;
import com.jalberix.wialon.domain.interactor.video.SavePlayback;
import com.jalberix.wialon.domain.interactor.video.SaveUnitStreamsSettings;
import com.jalberix.wialon.domain.interactor.video.SaveVideoFilesVisibilitySettings;
import com.jalberix.wialon.domain.interactor.video.SearchVideoUnits;
import com.jalberix.wialon.domain.interactor.video.UpdateUnitVideoSettings;
import com.jalberix.wialon.domain.repository.AccountRepository;
import com.jalberix.wialon.domain.repository.AnalyticsRepository;
import com.jalberix.wialon.domain.repository.AppSettingsRepository;
import com.jalberix.wialon.domain.repository.BatchRepository;
import com.jalberix.wialon.domain.repository.CommandRepository;
import com.jalberix.wialon.domain.repository.EventsRepository;
import com.jalberix.wialon.domain.repository.ExpirationInfoRepository;
import com.jalberix.wialon.domain.repository.GeoFenceRepository;
import com.jalberix.wialon.domain.repository.GisRepository;
import com.jalberix.wialon.domain.repository.HistoryRepository;
import com.jalberix.wialon.domain.repository.ItemRepository;
import com.jalberix.wialon.domain.repository.ItemStateRepository;
import com.jalberix.wialon.domain.repository.LocationRepository;
import com.jalberix.wialon.domain.repository.MigrationRepository;
import com.jalberix.wialon.domain.repository.NotificationRepository;
import com.jalberix.wialon.domain.repository.ReportsRepository;
import com.jalberix.wialon.domain.repository.SessionRepository;
import com.jalberix.wialon.domain.repository.SettingsRepository;
import com.jalberix.wialon.domain.repository.UserMessagesRepository;
import com.jalberix.wialon.domain.repository.VideoRepository;
import com.jalberix.wialon.domain.repository.WhatsNewRepository;
import com.jalberix.wialon.initializer.AnalyticsInitializer;
import com.jalberix.wialon.initializer.AppInitializer;
import com.jalberix.wialon.initializer.BuildPropertiesInitializer;
import com.jalberix.wialon.initializer.FeaturesInitializer;
import com.jalberix.wialon.initializer.Initializer;
import com.jalberix.wialon.local.di.LocalCreator;
import com.jalberix.wialon.presentation.AppNavigator;
import com.jalberix.wialon.presentation.LocalExpirationAlertController;
import com.jalberix.wialon.presentation.LocalExpirationAlertController_MembersInjector;
import com.jalberix.wialon.presentation.MainActivity;
import com.jalberix.wialon.presentation.MainPresenter;
import com.jalberix.wialon.presentation.commands.CommandPresenter;
import com.jalberix.wialon.presentation.commands.CommandsListPresenter;
import com.jalberix.wialon.presentation.dashboard.DashboardPresenter;
import com.jalberix.wialon.presentation.dashboard.geofences.DashboardGeoFencesPresenter;
import com.jalberix.wialon.presentation.dashboard.geofences.units.GeoFencesUnitsPresenter;
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsPresenter;
import com.jalberix.wialon.presentation.geofences.GeoFencesContentPresenter;
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionPresenter;
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsPresenter;
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationPresenter;
import com.jalberix.wialon.presentation.geofences.geofences.GeoFencesPresenter;
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsPresenter;
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupsPresenter;
import com.jalberix.wialon.presentation.login.CommonLoginPresenter;
import com.jalberix.wialon.presentation.login.SingleLoginController;
import com.jalberix.wialon.presentation.login.SingleLoginPresenter;
import com.jalberix.wialon.presentation.login.SplashPresenter;
import com.jalberix.wialon.presentation.login.account.AccountsListPresenter;
import com.jalberix.wialon.presentation.main.MainContentPresenter;
import com.jalberix.wialon.presentation.main.ShareLocationPresenter;
import com.jalberix.wialon.presentation.main.groups.GroupsPresenter;
import com.jalberix.wialon.presentation.main.units.UnitPresenter;
import com.jalberix.wialon.presentation.main.units.UnitsListPresenter;
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryPresenter;
import com.jalberix.wialon.presentation.main.units.info.UnitInfoPresenter;
import com.jalberix.wialon.presentation.main.units.unitedit.UnitEditPresenter;
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityPresenter;
import com.jalberix.wialon.presentation.map.MapPresenter;
import com.jalberix.wialon.presentation.map.base.BaseMapPresenter;
import com.jalberix.wialon.presentation.notifications.NotificationPresenter;
import com.jalberix.wialon.presentation.notifications.notificationdetails.NotificationDetailsPresenter;
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapPresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsPresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditPresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationsTriggerTypePresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsPresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeGeoFencePresenter;
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeParamInMessagePresenter;
import com.jalberix.wialon.presentation.reports.ItemsPresenter;
import com.jalberix.wialon.presentation.reports.ReportViewerPresenter;
import com.jalberix.wialon.presentation.reports.ReportsPresenter;
import com.jalberix.wialon.presentation.reports.TemplatesPresenter;
import com.jalberix.wialon.presentation.root.RootPresenter;
import com.jalberix.wialon.presentation.settings.SettingsPresenter;
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsPresenter;
import com.jalberix.wialon.presentation.settings.infomessages.InfoMessagesPresenter;
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsPresenter;
import com.jalberix.wialon.presentation.settings.logout.LogoutPresenter;
import com.jalberix.wialon.presentation.settings.navigationmenu.NavigationMenuSortPresenter;
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment;
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment_MembersInjector;
import com.jalberix.wialon.presentation.support.views.AddressTextView;
import com.jalberix.wialon.presentation.support.views.AddressTextViewPresenter;
import com.jalberix.wialon.presentation.support.views.AddressTextView_MembersInjector;
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView;
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen;
import com.jalberix.wialon.presentation.support.views.streaming.StreamingViewFullScreen_MembersInjector;
import com.jalberix.wialon.presentation.support.views.streaming.StreamingView_MembersInjector;
import com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView;
import com.jalberix.wialon.presentation.video.VideoListPresenter;
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.UnitVideoPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPreviewPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.livestream.StreamingFullScreenPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController_MembersInjector;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackPresenter;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackViewFullScreen;
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackViewFullScreen_MembersInjector;
import com.jalberix.wialon.presentation.whatsnew.WhatsNewPresenter;
import com.jalberix.wialon.pushes.FPushPresenter;
import com.jalberix.wialon.pushes.FirebasePushService;
import com.jalberix.wialon.pushes.FirebasePushService_MembersInjector;
import com.jalberix.wialon.pushes.HPushPresenter;
import com.jalberix.wialon.pushes.HandleNotification;
import com.jalberix.wialon.pushes.HuaweiPushService;
import com.jalberix.wialon.pushes.HuaweiPushService_MembersInjector;
import com.jalberix.wialon.remote.di.RemoteCreator;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

/**
 * Cannot be instantiated; builder() is the only way in, and build() returns the AppComponent
 * interface because AppComponentImpl is private and callers cannot name it.
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  /**
   * Each call returns a new, empty Builder, so two calls can produce two independent root
   * components, each with its own cached instances and no sharing between them.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the four modules. Setters may be called in any order and more than once, with the
   * last value kept; only the AppModule has no default.
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called, and build() refuses a null here because the
     * Context binding comes from this module and nothing else can stand in for it.
     */
    private AppModule appModule;

    /**
     * This field and the two below are optional; when one is still null at build() time, a module
     * created with its no-argument constructor is used instead.
     */
    private EventFactoryModule eventFactoryModule;

    private RepositoriesModule repositoriesModule;

    private DataSourceModule dataSourceModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails at
     * this call and not later inside build(); returning this lets setter calls be chained.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Optional; leaving it unset gives build() a default EventFactoryModule, which is also the
     * module that later supplies both the event observable and the event subscriber.
     */
    public Builder eventFactoryModule(EventFactoryModule eventFactoryModule) {
      this.eventFactoryModule = Preconditions.checkNotNull(eventFactoryModule);
      return this;
    }

    /**
     * Optional; a caller can pass its own RepositoriesModule to change how repositories are
     * produced, otherwise build() creates the default.
     */
    public Builder repositoriesModule(RepositoriesModule repositoriesModule) {
      this.repositoriesModule = Preconditions.checkNotNull(repositoriesModule);
      return this;
    }

    /**
     * Optional; this module supplies the RemoteCreator, LocalCreator and every local and remote
     * data source, so replacing it swaps the whole data layer under the repositories.
     */
    public Builder dataSourceModule(DataSourceModule dataSourceModule) {
      this.dataSourceModule = Preconditions.checkNotNull(dataSourceModule);
      return this;
    }

    /**
     * Validates and completes the module set, then hands all four modules to AppComponentImpl,
     * whose constructor wires every provider at once but builds no repository yet.
     */
    public AppComponent build() {
      // Throws IllegalStateException naming AppModule when appModule(...) was never called, so a
      // missing Context binding stops the build instead of failing at the first repository
      // request.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Defaults are filled in only for modules that are still null; a module passed in explicitly
      // is kept exactly as given.
      if (eventFactoryModule == null) {
        this.eventFactoryModule = new EventFactoryModule();
      }
      if (repositoriesModule == null) {
        this.repositoriesModule = new RepositoriesModule();
      }
      if (dataSourceModule == null) {
        this.dataSourceModule = new DataSourceModule();
      }
      // Calling build() twice on one builder gives two components that share the same module
      // objects but not their cached instances, because each AppComponentImpl wraps its own
      // DoubleCheck providers.
      return new AppComponentImpl(appModule, eventFactoryModule, repositoriesModule, dataSourceModule);
    }
  }

  /**
   * Root graph: one DoubleCheck-wrapped Provider field per shared binding. The fields are private
   * but reachable from the nested child component classes, which call get() on them directly
   * instead of copying them.
   */
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Self-reference handed to each child builder so the child component can reach the provider
     * fields above.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Root of every remote data source; its factory takes only the DataSourceModule, so it depends
     * on nothing else in the graph.
     */
    private Provider<RemoteCreator> provideRemoteCreatorProvider;

    /**
     * Local session store; most repositories take it, and three full-screen video presenters
     * receive it directly instead of a repository.
     */
    private Provider<SessionLocal> provideSessionLocalProvider;

    /**
     * Context from AppModule; LocalCreator, AnalyticsRepository, SettingsRepository,
     * RootPresenter, SettingsPresenter and HandleNotification all take it.
     */
    private Provider<Context> provideContextProvider;

    /**
     * Source of every local data source in this graph, including the location provider; it needs
     * only Context.
     */
    private Provider<LocalCreator> provideLocalCreatorProvider;

    /**
     * Application-settings store; feeds analytics, session, settings, expiration, notification,
     * app-settings, batch and history repositories, and is injected straight into
     * NavigationAppsChooserFragment.
     */
    private Provider<AppSettingsLocal> provideappSettingsLocalProvider;

    /**
     * Built from Context, SessionLocal and AppSettingsLocal; ItemStateRepository, BatchRepository
     * and AnalyticsInitializer all take it, along with several interactors.
     */
    private Provider<AnalyticsRepository> provideAnalyticsRepositoryProvider;

    /**
     * Yields the GisLocal instance, used as the local side of GisRepository and also handed to
     * SessionRepository.
     */
    private Provider<GisLocal> provideAddressCacheProvider;

    /**
     * Remote GIS source created from RemoteCreator; only GisRepository takes it.
     */
    private Provider<GisRemote> provideGisRemoteProvider;

    /**
     * Shared event source, built from EventFactory; most repositories take it, as do
     * MainPresenter, ReportsPresenter and both push presenters.
     */
    private Provider<EventObservable> provideEventObservableProvider;

    /**
     * Feeds both EventObservable and EventSubscriber, so both are built from the one cached
     * EventFactory instance.
     */
    private Provider<EventFactory> provideEventFactoryProvider;

    /**
     * Combines GisLocal, GisRemote, SessionLocal and EventObservable; GetAddress and
     * ResolveAddress read it.
     */
    private Provider<GisRepository> provideGisRepositoryProvider;

    /**
     * Remote geofence source; besides GeoFenceRepository it also feeds the session, item-state,
     * reports repositories directly.
     */
    private Provider<GeoFenceRemote> provideGeoFenceRemoteProvider;

    /**
     * Yields the local geofence store (GeoFenceLocal); SessionRepository, ItemStateRepository and
     * BatchRepository take it besides GeoFenceRepository.
     */
    private Provider<GeoFenceLocal> provideGeoFencesCacheProvider;

    /**
     * Built from SessionLocal, EventObservable, GeoFenceRemote and GeoFenceLocal, passed to its
     * factory in that order.
     */
    private Provider<GeoFenceRepository> provideGeoFenceRepositoryProvider;

    private Provider<ItemLocal> provideItemLocalProvider;

    private Provider<ItemRemote> provideItemRemoteProvider;

    /**
     * Built from ItemLocal, ItemRemote, SessionLocal and EventObservable; it is one of the two
     * repositories that the most interactors depend on.
     */
    private Provider<ItemRepository> provideItemRepositoryProvider;

    private Provider<SessionRemote> provideSessionRemoteProvider;

    private Provider<ReportsLocal> provideReportsLocalProvider;

    /**
     * Yields SessionRepository, the repository injected most often; it aggregates ten inputs
     * covering session, item, settings, address, geofence and report stores plus the event
     * observable.
     */
    private Provider<SessionRepository> provideAuthRepositoryProvider;

    /**
     * Subscriber side of the shared event channel; presenters receive this cached instance, never
     * one of their own.
     */
    private Provider<EventSubscriber> provideEventSubscriberProvider;

    private Provider<VideoRemote> provideVideoRemoteProvider;

    /**
     * Depends only on VideoRemote; the stream-link, video-file and playback-saving interactors all
     * use it.
     */
    private Provider<VideoRepository> videoRepositoryProvider;

    /**
     * Built with no inputs from the graph, and only ItemStateRepository takes it.
     */
    private Provider<PeriodicWorker> providePeriodicWorkerProvider;

    private Provider<UserMessagesLocal> provideUserMessagesLocalProvider;

    private Provider<BatchRemote> provideBatchRemoteProvider;

    /**
     * The widest repository, with twelve inputs; ListenEvents and UpdateMonitoringGroups read it.
     */
    private Provider<ItemStateRepository> provideItemStateProvider;

    /**
     * Built from Context, SessionLocal, AppSettingsLocal, EventObservable and BatchRemote;
     * permission checks, migration and video visibility settings go through it.
     */
    private Provider<SettingsRepository> provideSettingsRepositoryProvider;

    private Provider<WhatsNewLocal> provideWhatsNewLocalProvider;

    /**
     * Wraps only WhatsNewLocal; CheckWhatsNew is its one consumer here.
     */
    private Provider<WhatsNewRepository> whatsNewRepositoryProvider;

    private Provider<ExpirationLocal> provideExpirationLocalProvider;

    private Provider<ExpirationRemote> provideExpirationMessageRemoteProvider;

    /**
     * Combines session, app-settings and expiration stores with the expiration remote and event
     * observable; only CheckAccountExpiration uses it.
     */
    private Provider<ExpirationInfoRepository> provideExpirationMessageRepositoryProvider;

    /**
     * Built from UserMessagesLocal and EventObservable only, so user messages are stored and read
     * locally through it.
     */
    private Provider<UserMessagesRepository> provideUserMessageseRepositoryProvider;

    private Provider<NotificationRemote> provideNotificationRemoteProvider;

    private Provider<NotificationLocal> provideNotificationLocalProvider;

    /**
     * Built from notification, item, session and settings stores plus the event observable; push
     * registration, notification lists and HandleNotification all share it.
     */
    private Provider<NotificationRepository> provideNotificationRepositoryProvider;

    private Provider<MigrationLocal> provideMigrationLocalProvider;

    /**
     * Reads both the migration store and NotificationLocal, so NotificationLocal must exist before
     * it.
     */
    private Provider<MigrationRepository> provideMigrationRepositoryProvider;

    /**
     * Wraps only AppSettingsLocal; the dialogs, first-start flag, push tokens and app-update
     * prompts are read and written through this one instance.
     */
    private Provider<AppSettingsRepository> provideAppSettingsRepositoryProvider;

    /**
     * Eleven inputs spanning batch, item, session, user-message, notification and geofence sources
     * plus analytics.
     */
    private Provider<BatchRepository> provideBatchRepositoryProvider;

    private Provider<CommandRemote> provideCommandsRemoteProvider;

    private Provider<CommandLocal> provideCommandLocalProvider;

    /**
     * Built from command remote and local stores and SessionLocal; unit-state, dashboard and video
     * interactors take it as well as the command ones.
     */
    private Provider<CommandRepository> provideCommandRepositoryProvider;

    private Provider<ReportsRemote> provideReportsRemoteProvider;

    /**
     * Built from seven inputs, among them the reports remote and local stores; report interactors
     * and several unit-state interactors read it.
     */
    private Provider<ReportsRepository> provideReportsRepositoryProvider;

    private Provider<EventsRemote> provideEventsRemoteProvider;

    /**
     * Built from events, batch and item sources and SessionLocal; track loading and sensor updates
     * go through it.
     */
    private Provider<EventsRepository> provideEventsRepositoryProvider;

    /**
     * Holds a Provider of LocationProvider built from LocalCreator, not from Context directly.
     */
    private Provider<LocationProvider> provideLocationProvider;

    /**
     * Wraps the location provider and the event observable; both ListenLocation and GetLocation
     * read this one instance.
     */
    private Provider<LocationRepository> provideLocationRepositoryProvider;

    private Provider<HistoryRemote> provideHistoryRemoteProvider;

    /**
     * Reuses EventsRemote, the same cached remote that EventsRepository uses, alongside
     * HistoryRemote.
     */
    private Provider<HistoryRepository> provideHistoryRepositoryProvider;

    /**
     * All wiring happens inside the constructor, so every provider field is non-null once build()
     * returns; the modules are not stored as fields, only passed to the factories.
     */
    private AppComponentImpl(AppModule appModuleParam,
        EventFactoryModule eventFactoryModuleParam, RepositoriesModule repositoriesModuleParam,
        DataSourceModule dataSourceModuleParam) {

      initialize(appModuleParam, eventFactoryModuleParam, repositoriesModuleParam, dataSourceModuleParam);

    }

    /**
     * New initializer per call, but get() returns the shared AnalyticsRepository; on first use
     * that builds it together with Context, LocalCreator, SessionLocal and AppSettingsLocal if
     * they do not exist yet.
     */
    private AnalyticsInitializer analyticsInitializer() {
      return new AnalyticsInitializer(provideAnalyticsRepositoryProvider.get());
    }

    /**
     * Returns a new immutable set of three freshly created initializers on every call; Guava's
     * ImmutableSet keeps insertion order, so iteration meets analytics, then features, then build
     * properties.
     */
    private Set<Initializer> setOfInitializer() {
      return ImmutableSet.<Initializer>of(analyticsInitializer(), new FeaturesInitializer(), new BuildPropertiesInitializer());
    }

    /**
     * Assigns each provider in dependency order. A line that passes a provider to another factory
     * reads the field's value at that moment, so the field must already be set or null would be
     * passed. DoubleCheck.provider only wraps the factory: the first get() builds the instance
     * under a lock and every later get() returns that same object.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam,
        final EventFactoryModule eventFactoryModuleParam,
        final RepositoriesModule repositoriesModuleParam,
        final DataSourceModule dataSourceModuleParam) {
      // Assigned first because it takes only the module and the twelve remote data sources below
      // all take it.
      this.provideRemoteCreatorProvider = DoubleCheck.provider(DataSourceModule_ProvideRemoteCreatorFactory.create(dataSourceModuleParam));
      // LocalCreator reads this provider on the next line, so this assignment cannot move below
      // it.
      this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
      this.provideLocalCreatorProvider = DoubleCheck.provider(DataSourceModule_ProvideLocalCreatorFactory.create(dataSourceModuleParam, provideContextProvider));
      // Declared before Context but assigned after LocalCreator, because its factory takes the
      // LocalCreator provider; field declaration order has no effect, only assignment order does.
      this.provideSessionLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideSessionLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.provideappSettingsLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideappSettingsLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // The first repository wired; its three inputs are all assigned just above, and ItemState
      // and Batch repositories later take this provider in turn.
      this.provideAnalyticsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideAnalyticsRepositoryFactory.create(repositoriesModuleParam, provideContextProvider, provideSessionLocalProvider, provideappSettingsLocalProvider));
      this.provideAddressCacheProvider = DoubleCheck.provider(DataSourceModule_ProvideAddressCacheFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.provideGisRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideGisRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // EventFactory is assigned before the EventObservable and EventSubscriber providers because
      // both factories take it, even though its field is declared after the observable's.
      this.provideEventFactoryProvider = DoubleCheck.provider(EventFactoryModule_ProvideEventFactoryFactory.create(eventFactoryModuleParam));
      this.provideEventObservableProvider = DoubleCheck.provider(EventFactoryModule_ProvideEventObservableFactory.create(eventFactoryModuleParam, provideEventFactoryProvider));
      // Reaches GisRepository only after its four inputs exist; SessionLocal and EventObservable
      // are shared with the other repositories, not rebuilt for it.
      this.provideGisRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideGisRepositoryFactory.create(repositoriesModuleParam, provideAddressCacheProvider, provideGisRemoteProvider, provideSessionLocalProvider, provideEventObservableProvider));
      this.provideGeoFenceRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideGeoFenceRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      this.provideGeoFencesCacheProvider = DoubleCheck.provider(DataSourceModule_ProvideGeoFencesCacheFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // Argument order follows the factory's signature: session store, observable, remote, then
      // the local geofence cache.
      this.provideGeoFenceRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideGeoFenceRepositoryFactory.create(repositoriesModuleParam, provideSessionLocalProvider, provideEventObservableProvider, provideGeoFenceRemoteProvider, provideGeoFencesCacheProvider));
      this.provideItemLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideItemLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.provideItemRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideItemRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // The item repository is wired right after its two item sources; SessionRepository and
      // several others below take those same two sources.
      this.provideItemRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideItemRepositoryFactory.create(repositoriesModuleParam, provideItemLocalProvider, provideItemRemoteProvider, provideSessionLocalProvider, provideEventObservableProvider));
      this.provideSessionRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideSessionRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      this.provideReportsLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideReportsLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // SessionRepository waits until ReportsLocal and every geofence, item and address source
      // above exist; moving it higher would pass a null provider for whichever was not yet
      // assigned.
      this.provideAuthRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideAuthRepositoryFactory.create(repositoriesModuleParam, provideSessionLocalProvider, provideSessionRemoteProvider, provideItemRemoteProvider, provideItemLocalProvider, provideappSettingsLocalProvider, provideAddressCacheProvider, provideGeoFencesCacheProvider, provideReportsLocalProvider, provideEventObservableProvider, provideGeoFenceRemoteProvider));
      // Built from the same EventFactory provider as the observable, so subscriber and observable
      // end up sharing one cached EventFactory.
      this.provideEventSubscriberProvider = DoubleCheck.provider(EventFactoryModule_ProvideEventSubscriberFactory.create(eventFactoryModuleParam, provideEventFactoryProvider));
      this.provideVideoRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideVideoRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // VideoRepository needs only the remote assigned just above it.
      this.videoRepositoryProvider = DoubleCheck.provider(RepositoriesModule_VideoRepositoryFactory.create(repositoriesModuleParam, provideVideoRemoteProvider));
      // No dependencies besides the module, but it must still precede ItemStateRepository, which
      // takes it.
      this.providePeriodicWorkerProvider = DoubleCheck.provider(RepositoriesModule_ProvidePeriodicWorkerFactory.create(repositoriesModuleParam));
      this.provideUserMessagesLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideUserMessagesLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.provideBatchRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideBatchRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // Placed after PeriodicWorker, UserMessagesLocal and BatchRemote, the last of its twelve
      // inputs to be assigned; taking AnalyticsRepository means the first get() here also builds
      // analytics if nothing else has.
      this.provideItemStateProvider = DoubleCheck.provider(RepositoriesModule_ProvideItemStateFactory.create(repositoriesModuleParam, providePeriodicWorkerProvider, provideSessionLocalProvider, provideUserMessagesLocalProvider, provideSessionRemoteProvider, provideappSettingsLocalProvider, provideItemLocalProvider, provideItemRemoteProvider, provideBatchRemoteProvider, provideEventObservableProvider, provideGeoFencesCacheProvider, provideGeoFenceRemoteProvider, provideAnalyticsRepositoryProvider));
      // SettingsRepository takes Context directly besides four data-layer providers, all assigned
      // above.
      this.provideSettingsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideSettingsRepositoryFactory.create(repositoriesModuleParam, provideContextProvider, provideSessionLocalProvider, provideappSettingsLocalProvider, provideEventObservableProvider, provideBatchRemoteProvider));
      this.provideWhatsNewLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideWhatsNewLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.whatsNewRepositoryProvider = DoubleCheck.provider(RepositoriesModule_WhatsNewRepositoryFactory.create(repositoriesModuleParam, provideWhatsNewLocalProvider));
      this.provideExpirationLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideExpirationLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      this.provideExpirationMessageRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideExpirationMessageRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // Takes SessionLocal and AppSettingsLocal from early in this method plus the two expiration
      // sources wired just above.
      this.provideExpirationMessageRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideExpirationMessageRepositoryFactory.create(repositoriesModuleParam, provideSessionLocalProvider, provideappSettingsLocalProvider, provideExpirationLocalProvider, provideExpirationMessageRemoteProvider, provideEventObservableProvider));
      this.provideUserMessageseRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideUserMessageseRepositoryFactory.create(repositoriesModuleParam, provideUserMessagesLocalProvider, provideEventObservableProvider));
      this.provideNotificationRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideNotificationRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      this.provideNotificationLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideNotificationLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // ItemRemote is shared here with the item, session, batch, reports and events repositories
      // rather than created per repository.
      this.provideNotificationRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideNotificationRepositoryFactory.create(repositoriesModuleParam, provideNotificationRemoteProvider, provideItemRemoteProvider, provideSessionLocalProvider, provideappSettingsLocalProvider, provideNotificationLocalProvider, provideEventObservableProvider));
      this.provideMigrationLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideMigrationLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // Depends on NotificationLocal, so the notification sources are wired before migration.
      this.provideMigrationRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideMigrationRepositoryFactory.create(repositoriesModuleParam, provideMigrationLocalProvider, provideNotificationLocalProvider));
      this.provideAppSettingsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideAppSettingsRepositoryFactory.create(repositoriesModuleParam, provideappSettingsLocalProvider));
      // BatchRepository needs NotificationRemote and UserMessagesLocal, both assigned earlier, so
      // it sits after the notification block.
      this.provideBatchRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideBatchRepositoryFactory.create(repositoriesModuleParam, provideBatchRemoteProvider, provideItemLocalProvider, provideItemRemoteProvider, provideSessionLocalProvider, provideappSettingsLocalProvider, provideSessionRemoteProvider, provideUserMessagesLocalProvider, provideNotificationRemoteProvider, provideGeoFencesCacheProvider, provideEventObservableProvider, provideAnalyticsRepositoryProvider));
      this.provideCommandsRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideCommandsRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      this.provideCommandLocalProvider = DoubleCheck.provider(DataSourceModule_ProvideCommandLocalFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // CommandRepository is wired after its remote and local sources, in the order its factory
      // takes them.
      this.provideCommandRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideCommandRepositoryFactory.create(repositoriesModuleParam, provideCommandsRemoteProvider, provideCommandLocalProvider, provideSessionLocalProvider));
      this.provideReportsRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideReportsRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // Reuses GeoFenceRemote, BatchRemote and ItemRemote from above besides its own reports
      // sources.
      this.provideReportsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideReportsRepositoryFactory.create(repositoriesModuleParam, provideReportsRemoteProvider, provideReportsLocalProvider, provideSessionLocalProvider, provideGeoFenceRemoteProvider, provideBatchRemoteProvider, provideItemRemoteProvider, provideEventObservableProvider));
      this.provideEventsRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideEventsRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // EventsRepository takes BatchRemote and both item sources, all assigned earlier.
      this.provideEventsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideEventsRepositoryFactory.create(repositoriesModuleParam, provideEventsRemoteProvider, provideBatchRemoteProvider, provideItemRemoteProvider, provideItemLocalProvider, provideSessionLocalProvider));
      this.provideLocationProvider = DoubleCheck.provider(DataSourceModule_ProvideLocationProviderFactory.create(dataSourceModuleParam, provideLocalCreatorProvider));
      // The location repository takes only the location provider and the observable.
      this.provideLocationRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideLocationRepositoryFactory.create(repositoriesModuleParam, provideLocationProvider, provideEventObservableProvider));
      this.provideHistoryRemoteProvider = DoubleCheck.provider(DataSourceModule_ProvideHistoryRemoteFactory.create(dataSourceModuleParam, provideRemoteCreatorProvider));
      // Last assignment: HistoryRepository reads EventsRemote, so it must come after the events
      // block.
      this.provideHistoryRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideHistoryRepositoryFactory.create(repositoriesModuleParam, provideEventsRemoteProvider, provideHistoryRemoteProvider, provideItemLocalProvider, provideSessionLocalProvider, provideappSettingsLocalProvider));
    }

    /**
     * The first call builds the repository and every later call returns the identical object.
     */
    @Override
    public AnalyticsRepository getAnalyticsRepository() {
      return provideAnalyticsRepositoryProvider.get();
    }

    /**
     * A fresh builder per call; both modules must still be set on it before build(), and every
     * built component shares this root's cached instances.
     */
    @Override
    public ActivityComponent.Builder createActivityComponent() {
      return new ActivityComponentBuilder(appComponentImpl);
    }

    /**
     * Each call gives a new builder; the service component needs no modules.
     */
    @Override
    public ServiceComponent.Builder createServiceComponent() {
      return new ServiceComponentBuilder(appComponentImpl);
    }

    /**
     * Each call gives a new builder; like the service builder it takes no modules.
     */
    @Override
    public ViewComponent.Builder createViewComponent() {
      return new ViewComponentBuilder(appComponentImpl);
    }

    /**
     * Each call builds a new AppInitializer around a new initializer set, yet a second call
     * creates no second AnalyticsRepository because analyticsInitializer() reads the cached one.
     */
    @Override
    public AppInitializer appInitializer() {
      return new AppInitializer(setOfInitializer());
    }

    /**
     * Collects the two per-activity modules and keeps the parent so that the built component can
     * reach the shared repositories.
     */
    private static final class ActivityComponentBuilder implements ActivityComponent.Builder {
      private final AppComponentImpl appComponentImpl;

      private ActivityModule activityModule;

      private NavigatorModule navigatorModule;

      private ActivityComponentBuilder(AppComponentImpl appComponentImpl) {
        this.appComponentImpl = appComponentImpl;
      }

      /**
       * checkNotNull rejects null at once; the stored module is what ActivityModule-backed
       * bindings such as the account repository will call later.
       */
      @Override
      public ActivityComponentBuilder activityModule(ActivityModule activityModule) {
        this.activityModule = Preconditions.checkNotNull(activityModule);
        return this;
      }

      /**
       * NavigatorModule supplies both AppNavigator and IntentNavigator to the activity component.
       */
      @Override
      public ActivityComponentBuilder navigatorModule(NavigatorModule navigatorModule) {
        this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
        return this;
      }

      /**
       * Both modules are mandatory: a missing one makes checkBuilderRequirement throw
       * IllegalStateException naming its class before any component is created.
       */
      @Override
      public ActivityComponent build() {
        Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
        Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
        return new ActivityComponentImpl(appComponentImpl, activityModule, navigatorModule);
      }
    }

    /**
     * Needs no modules, so build() has no precondition to check; each call returns a new
     * ServiceComponentImpl bound to the same parent.
     */
    private static final class ServiceComponentBuilder implements ServiceComponent.Builder {
      private final AppComponentImpl appComponentImpl;

      private ServiceComponentBuilder(AppComponentImpl appComponentImpl) {
        this.appComponentImpl = appComponentImpl;
      }

      @Override
      public ServiceComponent build() {
        return new ServiceComponentImpl(appComponentImpl);
      }
    }

    /**
     * Same shape as the service builder: no modules, and every build() returns a new
     * ViewComponentImpl over the same parent.
     */
    private static final class ViewComponentBuilder implements ViewComponent.Builder {
      private final AppComponentImpl appComponentImpl;

      private ViewComponentBuilder(AppComponentImpl appComponentImpl) {
        this.appComponentImpl = appComponentImpl;
      }

      @Override
      public ViewComponent build() {
        return new ViewComponentImpl(appComponentImpl);
      }
    }

    /**
     * Per-activity graph. Private factory methods build a new interactor on each call and pass it
     * the parent's cached repositories; the public getters build presenters from those
     * interactors. Nothing here is cached, so calling the same getter twice yields two presenters
     * with separate interactors over the same repositories.
     */
    private static final class ActivityComponentImpl implements ActivityComponent {
      private final ActivityModule activityModule;

      private final NavigatorModule navigatorModule;

      private final AppComponentImpl appComponentImpl;

      private final ActivityComponentImpl activityComponentImpl = this;

      /**
       * Stores the modules without calling them; the module methods run only when a binding from
       * them is requested, once per request.
       */
      private ActivityComponentImpl(AppComponentImpl appComponentImpl,
          ActivityModule activityModuleParam, NavigatorModule navigatorModuleParam) {
        this.appComponentImpl = appComponentImpl;
        this.activityModule = activityModuleParam;
        this.navigatorModule = navigatorModuleParam;

      }

      /**
       * Takes four parent repositories; if no address lookup has run yet, the GisRepository get()
       * also builds GisLocal and GisRemote, plus SessionLocal and EventObservable if no earlier
       * request built them.
       */
      private GetAddress getAddress() {
        return new GetAddress(appComponentImpl.provideGisRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Builds a new GetAddress for every presenter; used only when injecting AddressTextView.
       */
      private AddressTextViewPresenter addressTextViewPresenter() {
        return new AddressTextViewPresenter(getAddress(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * Used only when injecting LocalExpirationAlertController; it writes through the shared
       * SessionRepository.
       */
      private SetDateOfLocalExpirationAlertShown setDateOfLocalExpirationAlertShown() {
        return new SetDateOfLocalExpirationAlertShown(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Stream-link use case for PlaybackFullScreenController; ViewComponentImpl has a method
       * building the same use case for its views.
       */
      private GetStreamLinkFromDevice getStreamLinkFromDevice() {
        return new GetStreamLinkFromDevice(appComponentImpl.videoRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Reads ItemStateRepository, so the first call anywhere in the app triggers creation of that
       * twelve-input repository and any of its inputs not yet built.
       */
      private ListenEvents listenEvents() {
        return new ListenEvents(appComponentImpl.provideItemStateProvider.get());
      }

      /**
       * AccountsListPresenter, SplashPresenter and RootPresenter each get their own IsFirstStart,
       * all reading the one AppSettingsRepository.
       */
      private IsFirstStart isFirstStart() {
        return new IsFirstStart(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * Pairs AppSettingsRepository with WhatsNewRepository; it is the only consumer of the latter
       * here.
       */
      private CheckWhatsNew checkWhatsNew() {
        return new CheckWhatsNew(appComponentImpl.provideAppSettingsRepositoryProvider.get(), appComponentImpl.whatsNewRepositoryProvider.get());
      }

      /**
       * The rate-me and survey interactors around here all wrap the same AppSettingsRepository
       * instance, so the check and the later-date or never-show setters read and write one shared
       * store.
       */
      private CheckRateMeDialog checkRateMeDialog() {
        return new CheckRateMeDialog(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private CheckSurveyDialog checkSurveyDialog() {
        return new CheckSurveyDialog(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetRateLaterDate setRateLaterDate() {
        return new SetRateLaterDate(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetDateOfAccountExpirationAlertShown setDateOfAccountExpirationAlertShown() {
        return new SetDateOfAccountExpirationAlertShown(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetSurveyLaterDate setSurveyLaterDate() {
        return new SetSurveyLaterDate(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetNeverShowRateDialog setNeverShowRateDialog() {
        return new SetNeverShowRateDialog(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetNeverShowSurveyDialog setNeverShowSurveyDialog() {
        return new SetNeverShowSurveyDialog(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * Combines SessionRepository with AppSettingsRepository; only RootPresenter receives it.
       */
      private GetFeedbackInfo getFeedbackInfo() {
        return new GetFeedbackInfo(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * The rate-dialog counter reads both app settings and the session repository, unlike the
       * setters, which use app settings alone.
       */
      private GetLaterCount getLaterCount() {
        return new GetLaterCount(appComponentImpl.provideAppSettingsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetSurveyLaterCount getSurveyLaterCount() {
        return new GetSurveyLaterCount(appComponentImpl.provideAppSettingsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private SetIsFirstStart setIsFirstStart() {
        return new SetIsFirstStart(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * The only interactor that reads ExpirationInfoRepository; RootPresenter and
       * SettingsPresenter each get their own.
       */
      private CheckAccountExpiration checkAccountExpiration() {
        return new CheckAccountExpiration(appComponentImpl.provideExpirationMessageRepositoryProvider.get());
      }

      /**
       * Reads SessionRepository; RootPresenter, SettingsPresenter, BaseMapPresenter and
       * MainPresenter each receive a separate instance.
       */
      private LoadSettings loadSettings() {
        return new LoadSettings(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetUserMessages getUserMessages() {
        return new GetUserMessages(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideUserMessageseRepositoryProvider.get());
      }

      private SetMessageRead setMessageRead() {
        return new SetMessageRead(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideUserMessageseRepositoryProvider.get());
      }

      /**
       * Needs three repositories: app settings, session and notification; RootPresenter,
       * SettingsPresenter and NotificationSettingsPresenter each get one.
       */
      private CheckPushes checkPushes() {
        return new CheckPushes(appComponentImpl.provideAppSettingsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private RegisterPushes registerPushes() {
        return new RegisterPushes(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private UpdatePushes updatePushes() {
        return new UpdatePushes(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      /**
       * Writes the FCM token through AppSettingsRepository; the service component builds its own
       * instance of the same class for FPushPresenter.
       */
      private UpdateFcmToken updateFcmToken() {
        return new UpdateFcmToken(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * The Huawei counterpart of the FCM token updater, over the same AppSettingsRepository.
       */
      private UpdateHuaweiPushToken updateHuaweiPushToken() {
        return new UpdateHuaweiPushToken(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private GetWialonLocalExpiredDate getWialonLocalExpiredDate() {
        return new GetWialonLocalExpiredDate(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetUnreadNotifications getUnreadNotifications() {
        return new GetUnreadNotifications(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      /**
       * Takes migration, settings and app-settings repositories, so its first use can build all
       * three along with their data sources.
       */
      private MigrateSettingsIfNeeded migrateSettingsIfNeeded() {
        return new MigrateSettingsIfNeeded(appComponentImpl.provideMigrationRepositoryProvider.get(), appComponentImpl.provideSettingsRepositoryProvider.get(), appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private GetLocalExpirationInfo getLocalExpirationInfo() {
        return new GetLocalExpirationInfo(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private AnalyticsPostEvent analyticsPostEvent() {
        return new AnalyticsPostEvent(appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      /**
       * Combines analytics and app-settings repositories; only RootPresenter takes it.
       */
      private IfDeviceRootedSendAnalyticsEvent ifDeviceRootedSendAnalyticsEvent() {
        return new IfDeviceRootedSendAnalyticsEvent(appComponentImpl.provideAnalyticsRepositoryProvider.get(), appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private GetNavigationMenuItems getNavigationMenuItems() {
        return new GetNavigationMenuItems(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Combines item and session repositories; RootPresenter, MapPresenter, GroupsPresenter and
       * UnitsListPresenter each receive a separate instance.
       */
      private UpdateSessionItems updateSessionItems() {
        return new UpdateSessionItems(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private NotificationsTabEnabled notificationsTabEnabled() {
        return new NotificationsTabEnabled(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetMonitoringTab getMonitoringTab() {
        return new GetMonitoringTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private SetMonitoringTab setMonitoringTab() {
        return new SetMonitoringTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private AnalyticsTrackScreen analyticsTrackScreen() {
        return new AnalyticsTrackScreen(appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      private SearchUnits searchUnits() {
        return new SearchUnits(appComponentImpl.provideItemRepositoryProvider.get());
      }

      private SearchGroups searchGroups() {
        return new SearchGroups(appComponentImpl.provideItemRepositoryProvider.get());
      }

      private IsHostingMonitoringMode isHostingMonitoringMode() {
        return new IsHostingMonitoringMode(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetMonitoringUnitIds getMonitoringUnitIds() {
        return new GetMonitoringUnitIds(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetMonitoringGroupIds getMonitoringGroupIds() {
        return new GetMonitoringGroupIds(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Takes item, batch and session repositories, while the group counterpart below uses
       * ItemStateRepository and session instead.
       */
      private UpdateMonitoringUnits updateMonitoringUnits() {
        return new UpdateMonitoringUnits(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideBatchRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UpdateMonitoringGroups updateMonitoringGroups() {
        return new UpdateMonitoringGroups(appComponentImpl.provideItemStateProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Reads item, command and reports repositories; the unit-state interactors below reuse this
       * same set, some adding the session repository.
       */
      private GetAllUnitsWithState getAllUnitsWithState() {
        return new GetAllUnitsWithState(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get());
      }

      /**
       * Reads EventsRepository, the same source LoadTrack, UpdateSensorsInfo and
       * UnitInfoInitialization use.
       */
      private GetUnitTrack getUnitTrack() {
        return new GetUnitTrack(appComponentImpl.provideEventsRepositoryProvider.get());
      }

      private GetUnitWithState getUnitWithState() {
        return new GetUnitWithState(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetUnitInfoTab getUnitInfoTab() {
        return new GetUnitInfoTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private SetUnitInfoTab setUnitInfoTab() {
        return new SetUnitInfoTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private IsReportExecuting isReportExecuting() {
        return new IsReportExecuting(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      private GetAllUnits getAllUnits() {
        return new GetAllUnits(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private ListenLocation listenLocation() {
        return new ListenLocation(appComponentImpl.provideLocationRepositoryProvider.get());
      }

      private GetLocation getLocation() {
        return new GetLocation(appComponentImpl.provideLocationRepositoryProvider.get());
      }

      /**
       * Permission check built on SettingsRepository; the geofence, map and notification-settings
       * presenters each get their own.
       */
      private CanCrudGeoFences canCrudGeoFences() {
        return new CanCrudGeoFences(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private CanCrudNotification canCrudNotification() {
        return new CanCrudNotification(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetGroupedUnitsWithState getGroupedUnitsWithState() {
        return new GetGroupedUnitsWithState(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get());
      }

      /**
       * Combines session, batch and analytics repositories; AccountsListPresenter and
       * SplashPresenter each receive their own instance.
       */
      private PostInitialization postInitialization() {
        return new PostInitialization(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideBatchRepositoryProvider.get(), appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      /**
       * Not cached: every call runs providesActivity and then provideAccountRepository on the
       * ActivityModule again, so whether callers share one object depends on the module. Each
       * account interactor below and the SetActiveAccount injection call this separately.
       */
      private AccountRepository accountRepository() {
        return ActivityModule_ProvideAccountRepositoryFactory.provideAccountRepository(activityModule, ActivityModule_ProvidesActivityFactory.providesActivity(activityModule));
      }

      private GetAccounts getAccounts() {
        return new GetAccounts(accountRepository());
      }

      private AddAccount addAccount() {
        return new AddAccount(accountRepository());
      }

      /**
       * Login takes the parent's SessionRepository and AnalyticsRepository, not the
       * ActivityModule's account repository used by its neighbours.
       */
      private Login login() {
        return new Login(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      private GetActiveAccount getActiveAccount() {
        return new GetActiveAccount(accountRepository());
      }

      /**
       * Needs both the shared SessionRepository and the activity-level account repository, so it
       * spans both graphs.
       */
      private RemoveAccount removeAccount() {
        return new RemoveAccount(appComponentImpl.provideAuthRepositoryProvider.get(), accountRepository());
      }

      private GetAccountToken getAccountToken() {
        return new GetAccountToken(accountRepository());
      }

      /**
       * Unlike its neighbours, created by a no-argument factory and then given its
       * AccountRepository by field injection; it is ready only after injectSetActiveAccount
       * returns.
       */
      private SetActiveAccount setActiveAccount() {
        return injectSetActiveAccount(SetActiveAccount_Factory.newInstance());
      }

      /**
       * Like RemoveAccount, it uses both SessionRepository and the ActivityModule account
       * repository.
       */
      private Logout logout() {
        return new Logout(appComponentImpl.provideAuthRepositoryProvider.get(), accountRepository());
      }

      private GetUser getUser() {
        return new GetUser(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UnregisterPushes unregisterPushes() {
        return new UnregisterPushes(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      /**
       * Writes through SettingsRepository; SettingsPresenter and BaseMapPresenter each get their
       * own.
       */
      private ApplyAppSettings applyAppSettings() {
        return new ApplyAppSettings(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetIsNotificationEnabledByUser getIsNotificationEnabledByUser() {
        return new GetIsNotificationEnabledByUser(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private SetIsNotificationEnabledByUser setIsNotificationEnabledByUser() {
        return new SetIsNotificationEnabledByUser(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private IsLocalVersionLowerThan2204 isLocalVersionLowerThan2204() {
        return new IsLocalVersionLowerThan2204(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      /**
       * Reads five repositories; DashboardPresenter, DashboardGeoFencesPresenter and
       * GeoFencesUnitsPresenter each receive a separate instance.
       */
      private GetDashboardGeoFences getDashboardGeoFences() {
        return new GetDashboardGeoFences(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get());
      }

      private GetDashboardConnectionStates getDashboardConnectionStates() {
        return new GetDashboardConnectionStates(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetDashboardMotionTypes getDashboardMotionTypes() {
        return new GetDashboardMotionTypes(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetUnitsWithStates getUnitsWithStates() {
        return new GetUnitsWithStates(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideReportsRepositoryProvider.get());
      }

      /**
       * Combines session and item repositories, while AddNewUnits and ClearNewUnits below use only
       * the session repository.
       */
      private IsNewUnitsAvailable isNewUnitsAvailable() {
        return new IsNewUnitsAvailable(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get());
      }

      private AddNewUnits addNewUnits() {
        return new AddNewUnits(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private ClearNewUnits clearNewUnits() {
        return new ClearNewUnits(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * The only user of HistoryRepository; LoadTrack beside it reads EventsRepository instead.
       */
      private LoadHistoryEvents loadHistoryEvents() {
        return new LoadHistoryEvents(appComponentImpl.provideHistoryRepositoryProvider.get());
      }

      private LoadTrack loadTrack() {
        return new LoadTrack(appComponentImpl.provideEventsRepositoryProvider.get());
      }

      /**
       * Reads SessionRepository; seven presenters take their own copies of it.
       */
      private GetServerTimeWithZone getServerTimeWithZone() {
        return new GetServerTimeWithZone(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetReportsSettings getReportsSettings() {
        return new GetReportsSettings(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      /**
       * Session check used by SplashPresenter together with the login and logout interactors.
       */
      private CheckSession checkSession() {
        return new CheckSession(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private IsMigrationNeeded isMigrationNeeded() {
        return new IsMigrationNeeded(appComponentImpl.provideMigrationRepositoryProvider.get());
      }

      private IsFontScaleEventSent isFontScaleEventSent() {
        return new IsFontScaleEventSent(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SetIsScaleFActorEventSent setIsScaleFActorEventSent() {
        return new SetIsScaleFActorEventSent(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * Same two repositories as Login, session and analytics.
       */
      private LoginWithAuthHash loginWithAuthHash() {
        return new LoginWithAuthHash(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      /**
       * Both command interactors that list or fetch commands combine the command and item
       * repositories; ExecuteCommand needs only the command repository.
       */
      private GetCommand getCommand() {
        return new GetCommand(appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get());
      }

      private ExecuteCommand executeCommand() {
        return new ExecuteCommand(appComponentImpl.provideCommandRepositoryProvider.get());
      }

      private GetCommandsList getCommandsList() {
        return new GetCommandsList(appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get());
      }

      private CreateLocatorUrl createLocatorUrl() {
        return new CreateLocatorUrl(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GenerateReport generateReport() {
        return new GenerateReport(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      private GetTemplates getTemplates() {
        return new GetTemplates(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      /**
       * Combines item and geofence repositories so the reports item picker can offer both kinds.
       */
      private GetItemsForReports getItemsForReports() {
        return new GetItemsForReports(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private GetReport getReport() {
        return new GetReport(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      private CheckReport checkReport() {
        return new CheckReport(appComponentImpl.provideReportsRepositoryProvider.get());
      }

      private GetGeoFencesGroups getGeoFencesGroups() {
        return new GetGeoFencesGroups(appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private GetGeoFences getGeoFences() {
        return new GetGeoFences(appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private UpdateSensorsInfo updateSensorsInfo() {
        return new UpdateSensorsInfo(appComponentImpl.provideEventsRepositoryProvider.get());
      }

      private GetHardwareType getHardwareType() {
        return new GetHardwareType(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UnitInfoInitialization unitInfoInitialization() {
        return new UnitInfoInitialization(appComponentImpl.provideEventsRepositoryProvider.get());
      }

      /**
       * The notification-list interactors from here on all wrap the one NotificationRepository
       * instance.
       */
      private RefreshNotificationMessages refreshNotificationMessages() {
        return new RefreshNotificationMessages(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetNextNotificationMessages getNextNotificationMessages() {
        return new GetNextNotificationMessages(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetAllNotificationNames getAllNotificationNames() {
        return new GetAllNotificationNames(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetNewNotificationMessages getNewNotificationMessages() {
        return new GetNewNotificationMessages(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private MarkAllNotificationMessagesAsRead markAllNotificationMessagesAsRead() {
        return new MarkAllNotificationMessagesAsRead(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private MarkNotificationsRemoved markNotificationsRemoved() {
        return new MarkNotificationsRemoved(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private MarkNotificationsRemovedExcept markNotificationsRemovedExcept() {
        return new MarkNotificationsRemovedExcept(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetUnreadNotificationNames getUnreadNotificationNames() {
        return new GetUnreadNotificationNames(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetNotificationsTemplates getNotificationsTemplates() {
        return new GetNotificationsTemplates(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private EnableNotification enableNotification() {
        return new EnableNotification(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      /**
       * The only notification interactor that also takes AnalyticsRepository.
       */
      private CreateNotification createNotification() {
        return new CreateNotification(appComponentImpl.provideNotificationRepositoryProvider.get(), appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      private GetCurrentResourceMeasure getCurrentResourceMeasure() {
        return new GetCurrentResourceMeasure(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private DeleteNotification deleteNotification() {
        return new DeleteNotification(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private UpdateNotification updateNotification() {
        return new UpdateNotification(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetParametersMessages getParametersMessages() {
        return new GetParametersMessages(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private ShouldShowAppUpdateDialog shouldShowAppUpdateDialog() {
        return new ShouldShowAppUpdateDialog(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private SaveVersionCodeToSkip saveVersionCodeToSkip() {
        return new SaveVersionCodeToSkip(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * Several geofence interactors combine GeoFenceRepository with SessionRepository, while the
       * visibility changers use SessionRepository alone.
       */
      private GetGeoFencesWithVisibilityState getGeoFencesWithVisibilityState() {
        return new GetGeoFencesWithVisibilityState(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private ChangeGeoFenceVisibility changeGeoFenceVisibility() {
        return new ChangeGeoFenceVisibility(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private DeleteGeoFence deleteGeoFence() {
        return new DeleteGeoFence(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private LoadGeoFenceDetails loadGeoFenceDetails() {
        return new LoadGeoFenceDetails(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private CopyGeoFence copyGeoFence() {
        return new CopyGeoFence(appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private GetGeoFencesGroupsForResource getGeoFencesGroupsForResource() {
        return new GetGeoFencesGroupsForResource(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UpdateGeoFence updateGeoFence() {
        return new UpdateGeoFence(appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private CreateGeoFence createGeoFence() {
        return new CreateGeoFence(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Reads GisRepository only, unlike GetAddress, which takes four repositories.
       */
      private ResolveAddress resolveAddress() {
        return new ResolveAddress(appComponentImpl.provideGisRepositoryProvider.get());
      }

      private GetResourceMeasure getResourceMeasure() {
        return new GetResourceMeasure(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UpdateGeoFenceDescription updateGeoFenceDescription() {
        return new UpdateGeoFenceDescription(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private UpdateGeoFencesGroupDescription updateGeoFencesGroupDescription() {
        return new UpdateGeoFencesGroupDescription(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private SetNavigationMenuItems setNavigationMenuItems() {
        return new SetNavigationMenuItems(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetGeoFencesTab getGeoFencesTab() {
        return new GetGeoFencesTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private SetGeoFencesTab setGeoFencesTab() {
        return new SetGeoFencesTab(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetGeoFencesGroupsWithVisibility getGeoFencesGroupsWithVisibility() {
        return new GetGeoFencesGroupsWithVisibility(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private ChangeGeoFencesGroupVisibility changeGeoFencesGroupVisibility() {
        return new ChangeGeoFencesGroupVisibility(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private DeleteGeoFencesGroup deleteGeoFencesGroup() {
        return new DeleteGeoFencesGroup(appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      /**
       * Combines item and command repositories; it is the only dependency of VideoListPresenter
       * besides the navigator, subscriber and analytics.
       */
      private SearchVideoUnits searchVideoUnits() {
        return new SearchVideoUnits(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideCommandRepositoryProvider.get());
      }

      private SaveUnitStreamsSettings saveUnitStreamsSettings() {
        return new SaveUnitStreamsSettings(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetUnitStreamsSettings getUnitStreamsSettings() {
        return new GetUnitStreamsSettings(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetVideoUnitForMap getVideoUnitForMap() {
        return new GetVideoUnitForMap(appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Reads ItemRepository; LiveStreamPresenter and VideoFilesPreviewPresenter each get their
       * own.
       */
      private ListenUnitLocation listenUnitLocation() {
        return new ListenUnitLocation(appComponentImpl.provideItemRepositoryProvider.get());
      }

      /**
       * Combines video, item and session repositories.
       */
      private GetVideoFiles getVideoFiles() {
        return new GetVideoFiles(appComponentImpl.videoRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private DeleteVideoFile deleteVideoFile() {
        return new DeleteVideoFile(appComponentImpl.videoRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private GetPositionForPlayback getPositionForPlayback() {
        return new GetPositionForPlayback(appComponentImpl.provideItemRepositoryProvider.get());
      }

      private UpdateUnitVideoSettings updateUnitVideoSettings() {
        return new UpdateUnitVideoSettings(appComponentImpl.provideItemRepositoryProvider.get());
      }

      private SavePlayback savePlayback() {
        return new SavePlayback(appComponentImpl.videoRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      /**
       * Combines command, item and session repositories; only PlaybackPresenter uses it.
       */
      private LoadPlayback loadPlayback() {
        return new LoadPlayback(appComponentImpl.provideCommandRepositoryProvider.get(), appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private LoadUnitLocations loadUnitLocations() {
        return new LoadUnitLocations(appComponentImpl.provideItemRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private SaveVideoFilesVisibilitySettings saveVideoFilesVisibilitySettings() {
        return new SaveVideoFilesVisibilitySettings(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetVideoFilesCameraVisibilitySettings getVideoFilesCameraVisibilitySettings() {
        return new GetVideoFilesCameraVisibilitySettings(appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      private GetGeoFencesForResource getGeoFencesForResource() {
        return new GetGeoFencesForResource(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UpdateGeoFencesGroup updateGeoFencesGroup() {
        return new UpdateGeoFencesGroup(appComponentImpl.provideGeoFenceRepositoryProvider.get());
      }

      private CreateGeoFencesGroup createGeoFencesGroup() {
        return new CreateGeoFencesGroup(appComponentImpl.provideGeoFenceRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private UpdateUnitName updateUnitName() {
        return new UpdateUnitName(appComponentImpl.provideItemRepositoryProvider.get());
      }

      /**
       * Calls NavigatorModule each time with no caching in this class, so whether two calls return
       * one navigator depends on the module.
       */
      @Override
      public AppNavigator appNavigator() {
        return NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule);
      }

      @Override
      public void inject(MainActivity activity) {
      }

      @Override
      public void inject(SingleLoginController activity) {
      }

      /**
       * The largest build: every argument is created at call time, in the constructor's parameter
       * order. Because interactors are new per call, the RootPresenter owns them alone, while the
       * Context, the EventSubscriber and all repositories behind them are shared with the rest of
       * the app.
       */
      @Override
      public RootPresenter getRootPresenter() {
        return new RootPresenter(appComponentImpl.provideContextProvider.get(), listenEvents(), isFirstStart(), checkWhatsNew(), checkRateMeDialog(), checkSurveyDialog(), setRateLaterDate(), setDateOfAccountExpirationAlertShown(), setSurveyLaterDate(), setNeverShowRateDialog(), setNeverShowSurveyDialog(), getFeedbackInfo(), getLaterCount(), getSurveyLaterCount(), setIsFirstStart(), appComponentImpl.provideEventSubscriberProvider.get(), checkAccountExpiration(), loadSettings(), getUserMessages(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), setMessageRead(), checkPushes(), registerPushes(), updatePushes(), updateFcmToken(), updateHuaweiPushToken(), getWialonLocalExpiredDate(), getUnreadNotifications(), migrateSettingsIfNeeded(), getLocalExpirationInfo(), analyticsPostEvent(), ifDeviceRootedSendAnalyticsEvent(), getNavigationMenuItems(), updateSessionItems(), notificationsTabEnabled());
      }

      /**
       * Receives its own GetMonitoringTab and SetMonitoringTab; both read and write
       * SessionRepository, so the tab value is shared with MapPresenter's reader.
       */
      @Override
      public MainContentPresenter getMainContentPresenter() {
        return new MainContentPresenter(getMonitoringTab(), setMonitoringTab(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), analyticsTrackScreen());
      }

      /**
       * Pairs search use cases with monitoring updaters and the hosting-mode check; it takes no
       * navigator and no event subscriber.
       */
      @Override
      public ContentVisibilityPresenter getContentVisibilityPresenter() {
        return new ContentVisibilityPresenter(searchUnits(), searchGroups(), isHostingMonitoringMode(), getMonitoringUnitIds(), getMonitoringGroupIds(), updateMonitoringUnits(), updateMonitoringGroups(), analyticsPostEvent());
      }

      /**
       * Takes both navigators, so building it depends on the NavigatorModule given to this
       * component.
       */
      @Override
      public UnitPresenter getUnitPresenter() {
        return new UnitPresenter(getAllUnitsWithState(), appComponentImpl.provideEventSubscriberProvider.get(), getUnitTrack(), getUnitWithState(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), analyticsPostEvent(), getUnitInfoTab(), setUnitInfoTab(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), isReportExecuting(), analyticsTrackScreen());
      }

      /**
       * Receives location interactors and both permission checks; BaseMapPresenter takes a similar
       * set.
       */
      @Override
      public MapPresenter getMapPresenter() {
        return new MapPresenter(appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getAllUnits(), listenLocation(), getLocation(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), updateSessionItems(), getMonitoringTab(), canCrudGeoFences(), canCrudNotification(), analyticsTrackScreen());
      }

      @Override
      public GroupsPresenter groupsPresenter() {
        return new GroupsPresenter(getGroupedUnitsWithState(), updateSessionItems(), appComponentImpl.provideEventSubscriberProvider.get(), listenEvents(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), analyticsPostEvent(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), isReportExecuting());
      }

      /**
       * Built with a no-argument constructor, so creating it requests nothing from the parent
       * graph.
       */
      @Override
      public CommonLoginPresenter commonLoginPresenter() {
        return new CommonLoginPresenter();
      }

      /**
       * Built with a no-argument constructor; it touches no repository when created.
       */
      @Override
      public LogoutPresenter logoutPresenter() {
        return new LogoutPresenter();
      }

      /**
       * Mixes account-store interactors backed by the ActivityModule with session-backed ones from
       * the parent, so it needs both the module and the root graph.
       */
      @Override
      public AccountsListPresenter accountsListPresenter() {
        return new AccountsListPresenter(postInitialization(), getAccounts(), addAccount(), login(), getActiveAccount(), removeAccount(), getAccountToken(), setActiveAccount(), logout(), isFirstStart(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getLocalExpirationInfo(), analyticsPostEvent());
      }

      /**
       * Takes the Context directly, push interactors and both navigators, besides settings readers
       * and writers.
       */
      @Override
      public SettingsPresenter settingsPresenter() {
        return new SettingsPresenter(appComponentImpl.provideContextProvider.get(), loadSettings(), getUser(), checkAccountExpiration(), registerPushes(), updatePushes(), unregisterPushes(), updateFcmToken(), updateHuaweiPushToken(), checkPushes(), getUserMessages(), applyAppSettings(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getNavigationMenuItems(), getIsNotificationEnabledByUser(), setIsNotificationEnabledByUser(), isLocalVersionLowerThan2204(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * The three dashboard interactors are separate instances, though all read the same item,
       * command, reports and session repositories.
       */
      @Override
      public DashboardPresenter dashboardPresenter() {
        return new DashboardPresenter(getDashboardGeoFences(), getDashboardConnectionStates(), getDashboardMotionTypes(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), analyticsPostEvent(), appComponentImpl.provideEventSubscriberProvider.get(), analyticsTrackScreen());
      }

      @Override
      public DashboardGeoFencesPresenter dashboardGeoFencesPresenter() {
        return new DashboardGeoFencesPresenter(getDashboardGeoFences(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), appComponentImpl.provideEventSubscriberProvider.get(), analyticsPostEvent(), listenEvents());
      }

      @Override
      public MotionStateUnitsPresenter motionStateUnitsPresenter() {
        return new MotionStateUnitsPresenter(getDashboardMotionTypes(), getDashboardConnectionStates(), isReportExecuting(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), listenEvents(), analyticsPostEvent(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public GeoFencesUnitsPresenter geoFencesUnitsPresenter() {
        return new GeoFencesUnitsPresenter(getDashboardGeoFences(), listenEvents(), isReportExecuting(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), analyticsPostEvent(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * Receives the ItemRepository itself as well as interactors wrapping it.
       */
      @Override
      public UnitsListPresenter unitsListPresenter() {
        return new UnitsListPresenter(getUnitsWithStates(), updateSessionItems(), appComponentImpl.provideEventSubscriberProvider.get(), appComponentImpl.provideItemRepositoryProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), listenEvents(), analyticsPostEvent(), isReportExecuting(), isNewUnitsAvailable(), addNewUnits(), clearNewUnits());
      }

      /**
       * Reads both history events and tracks, which come from two different repositories.
       */
      @Override
      public UnitHistoryPresenter unitHistoryPresenter() {
        return new UnitHistoryPresenter(loadHistoryEvents(), loadTrack(), getServerTimeWithZone(), getReportsSettings(), analyticsPostEvent(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * Like AccountsListPresenter, it combines interactors over the ActivityModule account
       * repository with others over the parent's session repository.
       */
      @Override
      public SplashPresenter splashPresenter() {
        return new SplashPresenter(getAccounts(), getActiveAccount(), getAccountToken(), checkSession(), postInitialization(), isFirstStart(), login(), logout(), isMigrationNeeded(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), isFontScaleEventSent(), setIsScaleFActorEventSent(), analyticsPostEvent(), loginWithAuthHash());
      }

      /**
       * The getter named commandsPresenter returns a CommandPresenter built from three
       * interactors.
       */
      @Override
      public CommandPresenter commandsPresenter() {
        return new CommandPresenter(getCommand(), executeCommand(), analyticsPostEvent());
      }

      @Override
      public CommandsListPresenter getCommandsListPresenter() {
        return new CommandsListPresenter(getCommandsList(), executeCommand(), analyticsPostEvent(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      @Override
      public ShareLocationPresenter getShareLocationPresenter() {
        return new ShareLocationPresenter(createLocatorUrl(), analyticsPostEvent());
      }

      /**
       * Besides MainPresenter, the only activity-level presenter that receives the EventObservable
       * as well as the EventSubscriber.
       */
      @Override
      public ReportsPresenter getReportsPresenter() {
        return new ReportsPresenter(appComponentImpl.provideEventSubscriberProvider.get(), getServerTimeWithZone(), generateReport(), getTemplates(), getItemsForReports(), getReport(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), checkReport(), analyticsPostEvent(), appComponentImpl.provideEventObservableProvider.get(), analyticsTrackScreen());
      }

      @Override
      public TemplatesPresenter getTemplatesPresenter() {
        return new TemplatesPresenter(getTemplates(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * Five interactors and nothing else: no navigator, no subscriber and no analytics.
       */
      @Override
      public ItemsPresenter getItemsPresenter() {
        return new ItemsPresenter(searchUnits(), searchGroups(), getTemplates(), getGeoFencesGroups(), getGeoFences());
      }

      @Override
      public ReportViewerPresenter getReportViewerPresenter() {
        return new ReportViewerPresenter(generateReport(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), analyticsPostEvent());
      }

      /**
       * Receives the same kinds of location and permission interactors as MapPresenter, plus
       * settings loading and applying.
       */
      @Override
      public BaseMapPresenter baseMapPresenter() {
        return new BaseMapPresenter(loadSettings(), appComponentImpl.provideEventSubscriberProvider.get(), listenLocation(), getLocation(), applyAppSettings(), getAllUnits(), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule), canCrudGeoFences(), canCrudNotification(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      /**
       * Needs only AddAccount and the navigator; AddAccount reads the ActivityModule account
       * repository.
       */
      @Override
      public SingleLoginPresenter getLoginPresenter() {
        return new SingleLoginPresenter(addAccount(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      /**
       * Combines unit-state and sensor interactors with both analytics interactors.
       */
      @Override
      public UnitInfoPresenter getUnitInfoPresenter() {
        return new UnitInfoPresenter(appComponentImpl.provideEventSubscriberProvider.get(), getUnitWithState(), updateSensorsInfo(), getHardwareType(), unitInfoInitialization(), analyticsTrackScreen(), analyticsPostEvent());
      }

      /**
       * Gets its own copy of every notification-list interactor, all over the one shared
       * NotificationRepository.
       */
      @Override
      public NotificationPresenter getNotificationPresenter() {
        return new NotificationPresenter(appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), refreshNotificationMessages(), getNextNotificationMessages(), getServerTimeWithZone(), getAllNotificationNames(), getNewNotificationMessages(), markAllNotificationMessagesAsRead(), markNotificationsRemoved(), markNotificationsRemovedExcept(), getUnreadNotificationNames(), analyticsTrackScreen(), analyticsPostEvent());
      }

      /**
       * Also receives GetGeoFences so that geofence triggers can be configured alongside the
       * notification templates.
       */
      @Override
      public NotificationSettingsPresenter getNotificationSettingsPresenter() {
        return new NotificationSettingsPresenter(getNotificationsTemplates(), enableNotification(), createNotification(), getGeoFences(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), checkPushes(), canCrudNotification(), getCurrentResourceMeasure(), appComponentImpl.provideEventSubscriberProvider.get(), analyticsPostEvent(), isLocalVersionLowerThan2204());
      }

      @Override
      public InfoMessagesPresenter infoMessagesPresenter() {
        return new InfoMessagesPresenter(getUserMessages(), setMessageRead(), getServerTimeWithZone(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public InfoMessageDetailsPresenter infoMessageDetailsPresenter() {
        return new InfoMessageDetailsPresenter(getServerTimeWithZone());
      }

      /**
       * Gets GetGeoFences as well, over the same GeoFenceRepository as the settings presenter.
       */
      @Override
      public NotificationEditPresenter getNotificationEditPresenter() {
        return new NotificationEditPresenter(deleteNotification(), updateNotification(), getGeoFences(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), analyticsPostEvent(), isLocalVersionLowerThan2204());
      }

      @Override
      public SelectUnitsPresenter getSelectUnitsPresenter() {
        return new SelectUnitsPresenter(searchUnits(), searchGroups());
      }

      @Override
      public NotificationsTriggerTypePresenter getNotificationsTriggerTypePresenter() {
        return new NotificationsTriggerTypePresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      @Override
      public ActiveScreenSettingsPresenter getActiveScreenSettingsPresenter() {
        return new ActiveScreenSettingsPresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      @Override
      public TriggerTypeGeoFencePresenter getTriggerTypeGeoFencePresenter() {
        return new TriggerTypeGeoFencePresenter(getGeoFences());
      }

      @Override
      public TriggerTypeParamInMessagePresenter getTriggerTypeMessageInParamPresenter() {
        return new TriggerTypeParamInMessagePresenter(getParametersMessages());
      }

      @Override
      public WhatsNewPresenter getWhatsNewPresenter() {
        return new WhatsNewPresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      /**
       * Receives both ends of the event channel, EventObservable and EventSubscriber, besides the
       * app-update prompt interactors.
       */
      @Override
      public MainPresenter getMainPresenter() {
        return new MainPresenter(appComponentImpl.provideEventObservableProvider.get(), appComponentImpl.provideEventSubscriberProvider.get(), loadSettings(), shouldShowAppUpdateDialog(), saveVersionCodeToSkip(), analyticsPostEvent());
      }

      /**
       * No dependencies; creating it requests nothing from the parent.
       */
      @Override
      public NotificationDetailsMapPresenter getNotificationDetailsMapPresenter() {
        return new NotificationDetailsMapPresenter();
      }

      @Override
      public NotificationDetailsPresenter getNotificationDetailsPresenter() {
        return new NotificationDetailsPresenter(appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), NavigatorModule_ProvideIntentNavigatorFactory.provideIntentNavigator(navigatorModule));
      }

      /**
       * Combines geofence listing, visibility, deletion, details and copy interactors with both
       * permission checks.
       */
      @Override
      public GeoFencesPresenter getGeoFencesPresenter() {
        return new GeoFencesPresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getGeoFencesWithVisibilityState(), changeGeoFenceVisibility(), deleteGeoFence(), canCrudGeoFences(), canCrudNotification(), loadGeoFenceDetails(), copyGeoFence(), analyticsPostEvent(), analyticsTrackScreen(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public GeoFenceDetailsPresenter getGeoFenceDetailsPresenter() {
        return new GeoFenceDetailsPresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), loadGeoFenceDetails(), getGeoFencesGroupsForResource(), updateGeoFence(), createGeoFence(), resolveAddress(), getResourceMeasure(), getCurrentResourceMeasure(), changeGeoFenceVisibility(), analyticsPostEvent(), analyticsTrackScreen(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public GeoFenceNotificationPresenter getGeoFenceNotificationPresenter() {
        return new GeoFenceNotificationPresenter(createNotification(), analyticsTrackScreen());
      }

      @Override
      public EditDescriptionPresenter getEditDescriptionPresenter() {
        return new EditDescriptionPresenter(updateGeoFenceDescription(), updateGeoFencesGroupDescription());
      }

      @Override
      public NavigationMenuSortPresenter getNavigationMenuSortPresenter() {
        return new NavigationMenuSortPresenter(getNavigationMenuItems(), setNavigationMenuItems());
      }

      @Override
      public GeoFencesContentPresenter getGeoFencesContentPresenter() {
        return new GeoFencesContentPresenter(canCrudGeoFences(), getGeoFencesTab(), setGeoFencesTab(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      /**
       * Same kinds of interactors as GeoFencesPresenter, plus group visibility and group deletion.
       */
      @Override
      public GeoFencesGroupsPresenter getGeoFencesGroupsPresenter() {
        return new GeoFencesGroupsPresenter(NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getGeoFencesGroupsWithVisibility(), changeGeoFencesGroupVisibility(), deleteGeoFence(), deleteGeoFencesGroup(), canCrudGeoFences(), canCrudNotification(), loadGeoFenceDetails(), copyGeoFence(), analyticsPostEvent(), analyticsTrackScreen(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public VideoListPresenter getVideoPresenter() {
        return new VideoListPresenter(searchVideoUnits(), appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), analyticsTrackScreen());
      }

      @Override
      public UnitVideoPresenter getUnitVideoPresenter() {
        return new UnitVideoPresenter(appComponentImpl.provideEventSubscriberProvider.get(), saveUnitStreamsSettings(), getUnitStreamsSettings(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule));
      }

      @Override
      public LiveStreamPresenter getLiveStreamPresenter() {
        return new LiveStreamPresenter(getVideoUnitForMap(), appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getUnitStreamsSettings(), listenUnitLocation());
      }

      @Override
      public VideoFilesPresenter getVideoFilesPresenter() {
        return new VideoFilesPresenter(appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getVideoFiles(), getServerTimeWithZone());
      }

      @Override
      public DeleteVideoFilesPresenter getDeleteVideoFilesPresenter() {
        return new DeleteVideoFilesPresenter(appComponentImpl.provideEventSubscriberProvider.get(), deleteVideoFile());
      }

      /**
       * Receives SessionLocal from the data layer directly, as do the streaming and playback
       * full-screen presenters below.
       */
      @Override
      public VideoFilesFullScreenPresenter getVideoFilesFullScreenPresenter() {
        return new VideoFilesFullScreenPresenter(getVideoUnitForMap(), appComponentImpl.provideSessionLocalProvider.get(), getPositionForPlayback(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public VideoSettingsPresenter getVideoSettingsPresenter() {
        return new VideoSettingsPresenter(updateUnitVideoSettings());
      }

      @Override
      public StreamingFullScreenPresenter getStreamingFullScreenPresenter() {
        return new StreamingFullScreenPresenter(getVideoUnitForMap(), appComponentImpl.provideSessionLocalProvider.get(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public PlaybackFullScreenPresenter getPlaybackFullScreenPresenter() {
        return new PlaybackFullScreenPresenter(getVideoUnitForMap(), appComponentImpl.provideSessionLocalProvider.get(), appComponentImpl.provideEventSubscriberProvider.get(), getPositionForPlayback(), savePlayback(), analyticsPostEvent());
      }

      /**
       * Receives the SessionRepository itself besides interactors that wrap it.
       */
      @Override
      public PlaybackPresenter getPlaybackPresenter() {
        return new PlaybackPresenter(appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), getServerTimeWithZone(), loadPlayback(), getVideoUnitForMap(), appComponentImpl.provideAuthRepositoryProvider.get(), analyticsPostEvent());
      }

      /**
       * The widest video presenter: location, playback position and camera-visibility interactors
       * plus analytics and live unit location.
       */
      @Override
      public VideoFilesPreviewPresenter getVideoFilesPreviewPresenter() {
        return new VideoFilesPreviewPresenter(getVideoUnitForMap(), appComponentImpl.provideEventSubscriberProvider.get(), NavigatorModule_ProvideAppNavigatorFactory.provideAppNavigator(navigatorModule), loadUnitLocations(), getPositionForPlayback(), saveVideoFilesVisibilitySettings(), getVideoFilesCameraVisibilitySettings(), analyticsPostEvent(), listenUnitLocation());
      }

      @Override
      public GeoFencesGroupDetailsPresenter getGeoFencesGroupDetailsPresenter() {
        return new GeoFencesGroupDetailsPresenter(getGeoFencesForResource(), updateGeoFencesGroup(), createGeoFencesGroup(), getResourceMeasure(), getCurrentResourceMeasure(), analyticsPostEvent(), appComponentImpl.provideEventSubscriberProvider.get());
      }

      @Override
      public UnitEditPresenter getUnitEditPresenter() {
        return new UnitEditPresenter(updateUnitName(), analyticsPostEvent());
      }

      /**
       * Delegates to a private helper that sets the fields and returns the same instance; the
       * returned value is not needed here.
       */
      @Override
      public void inject(NavigationAppsChooserFragment fragment) {
        injectNavigationAppsChooserFragment(fragment);
      }

      @Override
      public void inject(AddressTextView view) {
        injectAddressTextView(view);
      }

      @Override
      public void inject(LocalExpirationAlertController controller) {
        injectLocalExpirationAlertController(controller);
      }

      @Override
      public void inject(PlaybackFullScreenController controller) {
        injectPlaybackFullScreenController(controller);
      }

      /**
       * Sets the account repository after construction; the instance passed in is the one
       * returned, so no copy is made.
       */
      private SetActiveAccount injectSetActiveAccount(SetActiveAccount instance) {
        SetActiveAccount_MembersInjector.injectAccountRepository(instance, accountRepository());
        return instance;
      }

      /**
       * Gets the data-layer AppSettingsLocal directly, not a repository.
       */
      private NavigationAppsChooserFragment injectNavigationAppsChooserFragment(
          NavigationAppsChooserFragment instance) {
        NavigationAppsChooserFragment_MembersInjector.injectAppSettingsLocal(instance, appComponentImpl.provideappSettingsLocalProvider.get());
        return instance;
      }

      /**
       * Every injected view gets its own AddressTextViewPresenter and GetAddress, so views never
       * share presenter state.
       */
      private AddressTextView injectAddressTextView(AddressTextView instance) {
        AddressTextView_MembersInjector.injectUnitViewPresenter(instance, addressTextViewPresenter());
        return instance;
      }

      /**
       * Sets the one use case that records when the local expiration alert was shown.
       */
      private LocalExpirationAlertController injectLocalExpirationAlertController(
          LocalExpirationAlertController instance) {
        LocalExpirationAlertController_MembersInjector.injectSetDateOfLocalExpirationAlertShown(instance, setDateOfLocalExpirationAlertShown());
        return instance;
      }

      /**
       * Each injection builds a new stream-link use case over the shared video and session
       * repositories.
       */
      private PlaybackFullScreenController injectPlaybackFullScreenController(
          PlaybackFullScreenController instance) {
        PlaybackFullScreenController_MembersInjector.injectGetStreamLinkFromDevice(instance, getStreamLinkFromDevice());
        return instance;
      }
    }

    /**
     * Per-service graph for the Firebase and Huawei push services; like the activity graph it
     * caches nothing, so each injection builds a new push presenter over the shared repositories.
     */
    private static final class ServiceComponentImpl implements ServiceComponent {
      private final AppComponentImpl appComponentImpl;

      private final ServiceComponentImpl serviceComponentImpl = this;

      private ServiceComponentImpl(AppComponentImpl appComponentImpl) {
        this.appComponentImpl = appComponentImpl;


      }

      /**
       * A new instance for every push presenter, backed by the shared Context and the session,
       * notification and settings repositories.
       */
      private HandleNotification handleNotification() {
        return new HandleNotification(appComponentImpl.provideContextProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get(), appComponentImpl.provideNotificationRepositoryProvider.get(), appComponentImpl.provideSettingsRepositoryProvider.get());
      }

      /**
       * This component builds its own interactors; this one writes the FCM token through the
       * shared AppSettingsRepository.
       */
      private UpdateFcmToken updateFcmToken() {
        return new UpdateFcmToken(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      private ReceiveNotification receiveNotification() {
        return new ReceiveNotification(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      private GetUnreadNotifications getUnreadNotifications() {
        return new GetUnreadNotifications(appComponentImpl.provideNotificationRepositoryProvider.get());
      }

      /**
       * Each call builds its own HandleNotification, ReceiveNotification and
       * GetUnreadNotifications; the Huawei presenter below takes the same kinds of arguments but a
       * different token updater.
       */
      private FPushPresenter fPushPresenter() {
        return new FPushPresenter(handleNotification(), updateFcmToken(), appComponentImpl.provideEventObservableProvider.get(), receiveNotification(), getUnreadNotifications());
      }

      private UpdateHuaweiPushToken updateHuaweiPushToken() {
        return new UpdateHuaweiPushToken(appComponentImpl.provideAppSettingsRepositoryProvider.get());
      }

      /**
       * Identical in shape to the Firebase presenter except for the Huawei token updater.
       */
      private HPushPresenter hPushPresenter() {
        return new HPushPresenter(handleNotification(), updateHuaweiPushToken(), appComponentImpl.provideEventObservableProvider.get(), receiveNotification(), getUnreadNotifications());
      }

      /**
       * Delegates to the member-injection helper, which sets the push presenter field on the
       * service.
       */
      @Override
      public void injectFCMService(FirebasePushService firebasePushService) {
        injectFirebasePushService(firebasePushService);
      }

      @Override
      public void injectHMSService(HuaweiPushService huaweiPushService) {
        injectHuaweiPushService(huaweiPushService);
      }

      /**
       * Each service instance gets a freshly built FPushPresenter; two services injected in turn
       * would not share a presenter.
       */
      private FirebasePushService injectFirebasePushService(FirebasePushService instance) {
        FirebasePushService_MembersInjector.injectPushPresenter(instance, fPushPresenter());
        return instance;
      }

      /**
       * Sets the push presenter field with a new HPushPresenter on every injection.
       */
      private HuaweiPushService injectHuaweiPushService(HuaweiPushService instance) {
        HuaweiPushService_MembersInjector.injectPushPresenter(instance, hPushPresenter());
        return instance;
      }
    }

    /**
     * Per-view graph for the video views; every injection builds new use cases over the parent's
     * cached video, session and analytics repositories.
     */
    private static final class ViewComponentImpl implements ViewComponent {
      private final AppComponentImpl appComponentImpl;

      private final ViewComponentImpl viewComponentImpl = this;

      private ViewComponentImpl(AppComponentImpl appComponentImpl) {
        this.appComponentImpl = appComponentImpl;


      }

      /**
       * Same use case as the activity component builds, over the same two shared repositories.
       */
      private GetStreamLinkFromDevice getStreamLinkFromDevice() {
        return new GetStreamLinkFromDevice(appComponentImpl.videoRepositoryProvider.get(), appComponentImpl.provideAuthRepositoryProvider.get());
      }

      private AnalyticsPostEvent analyticsPostEvent() {
        return new AnalyticsPostEvent(appComponentImpl.provideAnalyticsRepositoryProvider.get());
      }

      @Override
      public void inject(VideoFilesView view) {
      }

      /**
       * Delegates to a helper that sets two fields on the view.
       */
      @Override
      public void inject(StreamingView view) {
        injectStreamingView(view);
      }

      @Override
      public void inject(StreamingViewFullScreen view) {
        injectStreamingViewFullScreen(view);
      }

      @Override
      public void inject(PlaybackViewFullScreen view) {
        injectPlaybackViewFullScreen(view);
      }

      /**
       * Sets the stream link first, then analytics, each built anew for this view.
       */
      private StreamingView injectStreamingView(StreamingView instance) {
        StreamingView_MembersInjector.injectGetStreamLinkFromDevice(instance, getStreamLinkFromDevice());
        StreamingView_MembersInjector.injectAnalyticsPostEvent(instance, analyticsPostEvent());
        return instance;
      }

      /**
       * Same two fields as the windowed streaming view, each built anew per injection.
       */
      private StreamingViewFullScreen injectStreamingViewFullScreen(StreamingViewFullScreen instance) {
        StreamingViewFullScreen_MembersInjector.injectGetStreamLinkFromDevice(instance, getStreamLinkFromDevice());
        StreamingViewFullScreen_MembersInjector.injectAnalyticsPostEvent(instance, analyticsPostEvent());
        return instance;
      }

      /**
       * Sets only the stream-link use case; this view receives no analytics interactor.
       */
      private PlaybackViewFullScreen injectPlaybackViewFullScreen(PlaybackViewFullScreen instance) {
        PlaybackViewFullScreen_MembersInjector.injectGetStreamLinkFromDevice(instance, getStreamLinkFromDevice());
        return instance;
      }
    }
  }
}
