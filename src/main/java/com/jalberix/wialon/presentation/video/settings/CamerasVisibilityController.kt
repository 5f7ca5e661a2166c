/*
 * Shows sixteen fixed camera slots as checkboxes and flips each slot's availability in a
 * VideoSettingsPresentation held by this controller. When the controller is destroyed, it hands
 * the edited object to its target controller. The public constructor also stores the cameras in
 * args, so the Bundle constructor can rebuild them when the controller is recreated. The init
 * block runs before either constructor body, so its empty default is always replaced. The inner
 * adapter and view holder read and change the controller's cameras field directly.
 */
package com.jalberix.wialon.presentation.video.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate

class CamerasVisibilityController<T> private constructor() : Controller() where T : Controller, T : CamerasVisibilityController.CameraListListener {
    private var cameras: VideoSettingsPresentation

    constructor(cameras: VideoSettingsPresentation, listener: T) : this() {
        this.cameras = cameras
        // Stored so that the Bundle constructor can restore the same cameras when the controller
        // is recreated.
        args.putParcelable(KEY_CAMERAS, cameras)
        // T must be both a Controller and a CameraListListener, so it can be set as the target
        // here and cast back to the listener in onDestroy.
        targetController = listener
    }

    constructor(args: Bundle) : this() {
        // A bundle with no cameras entry gives an empty list, so every slot shows unchecked.
        cameras = args.getParcelable(KEY_CAMERAS) ?: VideoSettingsPresentation(mutableListOf())
    }

    init {
        cameras = VideoSettingsPresentation(mutableListOf())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_cameras_visibility)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity!!.onBackPressed() }

        view.findViewById<RecyclerView>(R.id.camerasRecyclerView).apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = CamerasListAdapter()
            // View type 0 is the only type the adapter uses, so the pool can keep every row view
            // for reuse.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        (targetController as CameraListListener?)!!.onCameraListChanged(cameras)
    }

    interface CameraListListener {
        fun onCameraListChanged(cameras: VideoSettingsPresentation)
    }

    inner class CamerasListAdapter : RecyclerView.Adapter<CamerasListAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_camera_visibility))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        // Fixed number of camera slots, numbered from 1
        override fun getItemCount(): Int {
            return 16
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            fun bind(position: Int) {
                // Position 0 shows the localized camera label plus "1", and position 15 shows it
                // plus "16".
                v.findViewById<TextView>(R.id.unitNameTextView).text = v.context.getString(R.string.cam) + " " + (position + 1)
                // Checked only when a camera with this id exists and is available; an id absent
                // from the list shows unchecked.
                v.findViewById<CheckBox>(R.id.checkBox).isChecked = cameras.cameras.find { it.id == position + 1 }?.isAvailable == true

                v.findViewById<CheckBox>(R.id.checkBox).setOnClickListener {
                    // Reads the current model at click time rather than the checkbox, e.g. at
                    // position 2, id 3 is disabled if it is available and enabled otherwise.
                    if (cameras.cameras.find { it.id == position + 1 }?.isAvailable == true) {
                        cameras.disable(position + 1)
                    } else {
                        cameras.enable(position + 1)
                    }
                }
            }
        }

    }

    companion object {
        const val KEY_CAMERAS: String = "cameras"
    }
}
