/*
 * Shows one notification's details in a bottom sheet over a map that marks the notification's
 * coordinates. Constructor values are mirrored into args so the Bundle constructor can rebuild the
 * screen with the same data. onCreateView fills the sheet, hosts a BaseMapController in a child
 * router and registers this controller as its listener, but the marker is only created once
 * onMapReady fires. The progress bar appears when the push transition ends and is hidden in
 * onMapReady.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_notification_details_map.view.*

class NotificationDetailsMapController(
    private val unitId: Long,
    private val unitName: String?,
    private val lat: Double,
    private val lon: Double,
    private val notificationName: String?,
    private val text: String?,
    private val formattedTime: String?,
    private val iconUrl: String?
) : BaseViewStateController<NotificationDetailsMapContract.ContractView,
        NotificationDetailsMapContract.Presenter,
        NotificationDetailsMapState>(), NotificationDetailsMapContract.ContractView, OnMapReadyListener, OnMarkerClickListener, OnMapClickListener, ClusterController.ClusterListener {

    // Assigned in onCreateView, before the map can call onMapReady.
    private lateinit var notificationMapController: BaseMapController
    // Stays null until onMapReady creates it, so click handlers that use it do nothing before the
    // map is ready.
    private var notificationMarker: EventMarker? = null
    // Written once the message is laid out and read by onSlide; while true, sliding leaves the
    // dimming background untouched.
    var bottomSheetSmall: Boolean = false

    // Rebuilds the controller from its args; keys must match those written in init, and missing
    // strings come back as null.
    constructor(
        args: Bundle
    ) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getDouble("lat"),
        args.getDouble("lon"),
        args.getString("notificationName"),
        args.getString("text"),
        args.getString("formattedTime"),
        args.getString("iconUrl")
    )

    // Copies every constructor value into args so a controller recreated through the Bundle
    // constructor gets the same data.
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putDouble("lat", lat)
        args.putDouble("lon", lon)
        args.putString("notificationName", notificationName)
        args.putString("text", text)
        args.putString("formattedTime", formattedTime)
        args.putString("iconUrl", iconUrl)
    }

    override fun createViewState(): NotificationDetailsMapState {
        return NotificationDetailsMapState()
    }

    override fun createPresenter(): NotificationDetailsMapPresenter {
        return component.notificationDetailsMapPresenter
    }

    override fun isVisible(visible: Boolean) {
        super.isVisible(visible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_details_map)
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        view.messageTextView.text = text
        view.timeTextView.text = formattedTime
        view.notificationTypeTextView.text = notificationName
        view.titleTextView.text = unitName
        view.notificationImageView.setIconUrl(iconUrl)
        view.toolbar.title = notificationName
        val messageTextView = view.messageTextView

        messageTextView.linkifyPhonesAndUrls()
        // Short messages keep the bottom sheet small and hide its drag handle
        messageTextView.post {
            // lineCount is only meaningful after layout, hence the post; three lines gives a small
            // sheet, four a draggable one.
            if (messageTextView.lineCount <= 3) {
                view.handle.invisible()
                bottomSheetSmall = true
            } else {
                bottomSheetSmall = false
            }
        }

        val mapContainer = view.mapContainer
        // With setPopsLastView(false), a back press does not pop the map root off this router.
        val mapRouter = getChildRouter(mapContainer!!).setPopsLastView(false)
        // The root is only set on the first view creation; a recreated view finds the map
        // controller already in the router.
        if (!mapRouter.hasRootController()) {
            mapRouter.setRoot(RouterTransaction.with(BaseMapController(true)).tag(BASE_MAP_TAG))
        }
        notificationMapController = mapRouter.getControllerWithTag(BASE_MAP_TAG) as BaseMapController
        // Listeners are reassigned on every view creation because the tagged map controller can
        // outlive the previous view.
        notificationMapController.onMarkerClickListener = this
        notificationMapController.onMapClickListener = this
        notificationMapController.onMapReadyListener = this

        var isLongClick = false
        view.bottomSheet.setOnClickListener {
            // Recenters on the marker; before onMapReady the marker is null and the click does
            // nothing.
            notificationMarker?.let { notificationMapController.centerOnEventMarker(it) }
        }
        view.bottomSheet.setOnLongClickListener {
            copyToClipBoard(text ?: "", notificationName ?: "")
            true
        }

        // Returning false leaves the long press unconsumed; the flag only tells the touch listener
        // below to copy on release.
        view.bottomSheet.contentsScrollView.linear.messageTextView.setOnLongClickListener {
            isLongClick = true
            false
        }

        // A long press on the message copies it once the finger is released
        view.bottomSheet.contentsScrollView.linear.messageTextView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                copyToClipBoard(text ?: "", notificationName ?: "")
                isLongClick = false
                true
            } else {
                // Each new touch clears the flag so a long press from an earlier gesture cannot
                // trigger a copy.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    isLongClick = false
                }
                // All other events go to the view's own handling, which is also what detects the
                // long press that sets the flag.
                v.onTouchEvent(event)
            }
        }

        view.clickableBackground.setOnClickListener {
            // Tapping the dimmed area behind an expanded sheet collapses it.
            val behavior = BottomSheetBehavior.from<View>(view.bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        val behavior = BottomSheetBehavior.from<View>(view.bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (!bottomSheetSmall) {
                    val clickableBackground = view.clickableBackground
                    // An offset of 0 hides the background; otherwise alpha follows the offset, so
                    // a sheet halfway open (0.5) gives alpha 0.5.
                    if (slideOffset == 0F)
                        clickableBackground.gone()
                    else {
                        clickableBackground.visible()
                        val alpha = slideOffset
                        clickableBackground.alpha = alpha
                    }
                }

            }

        })
        return view
    }

    override fun onMapClick() {

    }

    override fun onMarkerClick(data: Any?) {

    }

    // Forwards the flag to the top controller of the map's child router if it is a BaseMvpView;
    // without a view nothing happens.
    override fun update(isActive: Boolean) {
        val mapContainer = view?.mapContainer ?: return
        val childRouter = getChildRouter(mapContainer) ?: return
        if (childRouter.backstack.isNotEmpty() && childRouter.backstack.last()?.controller is BaseMvpView) {
            (childRouter.backstack.last().controller as BaseMvpView).update(isActive)
        }
    }

    override fun onMapReady() {
        val dpsToPx = 152f.dpToPx()
        notificationMapController.setMapPadding(0, 0, 0, dpsToPx)
        notificationMapController.mapEnable = true
        notificationMapController.isShowCurrentUnitAddress = false
        notificationMapController.showNavButton = true
        // The marker is placed at this controller's lat and lon, then added and centered before
        // the progress bar is hidden.
        notificationMarker = notificationMapController.createEventMarker(
            UnitEvent(
                point = Point(null, lat, lon),
                type = 4
            )
        )
        notificationMarker?.let { notificationMapController.addEventMarker(it) }
        notificationMarker?.let { notificationMapController.centerOnEventMarker(it) }
        showProgressBar(false)
    }

    // Uses view!!, so it must only be called while the view exists.
    fun showProgressBar(show: Boolean) = setVisible(show, view!!.progressBar)


    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Only a push entering this screen shows the progress bar; onMapReady is what hides it
        // again.
        if (changeType == ControllerChangeType.PUSH_ENTER) {
            showProgressBar(true)
        }
    }

    override fun unitSelected(unitId: Long?, unitName: String) {
    }

    override fun onNewViewStateInstance() {

    }

    override fun onRestored() {

    }

    companion object {
        private const val BASE_MAP_TAG = "BASE_MAP1"
    }
}
