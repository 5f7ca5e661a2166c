/*
 * Shows one row per camera from a shared VideoSettingsPresentation, where the user can rename a
 * camera and toggle its auto-save flag. Edits are written straight into the shared cameras list,
 * and each one is reported through OnVideoSettingChangedListener with the whole settings object.
 * Only one row at a time edits its name; camInEditNameMode records which, nameLayerChanged moves
 * that marker and rebinds the old row, and bind switches the name field between editing and
 * viewing looks. Unavailable cameras stay in the list but are bound as hidden, zero-size rows.
 */
package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.afterTextChanged
import com.jalberix.wialon.presentation.support.views.BackPressedEditText
import kotlinx.android.synthetic.main.item_camera_settings.view.*

class VideoSettingsListAdapter(val videoSettings: VideoSettingsPresentation,
                               private val onVideoSettingChangedListener: OnVideoSettingChangedListener) :
    RecyclerView.Adapter<VideoSettingsListAdapter.ViewHolder>() {
    // Adapter position of the row whose name is being edited, or -1 when no row is editing.
    private var camInEditNameMode: Int = -1

    interface OnVideoSettingChangedListener {
        fun onVideoSettingChanged(settings: VideoSettingsPresentation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        parent._inflate(R.layout.item_camera_settings)
    )

    // Only the previously editing row is rebound here, so callers that open a new row must also
    // rebind it, as the name layer click does. Passing -1 closes editing without opening another
    // row.
    fun nameLayerChanged(position: Int) {
        val previousEditPosition = camInEditNameMode
        camInEditNameMode = position
        if (previousEditPosition != -1) {
            notifyItemChanged(previousEditPosition)
        }
    }
    fun setViewingMode(editView: AppCompatEditText){
        editView.isFocusable = false
        editView.isFocusableInTouchMode = false
        editView.isClickable = false
        // With no background the name reads as plain text, and bind treats a null background as
        // the sign that the field is in viewing mode.
        editView.background = null

        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editView.windowToken, 0)
    }

    fun setEditingMode(editView: AppCompatEditText){
        editView.isFocusable = true
        editView.isFocusableInTouchMode = true
        editView.isClickable = true
        editView.background = null
        // A fresh AppCompatEditText supplies the default edit-field background. Once it is
        // non-null, bind does not call this again on later rebinds.
        editView.background = AppCompatEditText(editView.context).background
        editView.requestFocus()
        //Show keyboard
        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    // Unavailable cameras are counted too; bind hides them instead of leaving them out.
    override fun getItemCount(): Int = videoSettings.cameras.size

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        var previousCameraName = ""

        init {
            // Set once per holder, so it uses adapterPosition rather than a captured position,
            // because the holder is reused for other rows.
            view.cameraName.afterTextChanged { name ->
                videoSettings.cameras[adapterPosition].name = name
                onVideoSettingChangedListener.onVideoSettingChanged(videoSettings)
            }
            // Tapping the row or its title ends any name editing.
            view.setOnClickListener { nameLayerChanged(-1) }
            view.titleTextView.setOnClickListener { nameLayerChanged(-1) }
            view.cameraName.onImeBackListener = (object : BackPressedEditText.OnImeBackListener {
                override fun onImeBack(editText: BackPressedEditText) {
                    nameLayerChanged(-1)
                }
            })
            // The second lambda argument is the editor action id, not a key code. Returning false
            // lets the default handling of the action go on.
            view.cameraName.setOnEditorActionListener { _, keyCode, _ ->
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    nameLayerChanged(-1)
                }

                false
            }
        }
        fun bind(position: Int) {
            if (videoSettings.cameras[position].isAvailable) {
                itemView.visibility = View.VISIBLE
                // Full-size params are set again because a reused holder may still carry the 0x0
                // params from a hidden camera.
                itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                view.titleTextView.text =
                    view.context.getString(R.string.cam) + " ${videoSettings.cameras[position].id}"

                // A blank stored name shows the cam label plus the id, for example the label
                // followed by " 3" for camera 3.
                view.cameraName.setText(videoSettings.cameras[position].name.ifBlank {
                    view.context.getString(R.string.cam) + " ${videoSettings.cameras[position].id}"
                })

                val flags = videoSettings.cameras[position].flags
                // Tests the auto-save bit: flags 3 gives a checked switch, flags 1 an unchecked
                // one.
                view.autoSaveSwitch.isChecked = flags and VideoSettingsPresentation.FLAG_AUTO_SAVE != 0
                view.autoSaveLayer.setOnClickListener {
                    view.autoSaveSwitch.isChecked = !view.autoSaveSwitch.isChecked
                    // Xor flips only the auto-save bit, so 3 becomes 1 and FLAG_VISIBLE is kept.
                    videoSettings.cameras[position].flags = videoSettings.cameras[position].flags xor VideoSettingsPresentation.FLAG_AUTO_SAVE
                    nameLayerChanged(-1)
                    onVideoSettingChangedListener.onVideoSettingChanged(videoSettings)
                }

                // Remembers the stored name on gaining focus, and puts it back if the field is
                // blank when focus leaves.
                view.cameraName.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus.not() && view.cameraName.text.isNullOrBlank()) view.cameraName.setText(previousCameraName)
                    if (hasFocus) previousCameraName = videoSettings.cameras[position].name
                }

                view.cameraNameLayer.setOnClickListener {
                    nameLayerChanged(position)
                    notifyItemChanged(position)
                }
                // The null-background check keeps a rebind of the row already being edited from
                // requesting focus and the keyboard again.
                if (position == camInEditNameMode) {
                    if (view.cameraName.background == null) {
                        setEditingMode(view.cameraName)
                        view.cameraNameLayer.isClickable = false
                    }

                } else {
                    setViewingMode(view.cameraName)
                    view.cameraNameLayer.isClickable = true
                }
            } else {
                itemView.visibility = View.GONE
                // Zero-size params keep the row in the adapter without taking any space.
                itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            }
        }
    }
    // Replaces the list inside the held settings object, not the object itself, and then redraws
    // every row.
    fun update(settings: VideoSettingsPresentation) {
        videoSettings.cameras = settings.cameras
        notifyDataSetChanged()
    }
}
