/*
 * Shows a unit's video features as tabs in a ViewPager, with one tab for each kind (live stream,
 * playback, files) that the unit's video commands support. PagerAdapter builds a position-to-tab
 * map once, in its init block. configureRouter then creates each page, or finds it again by tag,
 * and records it in menuItems, which the toolbar buttons and the page-change listener use to reach
 * the pages. update passes the active or inactive state to every page that implements BaseMvpView.
 * For camera and map visibility, the presenter calls showCamerasAndMapVisibilitySettingsDialog,
 * which pushes a dialog controller with this controller as its listener; the dialog's result comes
 * back through onCamerasAndMapVisibilitySettingsUpdate and goes to presenter.saveSettings.
 */
package com.jalberix.wialon.presentation.video.unitvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.data.wialon.AccessFlag
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.CamerasAndMapVisibilityController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import kotlinx.android.synthetic.main.controller_unit_video.view.*

class UnitVideoController : BaseViewStateController<UnitVideoContract.ContractView, UnitVideoContract.Presenter, UnitVideoState>,
    UnitVideoContract.ContractView,
    CamerasAndMapVisibilityController.StreamSettingsUpdateListener {

    // These values identify kinds of tab, not pager positions; menuForPositionMap links positions
    // to them, so a kind can sit at any position.
    companion object {
        const val TAB_STREAM = 0
        const val TAB_PLAYBACK = 1
        const val TAB_FILES = 2
    }

    private val unitId: Long
    private val unitName: String?
    private val unit: UnitModel?

    private var pagerAdapter: PagerAdapter? = null

    override fun createPresenter(): UnitVideoContract.Presenter = component.unitVideoPresenter

    override fun createViewState() = UnitVideoState()

    // The presenter gets the unit only when a fresh view state is made and the unit is non-null;
    // with a null unit it is not called at all.
    override fun onNewViewStateInstance() {
        unit?.let { presenter.onNewViewStateInstance(it) }
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
    }

    // Rebuilds the controller from its args Bundle; the keys must match the ones written in the
    // primary constructor.
    internal constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable("unit")
    )

    constructor(
        unitId: Long,
        unitName: String?,
        unit: UnitModel?
    ) {
        this.unitId = unitId
        this.unitName = unitName
        this.unit = unit

        // Storing the values in args lets the Bundle constructor rebuild this controller, and
        // PagerAdapter reads UnitId and UnitName back from these args for the live stream page.
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putParcelable("unit", unit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_unit_video, container, false)
        initViewPager(view)

        val toolbar = view.toolbar
        toolbar.title = unitName
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        val videoCamButton = toolbar.videoCamButton

        videoCamButton.setOnClickListener {
            unit?.let { presenter.onCamerasAndMapVisibilitySettingsClicked(it) }
        }

        // Visibility settings are available only with the "edit other" access right and when enabled remotely
        val accessLevel = unit?.userAccessLevel ?: 0L
        // The and-mask passes only if every bit of EDIT_OTHER is set in the access level; a null
        // unit gives level 0 and so false.
        val isSettingsVisible = (accessLevel and AccessFlag.EDIT_OTHER.value) == AccessFlag.EDIT_OTHER.value &&
                Firebase.remoteConfig.getBoolean("is_need_to_show_cameras_visibility_settings")

        val videoSettingsButton = toolbar.videoSettingsButton
        // This only sets the starting state. onPageSelected later sets videoSettingsButton from
        // the position and the rights check.
        setVisible(isSettingsVisible, videoSettingsButton)
        // With a null unit the click does nothing.
        videoSettingsButton.setOnClickListener {
            unit?.let { presenter.onVideoSettingsClick(it) }
        }

        val deleteFilesButton = toolbar.deleteFilesButton
        // This button is shown only while the files tab is selected, so a VideoFilesController is
        // in menuItems by then; first throws if none is found.
        deleteFilesButton.setOnClickListener {
            // This finds the files page among the configured pages, whatever its position.
            val fileFragment = pagerAdapter!!.menuItems.values.first { it is VideoFilesController } as VideoFilesController
            fileFragment.onDeleteFilesClicked()
        }

        return view
    }

    // Nothing happens while the controller has no activity.
    override fun update(isActive: Boolean) {
        activity?.let {
            if (isActive) {
                pagerAdapter?.updateTabs()
            } else {
                pagerAdapter?.stopUpdate()
            }
        }

    }
    // Builds pages with Conductor routers, one router per page, and keeps its own record of them
    // for the outer controller.
    class PagerAdapter(val controller: Controller, val unit: UnitModel?) : RouterPagerAdapter(controller) {

        /**
         * Keyed by pager position and filled only as configureRouter runs, so it holds only the
         * pages the pager has configured so far.
         */
        var menuItems: MutableMap<Int, Controller> = LinkedHashMap()
        var menuForPositionMap = mutableMapOf<Int, Int>()

        /**
         * For example, commands holding "_video_live" and "_video_download" but not playback give
         * {0: TAB_STREAM, 1: TAB_FILES} and a count of 2; playback needs both "_video_playback"
         * and "_video_timeline".
         */
        init {
            // Tabs take consecutive positions depending on the video commands the unit supports
            var position = 0
            val commands = unit?.videoCommands ?: emptyList()

            if (commands.contains("_video_live")) {
                menuForPositionMap[position] = TAB_STREAM
                position++
            }
            if (commands.contains("_video_playback") && commands.contains("_video_timeline")) {
                menuForPositionMap[position] = TAB_PLAYBACK
                position++
            }
            if (commands.contains("_video_download")) {
                menuForPositionMap[position] = TAB_FILES
            }
        }

        /**
         * A router with no root gets a new page; a router that already has a root has its page
         * looked up by tag, and the lookup tags must match the tags set by setRoot below. A
         * position missing from the map throws.
         */
        override fun configureRouter(router: Router, position: Int) {
            if (!router.hasRootController()) {
                val page = when (menuForPositionMap[position]) {
                    TAB_STREAM -> LiveStreamController(
                        controller.args.getLong("UnitId"),
                        controller.args.getString("UnitName"),
                        unit
                    )
                    TAB_PLAYBACK -> PlaybackController(unit)
                    TAB_FILES -> VideoFilesController(unit)
                    else -> throw IllegalArgumentException("No such tab")
                }
                menuItems[position] = page
            } else {
                val page = when (menuForPositionMap[position]) {
                    TAB_STREAM -> router.getControllerWithTag("LiveStreamController") as LiveStreamController
                    TAB_PLAYBACK -> router.getControllerWithTag("PlaybackController") as PlaybackController
                    TAB_FILES -> router.getControllerWithTag("FilesController") as VideoFilesController
                    else -> throw IllegalArgumentException("No such tab")
                }
                menuItems[position] = page
            }

            when (menuForPositionMap[position]) {
                TAB_STREAM -> router.setRoot(
                    RouterTransaction.with(menuItems[position]!!).tag("LiveStreamController")
                        .popChangeHandler(FadeChangeHandler(false))
                        .pushChangeHandler(FadeChangeHandler(false))
                )
                TAB_PLAYBACK -> router.setRoot(
                    RouterTransaction.with(menuItems[position]!!).tag("PlaybackController")
                        .popChangeHandler(FadeChangeHandler(false))
                        .pushChangeHandler(FadeChangeHandler(false))
                )
                TAB_FILES -> router.setRoot(
                    RouterTransaction.with(menuItems[position]!!).tag("FilesController")
                        .popChangeHandler(FadeChangeHandler(false))
                        .pushChangeHandler(FadeChangeHandler(false))
                )
            }
            // Rebinds the router's view to its page if needed after the root is set.
            router.rebindIfNeeded()
        }

        /**
         * The title is read from string resources through the activity, so this must only run
         * while the controller is attached.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (menuForPositionMap[position]) {
                TAB_STREAM -> controller.activity!!.getString(R.string.live_stream)
                TAB_PLAYBACK -> controller.activity!!.getString(R.string.playback)
                TAB_FILES -> controller.activity!!.getString(R.string.files)
                else -> throw IllegalArgumentException("No such tab")
            }.toString()
        }

        /**
         * Left empty, so the base adapter's own destroyItem handling does not run when a page
         * leaves the pager's range.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        /**
         * Equals the number of supported tabs, which is zero for a null unit or for a unit with
         * none of the commands.
         */
        override fun getCount(): Int {
            return menuForPositionMap.size
        }

        /**
         * Only pages already in menuItems that implement BaseMvpView are told to resume updating.
         */
        fun updateTabs() {
            menuItems.forEach {
                val item = it.value
                if (item is BaseMvpView) {
                    item.update(true)
                }
            }
        }

        /**
         * Stops updates on the same pages that updateTabs resumes.
         */
        fun stopUpdate() {
            menuItems.forEach {
                val item = it.value
                if (item is BaseMvpView) {
                    item.update(false)
                }
            }
        }
    }

    // The same rights check as in onCreateView, but without the remote config flag.
    private fun isVideoSettingsAllowed(): Boolean {
        val accessLevel = unit?.userAccessLevel ?: 0L
        return (accessLevel and AccessFlag.EDIT_OTHER.value) == AccessFlag.EDIT_OTHER.value
    }

    // The adapter is made once and reused when the view is rebuilt, so pages in menuItems outlive
    // a view rebuild; the value 3 covers the largest possible tab count.
    private fun initViewPager(view: View) {
        if (pagerAdapter == null) {
            pagerAdapter = PagerAdapter(this, unit).apply { setMaxPagesToStateSave(3) }
        }
        view.viewPager.apply {
            adapter = pagerAdapter
        }
        // A new listener is added on each call; it holds this call's view.
        view.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                // The camera and settings buttons compare the raw page position with TAB_STREAM,
                // so they follow the constant only when it is the first tab.
                view.deleteFilesButton?.visibility = if(pagerAdapter?.menuForPositionMap?.get(position) == TAB_FILES) View.VISIBLE else View.GONE
                view.videoCamButton?.visibility = if(position == TAB_STREAM) View.VISIBLE else View.GONE
                view.videoSettingsButton?.visibility = if(position == TAB_STREAM && isVideoSettingsAllowed()) View.VISIBLE else View.GONE


                // Here TAB_STREAM is used as a position key in menuItems; the safe cast gives null
                // when the page at position 0 is not a LiveStreamController, and then nothing is
                // stopped.
                if (position != TAB_STREAM) {
                    (pagerAdapter?.menuItems?.get(TAB_STREAM) as? LiveStreamController)?.stopAll()
                }
                // The playback page is found by its type, not its position, so its request stops
                // whenever the selected tab is anything but playback.
                if (pagerAdapter?.menuForPositionMap?.get(position) != TAB_PLAYBACK) {
                    (pagerAdapter?.menuItems?.values?.firstOrNull { it is PlaybackController } as? PlaybackController)?.stopRequest()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Tab labels come from PagerAdapter.getPageTitle.
        view.tabLayout.setupWithViewPager(view.viewPager)
    }

    // Called by the visibility dialog; saving is left to the presenter.
    override fun onCamerasAndMapVisibilitySettingsUpdate(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        presenter.saveSettings(unitId, unitStreamsSettings)
    }

    override fun showCamerasAndMapVisibilitySettingsDialog(targetUnitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        // The dialog gets this controller's unitId field, not targetUnitId. A push handler of
        // false keeps this view under the dialog, and a pop handler of true removes the dialog's
        // view when it closes.
        router.pushController(
            RouterTransaction.with(
                CamerasAndMapVisibilityController(
                    unitId,
                    unitStreamsSettings,
                    this
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }


}
