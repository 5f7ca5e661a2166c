/*
 * Wraps two Conductor routers: `router` holds the app's screens, and `lceRouter` holds only the
 * local-expiration alert. `initRouters` must run before any other method. `startApp` then sets the
 * splash root if needed and installs a change listener. After every completed transition, that
 * listener flips `isVisible` and calls `update` on `BaseMvpView` controllers. Most `show*` methods
 * push a transaction with fade handlers and keep the back stack, while the `goTo*` login and root
 * methods replace it through `setRoot`. `needUpdate` carries a flag from `showUnitInfo` to the
 * listener, which uses it to decide whether `RootController` refreshes when the unit screen is
 * popped.
 */
package com.jalberix.wialon.presentation

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.commands.CommandController
import com.jalberix.wialon.presentation.dashboard.geofences.DashboardGeoFencesController
import com.jalberix.wialon.presentation.dashboard.geofences.units.GeoFencesUnitsController
import com.jalberix.wialon.presentation.dashboard.motionstate.units.MotionStateUnitsController
import com.jalberix.wialon.presentation.geofences.BaseGeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionController
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditVisibilityController
import com.jalberix.wialon.presentation.geofences.geofencedetails.GeoFenceDetailsController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupDetailsController
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupModel
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.SingleLoginController
import com.jalberix.wialon.presentation.login.SplashController
import com.jalberix.wialon.presentation.login.account.AccountsListController.Companion.StateList
import com.jalberix.wialon.presentation.main.ShareLocationController
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.main.units.unitedit.UnitEditController
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityController
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesModel
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.notificationdetails.NotificationDetailsController
import com.jalberix.wialon.presentation.notifications.notificationdetailsmap.NotificationDetailsMapController
import com.jalberix.wialon.presentation.notifications.notificationsettings.NotificationSettingsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationEditController
import com.jalberix.wialon.presentation.reports.ReportViewerController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.settings.infomessages.InfoMessagesController
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsController
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.video.settings.VideoSettingsController
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import com.jalberix.wialon.presentation.video.unitvideo.UnitVideoController
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesPreviewController
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.CamerasAndMapVisibilityController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.StreamingFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.CameraSelectorController
import com.jalberix.wialon.presentation.video.unitvideo.playback.DatePickerDialog
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackFullScreenController
import com.jalberix.wialon.presentation.video.unitvideo.playback.TimePickerDialog
import com.jalberix.wialon.presentation.whatsnew.WhatsNewController
import java.util.Calendar

class AppNavigator {

    var currentController: Controller? = null
    /**
     * Both routers are lateinit, so any navigation call made before `initRouters` throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var router: Router
    private lateinit var lceRouter: Router
    var fromController: Class<*>? = null
    /**
     * Read by the change listener only when a transition goes from `UnitController` to
     * `RootController`. There it becomes the argument of `RootController.update` and is then
     * forced back to true, so a false value lasts for exactly one return.
     */
    var needUpdate = true

    /**
     * Must be called before `startApp` and before any `show*` or `goTo*` method.
     * `showLocalExpiredAlert` is the one method that uses `lceRouter`.
     */
    fun initRouters(router : Router, lceRouter: Router){
        this.router = router
        this.lceRouter = lceRouter
    }



    /**
     * The splash root is set only when the router has no root yet. A router that already has a
     * back stack keeps its screens instead of being sent back to the splash.
     */
    fun startApp() {
        if (!router.hasRootController())
            router.setRoot(RouterTransaction.with(SplashController()))
        router.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            override fun onChangeStarted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }

            // Visibility is updated for both sides first, so it is set even when one of the early
            // returns below skips the update calls.
            override fun onChangeCompleted(to: Controller?, from: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                if (to is BaseMvpView) to.isVisible(true)
                if (from is BaseMvpView) from.isVisible(false)
                // The refresh logic runs only when the controller now on top implements
                // `BaseMvpView`. Otherwise neither side gets an `update` call.
                if (to is BaseMvpView) {

                    // Leaving map layers, camera/map visibility or the camera selector returns
                    // here before any `update` call. The screen underneath is therefore not
                    // refreshed when one of these screens is dismissed.
                    if (from is MapLayersController<*>) return
                    if (from is CamerasAndMapVisibilityController<*>) return
                    if (from is CameraSelectorController<*>) return
                    if (from is DeleteVideoFilesController) {
                        to.update(true)
                    }
                    // Example: `showUnitInfo(id, name, false, unit)` sets `needUpdate` to false.
                    // Popping `UnitController` back to `RootController` calls `update(false)` and
                    // resets the flag to true. Going from `UnitController` to any other screen, or
                    // from any other screen at all, calls `update(true)`.
                    if (from !is UnitController) {
                        to.update(true)
                    } else {
                        if (to is RootController) {
                            to.update(needUpdate)
                            if (!needUpdate) {
                                needUpdate = true
                            }
                        } else {
                            to.update(true)
                        }
                    }
                    // The controller being left, when it is also a `BaseMvpView`, always receives
                    // `update(false)` after the new one has been handled.
                    if (from is BaseMvpView)
                        from.update(false)
                }
            }
        })
    }

    /**
     * The soft keyboard is hidden before the visibility screen is pushed, so it does not stay open
     * over the new screen.
     */
    fun changeVisibility(unitTab : Boolean) {
        router.activity.hideSoftKeyboard()
        // In Conductor, the `FadeChangeHandler` argument is `removesFromViewOnPush`. False on push
        // keeps the previous view attached beneath the new one, and true on the pop handler is the
        // value used when the pushed screen is removed. Most pushes in this class follow this
        // pairing.
        router.pushController(RouterTransaction.with(
                ContentVisibilityController(unitTab))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    fun showInfoMessages() {
        router.pushController(RouterTransaction.with(
                InfoMessagesController())
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    fun showWhatsNew() {
        router.pushController(RouterTransaction.with(
                WhatsNewController())
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * `time` is passed through to `InfoMessageDetailsController` unchanged; any formatting happens
     * in that controller.
     */
    fun showInfoMessageDetails(
            title: String,
            message: String,
            time: Long
    ) {
        router.pushController(RouterTransaction.with(
                InfoMessageDetailsController(title, message, time))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * The flag must be stored before the push, because the listener reads it only later, when this
     * `UnitController` is popped back to `RootController`. `isNeedUpdateOnBack` defaults to true,
     * so callers that omit it get a normal refresh on return.
     */
    fun showUnitInfo(unitId: Long, unitName: String, isNeedUpdateOnBack: Boolean = true, unit: UnitModel?) {
        needUpdate = isNeedUpdateOnBack
        router.activity.hideSoftKeyboard()
        router.pushController(RouterTransaction.with(UnitController(unitId, unitName, unit))
                .popChangeHandler(FadeChangeHandler(false))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * This uses the same arguments as `showUnitInfo`, but it does not touch `needUpdate`, and its
     * pop handler is `FadeChangeHandler(true)`.
     */
    fun showUnitVideoScreen(unitId: Long, unitName: String, isNeedUpdateOnBack: Boolean = true, unit: UnitModel?) {
        router.activity.hideSoftKeyboard()
        router.pushController(RouterTransaction.with(UnitVideoController(unitId, unitName, unit))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * Both handlers are `FadeChangeHandler(false)`, so the previous view stays attached while the
     * settings screen is shown.
     */
    fun showVideoCamerasSettings(unitId: Long, settings: VideoSettingsPresentation) {
        router.activity.hideSoftKeyboard()
        router.pushController(RouterTransaction.with(VideoSettingsController(unitId, settings))
                .popChangeHandler(FadeChangeHandler(false))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * The "RootController" tag is the key that `showReport(itemIds)` and `openReportProgress` use
     * to find this controller. Those methods depend on this transaction having been used as the
     * root. `setRoot` discards every screen that was on the stack.
     */
    fun goToRoot(showTutorial: Boolean = false) {
        router.setRoot(RouterTransaction.with(RootController())
                .tag("RootController"))
    }

    /**
     * `setRoot` drops the whole back stack, so back navigation cannot return to a screen from
     * before the login.
     */
    fun goToSingleLogin(showTutorial: Boolean = false) {
        router.setRoot(RouterTransaction.with(SingleLoginController()))
    }

    /**
     * `setRoot` restarts the flow at the splash with `authHash` as its argument and clears the
     * current stack.
     */
    fun goToSplashWithAuthHash(authHash: String) {
        router.setRoot(RouterTransaction.with(SplashController(authHash)))
    }

    /**
     * If the bottom of the stack is already a `CommonLoginController`, the call does nothing. This
     * avoids rebuilding the login list root. `goToAccountsListActiveLogin` has no such check and
     * always resets the root.
     */
    fun goToAccountsList(showTutorial: Boolean = false) {
        if (router.backstack.isNotEmpty() && router.backstack.first().controller is CommonLoginController) return
        router.setRoot(RouterTransaction.with(CommonLoginController(StateList.LIST)))
    }

    fun goToAccountsListActiveLogin() {
        router.setRoot(RouterTransaction.with(CommonLoginController(StateList.ACTIVE_LOGIN)))
    }

    /**
     * `unitId` is an array, so a single command screen can be opened for several units at once.
     */
    fun showCommand(unitId: LongArray, commandName: String) {
        router.pushController(RouterTransaction.with(CommandController(unitId, commandName))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * Only hides the keyboard; this method does not pop anything from the router.
     */
    fun onBackPressed() {
        router.activity.hideSoftKeyboard()
    }

    /**
     * The unit id array is passed unchanged to `ShareLocationController`.
     */
    fun shareLocation(unitsIds: LongArray) {
        router.pushController(RouterTransaction.with(
                ShareLocationController(unitsIds))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * Opens a report viewer for a file path. The overload below instead switches the root's
     * reports tab.
     */
    fun showReport(filePath: String) {
        router.pushController(RouterTransaction.with(ReportViewerController(filePath))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The tagged root is fetched before popping. The loop then pops `size - 1` times, leaving only
     * the bottom entry; for example, a stack of four entries gets three pops. The cast throws if
     * no controller carries the "RootController" tag.
     */
    fun showReport(itemIds: List<Long?>) {
        val controller = router.getControllerWithTag("RootController")
        if (router.backstack.size > 1) {
            for (i in 1 until router.backstack.size) {
                router.popCurrentController()
            }
        }
        (controller as RootController).changeTab(NavigationMenuItemModel.REPORTS, itemIds)
    }

    /**
     * Returns to the reports tab, where the running report shows its progress.
     */
    fun openReportProgress() {
        // `popToTag` removes every screen above the tagged root. The reports tab is then selected
        // with null item ids, unlike `showReport`, which passes the ids it was given.
        router.popToTag("RootController")
        (router.getControllerWithTag("RootController") as RootController).changeTab(NavigationMenuItemModel.REPORTS, null)
    }

    /**
     * `stoppedListenerStreaming` is handed to the full-screen controller as its `VideoListener`,
     * so that controller reports back to the caller directly and not through this navigator.
     */
    fun showStreamingFullScreen(streamLink: String?,
                                unitId: Long,
                                channelId: Int,
                                cameraName: String,
                                showMap: Boolean,
                                stoppedListenerStreaming: StreamingFullScreenController.VideoListener) {
        router.pushController(RouterTransaction.with(StreamingFullScreenController(streamLink,
                unitId,
                channelId,
                cameraName,
                showMap,
                stoppedListenerStreaming))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The timeline, unit and channel identify the recording to play in full screen; all four
     * values go straight into the controller.
     */
    fun showPlaybackFullScreen(videoTimelineDomain: VideoTimelineDomain,
                               unitId: Long,
                               channelId: Int,
                               cameraName: String) {
        router.pushController(RouterTransaction.with(PlaybackFullScreenController(
                videoTimelineDomain,
                unitId,
                channelId,
                cameraName))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * `progress` and `isStopped` are passed to the full-screen controller together with the file,
     * unit and map visibility flag.
     */
    fun showVideoFilesFullScreen(file: VideoFilesModel,
                                 unit: UnitModel,
                                 isMapVisible: Boolean,
                                 progress: Int,
                                 isStopped: Boolean) {
        router.pushController(RouterTransaction.with(VideoFilesFullScreenController(file,
                unit,
                isMapVisible,
                progress,
                isStopped))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }


    /**
     * The preview is built with named arguments, so the order of `unit`, `titleTime` and `files`
     * here does not need to match the constructor's parameter order.
     */
    fun showVideoFilesPreview(
            unitModel: UnitModel,
            titleTime: String,
            videoFiles: List<VideoFilesModel>
    ) {
        router.pushController(RouterTransaction.with(VideoFilesPreviewController(
                unit = unitModel,
                titleTime = titleTime,
                files = videoFiles
        ))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The tag lets this screen be found later with `getControllerWithTag` or `popToTag`. Pushing
     * it twice creates two entries with the same tag.
     */
    fun showNotificationSettings() {
        router.pushController(RouterTransaction.with(NotificationSettingsController())
                .tag("NotificationSettingsController")
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Tagged in the same way as the settings screen above, so the edit screen for the given
     * template can be located or popped to by tag.
     */
    fun showNotificationEditScreen(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) {
        router.pushController(RouterTransaction.with(NotificationEditController(notificationsTemplatesItemModel))
                .tag("NotificationEditController")
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The coordinates and display texts are passed by name to the map details screen.
     * `formattedTime` may be null.
     */
    fun showNotificationDetailsMap(
            unitId: Long,
            unitName: String,
            lat: Double,
            lon: Double,
            notificationName: String,
            text: String,
            formattedTime: String?,
            iconUrl: String
    ) {
        router.pushController(RouterTransaction.with(NotificationDetailsMapController(
                unitId = unitId,
                unitName = unitName,
                lat = lat,
                lon = lon,
                notificationName = notificationName,
                text = text,
                formattedTime = formattedTime,
                iconUrl = iconUrl
        ))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * `NotificationDetailsController` is built from `unitName`, `notificationName`, `text`,
     * `formattedTime` and `iconUrl`.
     */
    fun showNotificationDetails(
            unitId: Long,
            unitName: String,
            notificationName: String,
            text: String,
            formattedTime: String?,
            iconUrl: String
    ) {
        router.pushController(RouterTransaction.with(NotificationDetailsController(
                unitName = unitName,
                notificationName = notificationName,
                text = text,
                formattedTime = formattedTime,
                iconUrl = iconUrl
        ))
                .popChangeHandler(FadeChangeHandler(true))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * The three dashboard drill-down screens use `FadeChangeHandler(false)` for both push and pop,
     * unlike most pushes here.
     */
    fun goToDashboardGeoFences(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
        router.pushController(RouterTransaction.with(DashboardGeoFencesController(items))
                .popChangeHandler(FadeChangeHandler(false))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * `type` is nullable and is passed unchanged to `MotionStateUnitsController` together with its
     * unit list.
     */
    fun goToDashboardMotionStateUnits(type: UnitStatus?, units: List<UnitModel>) {
        router.pushController(RouterTransaction.with(MotionStateUnitsController(type, units))
                .popChangeHandler(FadeChangeHandler(false))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * Opens the units list for a single geofence, reached from the dashboard geofences screen.
     */
    fun goToDashboardGeoFenceUnits(geoFence: GeoFenceWithVisibleState, units: List<UnitModel>) {
        router.pushController(RouterTransaction.with(GeoFencesUnitsController(geoFence, units))
                .popChangeHandler(FadeChangeHandler(false))
                .pushChangeHandler(FadeChangeHandler(false)))
    }

    /**
     * Unlike `goToAccountsList`, this pushes instead of calling `setRoot`, so the previous screen
     * stays below the login screen. The boolean chooses `ACTIVE_LOGIN` when true and `LIST`
     * otherwise.
     */
    fun goToLoginScreen(isActiveLogin: Boolean = false) {
        router.pushController(RouterTransaction.with(CommonLoginController(if (isActiveLogin) StateList.ACTIVE_LOGIN else StateList.LIST)))
    }

    /**
     * The tag check stops a second alert from being stacked. If one alert is already on
     * `lceRouter`, later calls with any message are ignored until it leaves.
     */
    fun showLocalExpiredAlert(message: String) {
        if (lceRouter.getControllerWithTag("LocalExpirationAlertController") == null) {
            lceRouter.pushController(RouterTransaction.with(LocalExpirationAlertController(message))
                    .tag("LocalExpirationAlertController"))
        }
    }



    /**
     * A null description becomes an empty string before it reaches `EditDescriptionController`, so
     * that controller always receives a non-null text. Its third constructor argument is always
     * null here.
     */
    fun showDescription(name: String, description: String?, isEditMode: Boolean, resourceId: Long, geoFenceId: Long, isCanCrud: Boolean, isGroup: Boolean = false) {
        val descriptionController = EditDescriptionController(
                name,
                description ?: "",
                null,
                isEditMode,
                resourceId,
                geoFenceId,
                isCanCrud,
                isGroup)
        router.pushController(RouterTransaction.with(
                descriptionController)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * `listener` and `geoFence` are both nullable here, and the constructor receives the camera
     * position last even though it is the third parameter of this method.
     */
    fun editGeoFence(listener: BaseGeoFencesController<*, *, *>?, geoFence: GeoFenceWithVisibleState?, mapPosition: MapCameraPosition? = null, canCrudNotification: Boolean = false, isFromLongTapMenu: Boolean = false) {
        router.pushController(RouterTransaction.with(
                GeoFenceDetailsController(listener, geoFence, canCrudNotification, isFromLongTapMenu, mapPosition))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Unlike `editGeoFence`, this requires a non-null listener, while the group itself may be
     * null.
     */
    fun editGeoFencesGroup(listener: BaseGeoFencesController<*, *, *>, geoFence: GeoFencesGroupModel?, mapPosition: MapCameraPosition? = null, canCrudNotification: Boolean = false) {
        router.pushController(RouterTransaction.with(
                GeoFencesGroupDetailsController(listener, geoFence, canCrudNotification, mapPosition))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * There are two overloads, one for a single geofence and one for a group. Both pass null as
     * the second constructor argument.
     */
    fun createGeoFenceNotification(geoFence: GeoFenceWithVisibleState) {
        router.pushController(RouterTransaction.with(
                GeoFenceNotificationController(geoFence, null))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    fun createGeoFenceNotification(geoFencesGroup: GeoFencesGroupModel) {
        router.pushController(RouterTransaction.with(
                GeoFenceNotificationController(geoFencesGroup, null))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * `playbackController` is handed to the selector as the target of the choice. Because the
     * change listener returns early when leaving `CameraSelectorController`, the playback screen
     * gets no `update` call on return.
     */
    fun selectCameraForPlayback(videoSettings: VideoSettingsPresentation, selectedId: Int, playbackController: PlaybackController) {
        router.pushController(RouterTransaction.with(CameraSelectorController(selectedId, videoSettings, playbackController))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * `maxTime` is nullable and goes to the date picker together with the current calendar and the
     * playback controller.
     */
    fun selectDayForPlayback(dateAndTime: Calendar, maxTime: Long?, playbackController: PlaybackController) {
        router.pushController(RouterTransaction.with(DatePickerDialog(dateAndTime, maxTime, playbackController))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * `from` is passed to `TimePickerDialog` with the nullable bounds `minTime` and `maxTime`.
     * Date and time pickers are not in the listener's early-return list, so closing them triggers
     * the usual `update` calls.
     */
    fun selectIntervalForPlayback(dateAndTime: Calendar, from: Boolean, minTime: Long?, maxTime: Long?, playbackController: PlaybackController) {
        router.pushController(RouterTransaction.with(TimePickerDialog(dateAndTime, from, minTime, maxTime, playbackController))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The "UnitEditController" tag makes the edit screen findable by tag, like the notification
     * screens.
     */
    fun showUnitEditScreen(unit: UnitModel) {
        router.pushController(RouterTransaction.with(UnitEditController(unit))
                .tag("UnitEditController")
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * The generic bound requires the listener to be both a Conductor `Controller` and an
     * `EditVisibilityController.VisibilityListener`. The visibility range goes to the editor
     * unchanged.
     */
    fun <T> editGeoFenceVisibility(minVisibility: Int, maxVisibility: Int, listener: T) where T : Controller, T : EditVisibilityController.VisibilityListener {
        router.pushController(RouterTransaction.with(EditVisibilityController(minVisibility, maxVisibility, listener))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    fun goToHelpView() {
    }

}
