/*
 * Offers a Conductor dialog for choosing one of a unit's available cameras, shown as radio buttons
 * in a scroll view. The target controller must implement CameraSelectorUpdateListener, and it is
 * called only when OK is pressed with a camera other than the one first selected. onCreateView
 * must assign radioGroup before onAttach fills it. The settings and the selected id are held only
 * in fields set by the three-argument constructor, so with the Bundle constructor onAttach adds no
 * buttons.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation

class CameraSelectorController<T> : Controller
where T : Controller, T : CameraSelectorController.CameraSelectorUpdateListener {

    // The camera id marked when the dialog opens, compared on OK to decide whether to notify the
    // target.
    private var selectedId: Int = 1
    private var settings: VideoSettingsPresentation? = null;
    private lateinit var radioGroup: RadioGroup

    companion object {
        const val TAG_MAP = "tag_map"
    }

    constructor(unitId: Int, unitStreamsSettings: VideoSettingsPresentation, listener: T) {
        this.selectedId = unitId
        this.settings = unitStreamsSettings
        // The target controller is cast to the listener interface when OK is pressed, so the
        // generic bound guarantees the cast.
        targetController = listener
    }

    constructor(args: Bundle) : super(args)


    interface CameraSelectorUpdateListener {
        fun onCameraSelectorUpdate(selectedCamId: Int, cameraName: String)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_select_camera)
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // -1 means no radio button is checked, in which case OK just closes the dialog.
            if (radioGroup.checkedRadioButtonId != -1) {

                val id = radioGroup.checkedRadioButtonId

                val radioButton = radioGroup.findViewById<RadioButton>(id)
                // The tag holds the camera id stored by addViews, which can differ from the view
                // id.
                val selectedId = radioButton.tag as Int
                val nextIndex = radioGroup.indexOfChild(radioButton)
                val s = radioGroup.getChildAt(nextIndex) as RadioButton
                // The text is the displayed name, including the label and id fallback for unnamed
                // cameras.
                val selectedName = s.text as String

                if(selectedId != this.selectedId)
                {
                    with(targetController as CameraSelectorUpdateListener){
                        onCameraSelectorUpdate(selectedId, selectedName)
                    }
                }
            }
            // OK pops the dialog whether or not a change was reported.
            this.router.popController(this)
        }
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            this.router.popController(this)
        }
        // A tap on the surrounding frame dismisses the dialog like the dismiss button.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            this.router.popController(this)
        }
        radioGroup = view.findViewById<RadioGroup>(R.id.radio_group)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        if(settings != null)
        {
            // Runs on every attach, and addViews clears the group first, so re-attaching does not
            // duplicate buttons.
            addViews(settings!!, view.context)
        }
    }



    private fun addViews(settings: VideoSettingsPresentation, context:Context) {
        var selected = 0
        radioGroup.removeAllViews()
        // The index counts only available cameras, so selected is a position in the filtered list.
        // If no camera matches selectedId, it stays 0 and the first button is checked.
        settings.cameras.filter { it.isAvailable }.withIndex().forEach { (i, it) ->

            val cameraName = if (it.name.isNotBlank()) it.name else "${context.getString(R.string.cam)} ${it.id}"

            val radioButton = RadioButton(activity)
            radioButton.tag = it.id
            radioButton.text = cameraName
            if(selectedId == it.id) {
                selected = i
            }
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            radioButton.setTextColor(activity!!.getColor(R.color.text_default))

            radioButton.setPadding(0f.dpToPx(), 12f.dpToPx(), 0f.dpToPx(), 12f.dpToPx())

            radioGroup.addView(radioButton)
        }

        radioGroup.check(radioGroup.getChildAt(selected).id)


        var verticalSize = 0;
        for (index in 0 until radioGroup.childCount)
        {
            val nextChild = radioGroup.getChildAt(index) as RadioButton

            // measure(0,0) passes UNSPECIFIED specs, so each button reports its natural height for
            // the sum.
            nextChild.measure(0,0)

            verticalSize +=  nextChild.measuredHeight
        }

        // Cap the scroll area height at the screen height minus a fixed offset
        val layoutParams = view!!.findViewById<ScrollView>(R.id.cameraScrollView).layoutParams
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // For example, a screen 2000 px tall at 2 px per dp gives 2000 - 440 = 1560 px.
        val height = size.y - 220f.dpToPx()

        // With that 1560 px cap, buttons totalling 900 px get a 900 px area, while 1800 px are
        // clipped to 1560 px and scroll.
        layoutParams.height = if(verticalSize >= height) height else verticalSize

        view!!.findViewById<ScrollView>(R.id.cameraScrollView).layoutParams = layoutParams
        view!!.findViewById<ScrollView>(R.id.cameraScrollView).requestLayout()
        radioGroup.requestLayout()

    }
}
