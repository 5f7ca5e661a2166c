/*
 * Shows a dialog-style list of checkboxes, one for the main map and one per enabled camera, so the
 * user can choose which to show for a unit. onAttach builds the rows from the stored
 * UnitStreamsSettings and sizes the scroll view to fit them. Pressing OK reads the checkboxes back
 * into a new UnitStreamsSettings, passes it with the unit id to the target controller, and pops
 * this controller. The OK handler relies on the map checkbox being the first child and on each
 * later child carrying an Int camera id as its tag.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * T must be both a Controller and a StreamSettingsUpdateListener, so the listener can be stored as
 * the target controller.
 */
class CamerasAndMapVisibilityController<T : Controller> : Controller
        where T : CamerasAndMapVisibilityController.StreamSettingsUpdateListener {

    companion object {
        const val TAG_MAP = "tag_map"
    }

    private lateinit var linearLayout: LinearLayout

    private var unitId: Long = 0
    private var settings: UnitStreamsSettings? = null

    constructor(args: Bundle) : super(args)

    // Rows are only built when settings come through this constructor, because the Bundle
    // constructor leaves settings null.
    constructor(unitId: Long, unitStreamsSettings: UnitStreamsSettings, listener: T) : super() {
        this.unitId = unitId
        settings = unitStreamsSettings
        targetController = listener
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedViewState: Bundle?
    ): View {

        val view = container._inflate(R.layout.controller_settings_visible_cameras)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // The result is a new object built only from the checkbox rows, not a copy of the
            // stored settings.
            val settings = UnitStreamsSettings()
            (0 until linearLayout.childCount).forEach { index ->
                val checkBox = linearLayout.getChildAt(index) as CheckBox
                if (index == 0) {
                    settings.isMainMapVisible = checkBox.isChecked
                } else {
                    settings.camerasList.add(
                            StreamCamera(
                                    id = checkBox.tag as Int,
                                    isVisible = checkBox.isChecked,
                                    name = checkBox.text.toString(),
                                    isMapVisibleOnFullScreen = this.settings
                                            ?.camerasList
                                            ?.firstOrNull { it.id == checkBox.tag as Int }
                                            ?.isMapVisibleOnFullScreen
                            )
                    )
                }
            }
            (targetController as StreamSettingsUpdateListener)
                    .onCamerasAndMapVisibilitySettingsUpdate(unitId, settings)
            router.popController(this)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener { router.popController(this) }
        // Tapping the dialog's outer frame dismisses it like the dismiss button, without reporting
        // any changes.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener { router.popController(this) }

        linearLayout = view.findViewById(R.id.checkBoxesLinearLayout)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Copied to a local val so the null check smart-casts the mutable property.
        val settings = settings
        if(settings != null){
            addViews(settings, view.context)
        }
    }

    private fun addViews(settings: UnitStreamsSettings, context: Context) {
        // onAttach can run more than once, so old rows are cleared first to avoid duplicates.
        linearLayout.removeAllViews()
        val mapCheckBox = CheckBox(activity)
        mapCheckBox.tag = TAG_MAP
        mapCheckBox.setText(R.string.map)
        mapCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        mapCheckBox.setTextColor(getColor(activity!!, R.color.text_default))
        mapCheckBox.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
        mapCheckBox.isChecked = settings.isMainMapVisible
        linearLayout.addView(mapCheckBox)
        // The map row must already be at index 0 before camera rows are added, because the OK
        // handler reads index 0 as the map.
        settings.camerasList
                .asSequence()
                .filter { it.isEnabled }
                .forEach { camera ->

                    val cameraName = camera.name.ifBlank {
                        "${context.getString(R.string.cam)} ${camera.id}"
                    }

                    val checkBox = CheckBox(activity)
                    checkBox.tag = camera.id
                    checkBox.text = cameraName
                    checkBox.isChecked = camera.isVisible
                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    checkBox.setTextColor(getColor(activity!!, R.color.text_default))
                    checkBox.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                    linearLayout.addView(checkBox)
                }

        var lHeight = 0
        (0 until linearLayout.childCount).forEach { i ->
            val checkBox = linearLayout.getChildAt(i) as CheckBox

            // Both specs set to 0 mean UNSPECIFIED, so measuredHeight is each row's natural
            // height.
            checkBox.measure(0, 0)
            lHeight += checkBox.measuredHeight //checkbox height

        }

        val lParams = view!!.findViewById<ScrollView>(R.id.settingsScrollView).layoutParams
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // The cap leaves 220dp of screen free. For example, if size.y is 2000 and dpToPx(220f) is
        // 577, the cap is 1423, so rows totalling 1440 scroll while rows totalling 900 fit without
        // scrolling.
        val biggestAllowedHeight = size.y - dpToPx(220f)

        lParams.height = if (lHeight >= biggestAllowedHeight) {
            biggestAllowedHeight
        } else {
            lHeight
        }

        view!!.findViewById<ScrollView>(R.id.settingsScrollView).layoutParams = lParams
        // The new height only takes effect after a fresh layout pass.
        view!!.findViewById<ScrollView>(R.id.settingsScrollView).requestLayout()
    }

    // Implemented by the target controller, which receives the rebuilt settings when OK is
    // pressed.
    interface StreamSettingsUpdateListener {
        fun onCamerasAndMapVisibilitySettingsUpdate(unitId: Long, unitStreamsSettings: UnitStreamsSettings)
    }
}
