/*
 * Declares a Dagger subcomponent for the activity-level object graph. It fills injected members on
 * a few controllers, the main activity, a fragment and a custom view, and it hands out presenters
 * for the app's screens plus the AppNavigator. An instance is made through the nested Builder,
 * which takes ActivityModule and NavigatorModule. Bindings from those modules and from the parent
 * component can both be used here. An inject call fills members on an object that already exists,
 * while a provision method asks the graph for a finished instance.
 */
package com.jalberix.wialon.di.component

import com.jalberix.wialon.di.ActivityContext
import com.jalberix.wialon.di.module.ActivityModule
import com.jalberix.wialon.di.module.NavigatorModule
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.LocalExpirationAlertController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.MainPresenter
import com.jalberix.wialon.presentation.commands.CommandPresenter
import com.jalberix.wialon.presentation.commands.CommandsListPresenter
import com.jalberix.wialon.presentation.dashboard.DashboardPresenter
import com.jalberix.wialon.presentation.dashboard.geofences.DashboardGeoFencesPresenter
import com.jalberix.wialon.presentation.dashboard.geofences.units.GeoFencesUnitsPresenter
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsPresenter
import com.jalberix.wialon.presentation.geofences.GeoFencesContentPresenter
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionPresenter
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsPresenter
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationPresenter
import com.jalberix.wialon.presentation.geofences.geofences.GeoFencesPresenter
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsPresenter
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupsPresenter
import com.jalberix.wialon.presentation.login.CommonLoginPresenter
import com.jalberix.wialon.presentation.login.SingleLoginController
import com.jalberix.wialon.presentation.login.SingleLoginPresenter
import com.jalberix.wialon.presentation.login.SplashPresenter
import com.jalberix.wialon.presentation.login.account.AccountsListPresenter
import com.jalberix.wialon.presentation.main.MainContentPresenter
import com.jalberix.wialon.presentation.main.ShareLocationPresenter
import com.jalberix.wialon.presentation.main.groups.GroupsPresenter
import com.jalberix.wialon.presentation.main.units.UnitPresenter
import com.jalberix.wialon.presentation.main.units.UnitsListPresenter
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryPresenter
import com.jalberix.wialon.presentation.main.units.info.UnitInfoPresenter
import com.jalberix.wialon.presentation.main.units.unitedit.UnitEditPresenter
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityPresenter
import com.jalberix.wialon.presentation.map.MapPresenter
import com.jalberix.wialon.presentation.map.base.BaseMapPresenter
import com.jalberix.wialon.presentation.notifications.NotificationPresenter
import com.jalberix.wialon.presentation.notifications.notificationdetails.NotificationDetailsPresenter
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationsTriggerTypePresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsPresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeGeoFencePresenter
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeParamInMessagePresenter
import com.jalberix.wialon.presentation.reports.ItemsPresenter
import com.jalberix.wialon.presentation.reports.ReportViewerPresenter
import com.jalberix.wialon.presentation.reports.ReportsPresenter
import com.jalberix.wialon.presentation.reports.TemplatesPresenter
import com.jalberix.wialon.presentation.root.RootPresenter
import com.jalberix.wialon.presentation.settings.SettingsPresenter
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsPresenter
import com.jalberix.wialon.presentation.settings.infomessages.InfoMessagesPresenter
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsPresenter
import com.jalberix.wialon.presentation.settings.logout.LogoutPresenter
import com.jalberix.wialon.presentation.settings.navigationmenu.NavigationMenuSortPresenter
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment
import com.jalberix.wialon.presentation.support.views.AddressTextView
import com.jalberix.wialon.presentation.video.VideoListPresenter
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresenter
import com.jalberix.wialon.presentation.video.unitvideo.UnitVideoPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPreviewPresenter
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesPresenter
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamPresenter
import com.jalberix.wialon.presentation.video.unitvideo.livestream.StreamingFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenPresenter
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackPresenter
import com.jalberix.wialon.presentation.whatsnew.WhatsNewPresenter

import dagger.Subcomponent

@ActivityContext
@Subcomponent(modules = arrayOf(ActivityModule::class, NavigatorModule::class))
interface ActivityComponent {

    /**
     * Dagger injects only the members of the declared parameter type and its supertypes. If a
     * subclass is passed here, none of its own injected members are set.
     */
    fun inject(localExpirationAlertController: LocalExpirationAlertController)

    /**
     * Like the call above, this fills the injected members of an existing object; the controller
     * must call it before it reads any of them.
     */
    fun inject(singleLoginController: SingleLoginController)

    fun inject(playbackFullScreenController: PlaybackFullScreenController)

    /**
     * Android creates activities itself, so constructor injection is not possible; the activity
     * must call this before it uses any injected field.
     */
    fun inject(activity: MainActivity)

    /**
     * Fragments are also created by the framework, so their members are filled by this call and
     * not through a constructor.
     */
    fun inject(fragment: NavigationAppsChooserFragment)

    /**
     * Views can be inflated from layouts, where the inflater picks the constructor, so members are
     * filled by this call after construction.
     */
    fun inject(view: AddressTextView)

    /**
     * A provision method returns an instance built from the graph. For an unscoped binding, each
     * call builds a new instance; a scoped binding returns the one cached in this component.
     */
    fun splashPresenter(): SplashPresenter

    fun commonLoginPresenter(): CommonLoginPresenter

    fun getLoginPresenter(): SingleLoginPresenter

    fun accountsListPresenter(): AccountsListPresenter

    /**
     * A Kotlin val in this interface compiles to a getter, here getWhatsNewPresenter(), which
     * Dagger treats just like the fun-style provision methods. The two styles differ only in call
     * syntax.
     */
    val whatsNewPresenter: WhatsNewPresenter

    val mainPresenter: MainPresenter

    fun unitsListPresenter(): UnitsListPresenter

    fun groupsPresenter(): GroupsPresenter

    fun getVideoPresenter(): VideoListPresenter

    val unitVideoPresenter: UnitVideoPresenter

    /**
     * Requests the MapPresenter type itself; baseMapPresenter further down is a separate request
     * keyed by the BaseMapPresenter type.
     */
    fun getMapPresenter(): MapPresenter

    fun getGeoFencesContentPresenter(): GeoFencesContentPresenter

    val geoFencesPresenter: GeoFencesPresenter

    fun getGeoFencesGroupsPresenter(): GeoFencesGroupsPresenter

    val geoFencesGroupDetailsPresenter: GeoFencesGroupDetailsPresenter

    val editDescriptionPresenter: EditDescriptionPresenter

    val geoFenceDetailsPresenter: GeoFenceDetailsPresenter

    val notificationPresenter: NotificationPresenter

    fun getMainContentPresenter(): MainContentPresenter

    val reportsPresenter: ReportsPresenter

    val templatesPresenter: TemplatesPresenter

    val itemsPresenter: ItemsPresenter

    /**
     * This and the other report provisions each resolve their own type, so getting one presenter
     * does not create the others.
     */
    fun getReportViewerPresenter(): ReportViewerPresenter

    fun settingsPresenter(): SettingsPresenter

    fun infoMessagesPresenter(): InfoMessagesPresenter

    val navigationMenuSortPresenter: NavigationMenuSortPresenter

    fun getActiveScreenSettingsPresenter(): ActiveScreenSettingsPresenter

    fun infoMessageDetailsPresenter(): InfoMessageDetailsPresenter

    fun logoutPresenter(): LogoutPresenter

    fun getContentVisibilityPresenter(): ContentVisibilityPresenter

    val liveStreamPresenter: LiveStreamPresenter

    val streamingFullScreenPresenter: StreamingFullScreenPresenter

    val videoFilesPreviewPresenter: VideoFilesPreviewPresenter

    fun getVideoSettingsPresenter(): VideoSettingsPresenter

    fun baseMapPresenter(): BaseMapPresenter

    val playbackPresenter: PlaybackPresenter

    fun getPlaybackFullScreenPresenter(): PlaybackFullScreenPresenter

    fun getNotificationEditPresenter(): NotificationEditPresenter

    val notificationsTriggerTypePresenter: NotificationsTriggerTypePresenter

    val selectUnitsPresenter: SelectUnitsPresenter

    fun getTriggerTypeGeoFencePresenter(): TriggerTypeGeoFencePresenter

    /**
     * The property name orders its words differently from its type,
     * TriggerTypeParamInMessagePresenter; the generated getter is
     * getTriggerTypeMessageInParamPresenter().
     */
    val triggerTypeMessageInParamPresenter: TriggerTypeParamInMessagePresenter

    val geoFenceNotificationPresenter: GeoFenceNotificationPresenter

    val notificationSettingsPresenter: NotificationSettingsPresenter

    val notificationDetailsPresenter: NotificationDetailsPresenter

    val notificationDetailsMapPresenter: NotificationDetailsMapPresenter

    fun getVideoFilesPresenter(): VideoFilesPresenter

    val shareLocationPresenter: ShareLocationPresenter

    fun getUnitPresenter(): UnitPresenter

    fun getUnitInfoPresenter(): UnitInfoPresenter

    fun unitHistoryPresenter(): UnitHistoryPresenter

    val unitEditPresenter: UnitEditPresenter

    val videoFilesFullScreenPresenter: VideoFilesFullScreenPresenter

    val deleteVideoFilesPresenter: DeleteVideoFilesPresenter

    /**
     * Like the other fun-style provisions, each call goes back to the graph, so scoping alone
     * decides whether repeated calls share an instance.
     */
    fun dashboardPresenter(): DashboardPresenter

    /**
     * @Dashboard Screen
     * */

    fun dashboardGeoFencesPresenter(): DashboardGeoFencesPresenter

    fun geoFencesUnitsPresenter(): GeoFencesUnitsPresenter

    fun motionStateUnitsPresenter(): MotionStateUnitsPresenter

    val commandsListPresenter: CommandsListPresenter

    fun commandsPresenter(): CommandPresenter

    val rootPresenter: RootPresenter

    /**
     * Returns the navigator from this graph; presenters that need the same AppNavigator get it
     * only if its binding is scoped.
     */
    fun appNavigator(): AppNavigator

    /**
     * Dagger generates the implementation of this Builder. The parent component makes it
     * reachable, and a caller sets the module instances and then calls build().
     */
    @Subcomponent.Builder
    interface Builder {

        /**
         * Each setter stores the module instance and returns the same Builder, so calls can be
         * chained. A module that Dagger can build with a no-argument constructor may be left out.
         */
        fun activityModule(activityModule: ActivityModule): Builder

        fun navigatorModule(navigatorModule: NavigatorModule): Builder

        /**
         * Throws IllegalStateException if a module that Dagger cannot create by itself was never
         * set. Each call gives a new component with its own scoped instances.
         */
        fun build(): ActivityComponent
    }
}
