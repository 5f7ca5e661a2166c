/*
 * Edits a unit's video settings in a list and can open CamerasVisibilityController to choose which
 * cameras are visible. The current settings live in a field that is copied into args whenever it
 * changes, so the Bundle constructor rebuilds the controller with the latest edits. When the
 * cameras screen is destroyed, it calls onCameraListChanged, which copies its camera list into the
 * settings and refreshes the adapter. When this controller is destroyed, the settings are turned
 * into triples and passed to the presenter to be saved.
 */
package com.jalberix.wialon.presentation.video.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation.Companion.toTripleList

class VideoSettingsController : BaseViewStateController<VideoSettingsContract.ContractView, VideoSettingsContract.Presenter, VideoSettingsState>, VideoSettingsContract.ContractView, CamerasVisibilityController.CameraListListener {

    override fun onNewViewStateInstance() {}

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    constructor(unitId: Long, settings: VideoSettingsPresentation) : super() {
        this.settings = settings
        args.putParcelable(KEY_VIDEO_SETTINGS, settings)
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
    }

    /**
     * Both keys are read back; a bundle without the settings entry throws at the !!.
     */
    constructor(args: Bundle) : this(args.getLong(KEY_UNIT_ID), args.getParcelable(KEY_VIDEO_SETTINGS)!!)

    private val unitId: Long
    private var settings: VideoSettingsPresentation

    override fun createPresenter(): VideoSettingsContract.Presenter {
        return component.getVideoSettingsPresenter()
    }

    override fun createViewState(): VideoSettingsState {
        return VideoSettingsState()
    }

    lateinit var videoSettingsListAdapter: VideoSettingsListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = container._inflate(R.layout.controller_video_settings)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        // Each edit in the list replaces the held settings and rewrites args, keeping recreation
        // in step with the screen.
        videoSettingsListAdapter = VideoSettingsListAdapter(settings, object : VideoSettingsListAdapter.OnVideoSettingChangedListener {
            override fun onVideoSettingChanged(settings: VideoSettingsPresentation) {
                this@VideoSettingsController.settings = settings
                args.putParcelable(KEY_VIDEO_SETTINGS, settings)
            }
        })

        view.findViewById<RecyclerView>(R.id.camerasRecyclerView).apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = videoSettingsListAdapter
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            // Every scroll state change, including drag start and idle, hides the soft keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    this@VideoSettingsController.hideKeyboard()
                }
            })
        }

        view.findViewById<TitleSubtitleView>(R.id.setOfCameras).setOnClickListener {
            // Passes the same settings object and this controller as target; the cameras screen
            // changes that object, and it reports back through onCameraListChanged.
            router.pushController(RouterTransaction.with(CamerasVisibilityController(settings, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
            )
        }

        return view
    }

    override fun onRestored() {
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach, including the return from the cameras screen.
        videoSettingsListAdapter.nameLayerChanged(-1)
    }

    override fun onDestroy() {
        // Saving happens before super.onDestroy and needs the activity for the conversion; the !!
        // throws if the activity is gone.
        presenter.updateVideoSettings(unitId, settings.toTripleList(activity!!))
        super.onDestroy()
    }

    override fun onCameraListChanged(cameras: VideoSettingsPresentation) {
        // Only the camera list is copied; the other settings fields keep their current values.
        settings.cameras = cameras.cameras
        videoSettingsListAdapter.update(cameras)
    }

    override fun update(isActive: Boolean) {
    }

    companion object {

        const val KEY_UNIT_ID = "unitId"
        const val KEY_VIDEO_SETTINGS = "videoSettingsModel"
        const val TAG = "VideoSettingsController"
    }
}
