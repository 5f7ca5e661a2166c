/*
 * Hosts the app's bottom navigation and swaps one root controller per tab inside a child Conductor
 * router that lives in the navigation view's content area. Before switching away from a restorable
 * tab, the whole child backstack is saved as a Bundle in a SparseArray keyed by tab id, and it is
 * restored when that tab is selected again. The presenter triggers the rate, survey, feedback,
 * push-registration and message dialogs, and most dialog callbacks report back to it. Lifecycle
 * order matters: onRestoreInstanceState fills routerStates, onCreateView creates childRouter, and
 * only after that can setMenu, tab selection and update/isVisible run.
 */
package com.jalberix.wialon.presentation.root

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.play.core.review.ReviewManagerFactory
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.customtab.CustomController
import com.jalberix.wialon.presentation.dashboard.DashboardController
import com.jalberix.wialon.presentation.geofences.GeoFencesContentController
import com.jalberix.wialon.presentation.main.MainContentController
import com.jalberix.wialon.presentation.map.MapController
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.presentation.reports.ReportsController
import com.jalberix.wialon.presentation.settings.SettingsController
import com.jalberix.wialon.presentation.support.createFeedbackDialog
import com.jalberix.wialon.presentation.support.createRateDialog
import com.jalberix.wialon.presentation.support.createSurveyDialog
import com.jalberix.wialon.presentation.support.getDeviceNameForNotification
import com.jalberix.wialon.presentation.support.showMultipleMessagesDialog
import com.jalberix.wialon.presentation.support.showOkDialog
import com.jalberix.wialon.presentation.support.showYesNoDialog
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.video.VideoListController

import kotlinx.android.synthetic.main.controller_root.view.*
import kotlinx.coroutines.runBlocking

class RootController : BaseViewStateController<RootContract.ContractView, RootContract.Presenter, RootState>(),
    RootContract.ContractView, BaseMvpView {

    /**
     * isKeyboardShown lives in the companion object, so it is shared by every instance and can be
     * read without a reference to the controller.
     */
    companion object {
        /**
         * Key under which the per-tab SparseArray of router bundles is stored in the saved
         * instance state.
         */
        private const val ROUTER_STATES_KEY = "STATE"
        const val TAG = "RootController"

        /**
         * Written only by globalLayoutListener, and only while the listener is registered during
         * the feedback dialog.
         */
        var isKeyboardShown = false
    }

    /**
     * Cached activity layout used for keyboard detection; it is separate from the view returned by
     * onCreateView, whose local variable of the same name shadows this field.
     */
    private var rootView: RelativeLayout? = null

    private lateinit var childRouter: Router
    /**
     * -1 means no tab has been selected yet; setMenu and onBottomNavigationItemSelected both treat
     * it as the first selection.
     */
    private var currentSelectedItemId = -1

    // Map of the whole stack for each tab. Router, in turn, stores only the last tab
    private var routerStates = SparseArray<Bundle>()

    // Flag for avoid saving the state, for example, when it is first launch
    var saveState = false

    /**
     * The dialog references are kept so that a second request while a dialog is still showing
     * returns early instead of stacking another dialog.
     */
    private var feedbackDialog: AlertDialog? = null
    private var rateDialog: AlertDialog? = null
    private var surveyDialog: AlertDialog? = null

    /**
     * Filled from the launch intent in onContextAvailable and consumed once in onAttach.
     */
    var notificationName: String? = null

    /**
     * A tab root controller that implements this receives the selection parameter when its tab is
     * restored from saved state rather than built fresh.
     */
    interface RootChild {
        fun applyParam(param: Any?)
    }

    /**
     * Compares the full root view height with the visible window frame, which shrinks when the
     * soft keyboard overlaps it.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()

            if (rootView != null) {

                rootView?.getWindowVisibleDisplayFrame(r)
                val heightDiff: Int = rootView?.getRootView()!!.getHeight() - r.height()
                // Example: root height 2000 and visible frame 1200 give a diff of 800, which
                // exceeds 500, so the keyboard counts as shown; a frame of 1900 gives 100, so it
                // counts as hidden.
                if (heightDiff > rootView?.getRootView()!!.getHeight() * 0.25) { // if more than 25% of the screen, its probably a keyboard...
                    isKeyboardShown = true
                } else {
                    isKeyboardShown = false
                }
            }

        }
    }

    /**
     * Looks up R.id.layout in the activity only on the first call, then reuses the cached view.
     */
    private fun setKeyboardObserver() {
        if (rootView == null)
            rootView = activity!!.findViewById(R.id.layout) as RelativeLayout?

        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Pairs with setKeyboardObserver; the feedback dialog's two callbacks call it so the listener
     * does not stay attached after the dialog ends.
     */
    private fun removeKeyboardObserver() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * A new dialog is built on every call unless the previous one is still visible.
     */
    override fun showRateMeDialog() {
        rateDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        // The three lambdas route the rate, later and needs-work choices to the presenter.
        rateDialog = createRateDialog(activity!!, 
            activity!!.getString(R.string.whether_you_like_the_app), activity!!.getString(R.string.how_are_we_doing),
            { presenter.onRateClicked() }, { presenter.onRateLaterClicked() }, { presenter.onNeedsWorkClicked() }
        )
        rateDialog?.show()
    }

    override fun showSurveyDialog() {
        surveyDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        surveyDialog = createSurveyDialog(activity!!, 
            activity!!.getString(R.string.survey_descrription),
            { presenter.onSurveyOkClicked(activity!!.getString(R.string.survey_url)) }, { presenter.onSurveyLaterClicked() }, { presenter.onSurveyNoClicked() }
        )
        surveyDialog?.show()
    }

    /**
     * Uses the Play in-app review API; if requesting the review info fails, it falls back to
     * opening the store listing.
     */
    override fun showSystemRateDialog() {
        val reviewManager = ReviewManagerFactory.create(activity!!)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(activity!!, reviewInfo)
                flow.addOnCompleteListener { }
            } else {
                navigateToPlayStore()
            }
        }
    }

    /**
     * Tries the market: scheme first; if no activity can handle it, ActivityNotFoundException
     * triggers the web URL instead.
     */
    private fun navigateToPlayStore() {
        val packageName = activity!!.packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * The keyboard observer starts before the dialog is built, and the submit and decline
     * callbacks both remove it.
     */
    override fun showFeedbackDialog() {
        feedbackDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        setKeyboardObserver()
        feedbackDialog = createFeedbackDialog(activity!!, "", activity!!.getString(R.string.tell_us_a_bit_about),
            view as ViewGroup,
            { feedback: String ->
                presenter.onNeedsWorkSubmitted(feedback)
                removeKeyboardObserver()
            }, {
                presenter.onNoThanksClicked()
                removeKeyboardObserver()
            })
        feedbackDialog?.show()
        // The button can only be fetched after show(), because AlertDialog creates its buttons
        // then, so the positive button starts out disabled.
        feedbackDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
    }

    override fun createViewState(): RootState {
        return RootState()
    }

    override fun createPresenter(): RootPresenter {
        return component.rootPresenter
    }

    /**
     * A pending notificationName opens the notifications tab once; clearing it keeps a later
     * re-attach from opening that tab again.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        presenter.onViewAttached()
        presenter.startRegularAvailableEventsUpdate()

        if (!notificationName.isNullOrEmpty()) {
            showNotificationsScreen(notificationName)
            notificationName = null
        }
    }

    /**
     * Showing slides the bar back to its resting position and sets the content height to 0 so
     * layout constraints size it. Hiding slides the bar down by its own height and lets the
     * content match the parent. If the bar view is missing, height falls back to 0 and the
     * animation calls are skipped.
     */
    fun toggleBottomNavigation(show: Boolean) {
        val bottomParent = view?.findViewById(R.id.bottomView) as ConstraintLayout?
        val contentViewParent = view?.findViewById(R.id.contentView) as FrameLayout?

        val height = bottomParent?.let { it -> it.height.toFloat() } ?: 0f

        if (show) {
            bottomParent?.animate()?.setDuration(200)?.translationY(0f)
            val layoutParams = contentViewParent?.layoutParams
            layoutParams?.height = 0
        } else {
            bottomParent?.animate()?.setDuration(200)?.translationY(height)
            val layoutParams = contentViewParent?.layoutParams
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * dateOfExpiration must hold at least three space-separated parts; the first three fill the
     * template's three placeholders in order, and fewer parts make split() indexing throw.
     */
    override fun showLocalExpiredAlert(dateOfExpiration: String) {
        // fills the day, month and year of expiration into the message
        val daysLeft = resources!!.getString(R.string.local_expiried_soon_1day_2month_3year).format(dateOfExpiration.split(" ")[0], dateOfExpiration.split(" ")[1], dateOfExpiration.split(" ")[2])
        presenter.showLocalExpiredAlert(daysLeft)
    }

    /**
     * The child router is bound to contentView inside navigationViews, so every tab controller is
     * hosted there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_root)

        childRouter = getChildRouter(rootView.navigationViews.findViewById(R.id.contentView))
        rootView.navigationViews.setOnNavigationItemSelectedListener { menuItem, param -> onBottomNavigationItemSelected(menuItem, param) }
        rootView.navigationViews.setOnAnyItemClicked { presenter.onAnyTabClicked() }

        // A non-empty routerStates means state was restored, so the child router is rebound to the
        // new view.
        if (routerStates.size() != 0) {
            childRouter.rebindIfNeeded()
        }
        return rootView
    }

    /**
     * Features-disabled items are dropped first. The current selection is kept if it survived
     * filtering and otherwise falls back to the first remaining item, e.g. current 5 with
     * remaining ids [0, 1, 2, 6] becomes 0.
     */
    override fun setMenu(items: List<NavigationMenuItemModel>) {
        if (items.isEmpty()) {
            return
        }

        val filteredItems: MutableList<NavigationMenuItemModel> = mutableListOf()

        items.forEach {
            if (!it.isDisabledByFeatures) {
                filteredItems.add(it)
            }
        }

        if (currentSelectedItemId != -1) {
            val itemIds = filteredItems.map { it.id }
            if (currentSelectedItemId !in itemIds) {
                currentSelectedItemId = filteredItems[0].id
            }
        } else currentSelectedItemId = filteredItems[0].id

        view?.navigationViews?.fillMenuItems(filteredItems, currentSelectedItemId)
        view?.navigationViews?.selectTab(currentSelectedItemId)
    }

    /**
     * Posting to the view defers the work until the view is ready. When another tab is active,
     * saveState is cleared so the switch builds a fresh NotificationsController with the name
     * instead of restoring saved state. When notifications is already active, the existing
     * controller is found by its tag and only the chip changes.
     */
    override fun showNotificationsScreen(notificationName: String?) {
        if (Features.isNotificationsAvailable()) {
            view?.post {
                // 3 is the notifications tab
                if (currentSelectedItemId != 3) {
                    saveState = false
                    view?.navigationViews?.selectTab(3, notificationName)
                } else {
                    if (!notificationName.isNullOrEmpty()) {
                        val controller =
                            childRouter.getControllerWithTag("NOTIFICATIONS") as NotificationsController?
                        controller?.selectChipWithName(notificationName)
                    }
                }
            }
        }
    }

    /**
     * The notification_name extra is read here, before attach, so onAttach can act on it.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        if (activity!!.intent.hasExtra("notification_name")) {
            notificationName = activity!!.intent.extras?.getString("notification_name")
        }
    }

    override fun selectTab(tab: Int) {
    }

    /**
     * Only the reports tab id is forwarded; any other tabId is ignored.
     */
    fun changeTab(tabId: Int, params: Any?) {
        // 2 is the reports tab
        if (tabId == 2) {
            view?.navigationViews?.selectTab(
                2,
                params
            )
        }
    }

    /**
     * Tab 7 with an external link opens the browser and returns without changing
     * currentSelectedItemId, so the previous tab stays selected.
     */
    private fun onBottomNavigationItemSelected(itemId: Int, param: Any?): Boolean {
        if (itemId == 7 && NavigationMenuItemModel.isExternalLink) {
            navigateToBrowser(NavigationMenuItemModel.customMenuUrl)
            return true
        }

        // sets how the window adjusts when soft keyboard opens
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Saving and restoring happen only when there is a previous tab and saveState is set. Tabs
        // 3 and 6 are never saved, so returning to them always builds a fresh controller.
        if (currentSelectedItemId != -1 && saveState) {
            when (currentSelectedItemId) {
                3, 6 -> {
                } // notifications and settings tabs: do nothing
                else -> {
                    // Need to save the full state of previous tab
                    saveStateFromCurrentTab(currentSelectedItemId)
                    runBlocking {
                    }
                }
            }

            // Only tabs 0, 1, 2 and 4 can be restored; other ids skip to building a new root
            // below.
            when (itemId) {
                0, 1, 2, 4 -> {
                    if(itemId == 2) {
                        presenter.onReportsTabClicked()
                    }

                    // The router is emptied before restoring. If no bundle exists for the new tab,
                    // it stays empty and setRoot fills it below.
                    clearStateFromChildRouter()

                    // The restore runs in view.post, so currentSelectedItemId only changes once
                    // the restore executes, while true is returned at once. The param goes to the
                    // restored root, which is the first backstack entry, not the top one.
                    tryToRestoreStateFromNewTab(itemId)?.let { newState ->
                        view?.post {
                            childRouter.restoreInstanceState(newState)
                            childRouter.backstack.first().controller.let {
                                if (it is RootChild) {
                                    it.applyParam(param)
                                }
                            }
                            childRouter.rebindIfNeeded()
                            currentSelectedItemId = itemId
                        }
                        return true
                    }
                }
            }
        }

        // Set after any direct tab build so the next switch saves this tab's stack.
        saveState = true
        currentSelectedItemId = itemId

        // Each id maps to a fresh root controller. The tag on tab 3 lets showNotificationsScreen
        // find that controller, and tab 7 replaces the ADJUST_PAN mode set above with
        // ADJUST_RESIZE. Unknown ids return false.
        when (itemId) {
            0 -> childRouter.setRoot(RouterTransaction.with(MainContentController()))
            1 -> childRouter.setRoot(RouterTransaction.with(MapController()))
            2 -> {
                presenter.onReportsTabClicked()
                childRouter.setRoot(RouterTransaction.with(ReportsController(param)))
            }
            3 -> childRouter.setRoot(
                RouterTransaction.with(
                    NotificationsController(
                        param as String?
                    )
                ).tag("NOTIFICATIONS")
            )
            4 -> childRouter.setRoot(RouterTransaction.with(GeoFencesContentController()).pushChangeHandler(
                FadeChangeHandler()
            ))
            6 -> childRouter.setRoot(RouterTransaction.with(SettingsController()))
            5 -> childRouter.setRoot(RouterTransaction.with(DashboardController()))
            7 -> {
                childRouter.setRoot(RouterTransaction.with(CustomController()))
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            8 -> childRouter.setRoot(
                RouterTransaction.with(
                    VideoListController()
                ))
            else -> return false
        }
        return true
    }

    private fun navigateToBrowser(menuUrl: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(if (menuUrl.startsWith("http://") || menuUrl.startsWith("https://")) menuUrl else "http://$menuUrl")
        startActivity(i)
    }

    override fun onReportReady() {
        showReportsBadge()
    }

    /**
     * Badge tab ids match the selection ids: 2 is reports, 3 is notifications and 6 is settings.
     */
    override fun showNotificationsBadge() {
        view?.navigationViews?.addBadgeToTab(3)
    }

    override fun hideNotificationsBadge() {
        view?.navigationViews?.removeBadge(3)
    }

    override fun showSettingsBadge() {
        showSettingsMenuItemBadge()
    }

    override fun showReportsBadge() {
        view?.navigationViews?.addBadgeToTab(2)
    }

    override fun hideReportsBadge() {
        view?.navigationViews?.removeBadge(2)
    }

    override fun hideSettingsBadge() {
        view?.navigationViews?.removeBadge(6)
    }

    private fun showSettingsMenuItemBadge() {
        view?.navigationViews?.addBadgeToTab(6)
    }

    override fun onNewViewStateInstance() {
    }

    /**
     * Returns null for a tab that was never saved, which sends the caller to build a fresh root.
     */
    private fun tryToRestoreStateFromNewTab(itemId: Int) = routerStates.get(itemId)

    /**
     * With setPopsLastView(true), popCurrentController can remove the root after popToRoot.
     * Resetting it to false keeps normal back navigation from emptying the router.
     */
    private fun clearStateFromChildRouter() {
        // Allow popping the root controller so the router gets fully cleared
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        if (childRouter.backstack.isNotEmpty()) {
            childRouter.popCurrentController()
        }
        childRouter.setPopsLastView(false)
    }

    /**
     * Snapshots the whole child backstack into a new Bundle and replaces any earlier entry for the
     * same tab id.
     */
    private fun saveStateFromCurrentTab(itemId: Int) {
        Bundle().also {
            childRouter.saveInstanceState(it)
            routerStates.put(itemId, it)
        }
    }

    /**
     * The current tab is saved into the array first, so the outgoing state includes the stack the
     * user is looking at.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        saveStateFromCurrentTab(currentSelectedItemId)
        outState.putSparseParcelableArray(ROUTER_STATES_KEY, routerStates)
        super.onSaveInstanceState(outState)
    }

    /**
     * Falls back to an empty array, so a missing key leaves nothing to rebind in onCreateView.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        routerStates =
            savedInstanceState.getSparseParcelableArray(ROUTER_STATES_KEY)
                ?: SparseArray<Bundle>()
    }

    /**
     * Forwards only to the top controller of the child router, and only if it implements
     * BaseMvpView; an empty router is ignored.
     */
    override fun update(isActive: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            if (childRouter.backstack.last().controller is BaseMvpView) {
                (childRouter.backstack.last().controller as BaseMvpView).update(isActive)
            }
        }
    }

    override fun isVisible(isVisible: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            if (childRouter.backstack.last().controller is BaseMvpView) {
                (childRouter.backstack.last().controller as BaseMvpView).isVisible(isVisible)
            }
        }
    }

    /**
     * When the activity stops, polling for available events switches to the background mode.
     */
    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        // When the activity is stopped, start background check for available events
        presenter.startBackgroundAvailableEventsUpdate()
    }

    /**
     * On confirm, the POST_NOTIFICATIONS permission is requested with code 112 if it is not
     * granted. Because requestPermissions is asynchronous, checkPushes runs before the user
     * answers the permission prompt.
     */
    override fun requestEnablingNotification() {
        showYesNoDialog(
            activity,
            activity?.getString(R.string.notifications_dialog_phrase),
            null,
            {
                activity?.let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(it, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(it, arrayOf("android.permission.POST_NOTIFICATIONS"), 112)
                    }
                }
                presenter.checkPushes(
                    resources!!.getString(R.string.app_name),
                    activity!!.packageName,
                    getDeviceNameForNotification()
                )
            }
        )
    }

    /**
     * Yes updates the existing push registration; no registers anew. Both pass the same app name,
     * package and device name.
     */
    override fun requestAvoidDuplication() {
        showYesNoDialog(
            activity,
            activity?.getString(R.string.remove_remote_apps_body),
            null,
            {
                presenter.updatePushes(
                    resources!!.getString(R.string.app_name),
                    activity!!.packageName,
                    getDeviceNameForNotification()
                )
            }, {
                presenter.registerPushes(
                    resources!!.getString(R.string.app_name),
                    activity!!.packageName,
                    getDeviceNameForNotification()
                )
            })
    }

    /**
     * With 0 days the generic expiry text is used; otherwise the plural resource is resolved for
     * the count, e.g. 3 picks the quantity form for 3 and inserts "3" into the expiry template.
     */
    override fun showAccountExpirationAlert(daysLeft: Int) {
        val message: String?

        if (daysLeft == 0) {
            message = resources?.getString(R.string.settings_account_expires)
        } else {
            val localizedDays =
                resources?.getQuantityString(R.plurals.daysLeft, daysLeft, daysLeft)
            message = resources?.getString(
                R.string.settings_account_expires_in_n_days, localizedDays
            )
        }

        showOkDialog(activity!!, message, activity?.getString(R.string.app_name)) {
            presenter.onAccountExpirationAlertMessageOkClicked()
        }
    }

    /**
     * messageId is force-unwrapped when OK is pressed, so the message must carry an id.
     */
    override fun showSingleNewMessageAlert(userMessage: UserMessage) {
        showOkDialog(activity!!, userMessage.body, userMessage.head) {
            presenter.onAlertMessageOkClicked(userMessage.messageId!!)
        }
    }

    /**
     * OK acknowledges this message, and the second button asks the presenter to show all messages,
     * both using the same message id.
     */
    override fun showMultipleNewMessagesAlert(userMessage: UserMessage) {
        showMultipleMessagesDialog(activity!!, userMessage.body, userMessage.head, { presenter.onAlertMessageOkClicked(userMessage.messageId!!) }, { presenter.onShowAllClicked(userMessage.messageId!!) })
    }

}
