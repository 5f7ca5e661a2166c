/*
 * Shows a dialog-style picker with a "none" row and one radio button per notification type, and
 * passes the chosen tag to the target controller. The constructor stores the mode, an optional
 * preselected tag and the listener as target controller. onCreateView inflates the layout and
 * wires the buttons, and onAttach rebuilds the radio list every time the view attaches. Confirming
 * sends the checked button's tag to the listener and pops the controller; dismissing or tapping
 * the window frame only pops it.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback.save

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
import android.widget.TextView

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * The generic bound makes the caller be both a Controller, so it can be the target controller, and
 * a TagChosenListener, so the OK handler can cast the target back to the listener.
 */
class PlaybackTagChooseController<T> : Controller where T : Controller, T : PlaybackTagChooseController.TagChosenListener {

    interface TagChosenListener {
        fun tagChosen(tag: String)
    }

    enum class Mode {
        MODE_PLAYBACK, MODE_FILES
    }

    private var mode: Mode = Mode.MODE_PLAYBACK

    // used to store selected index between attach - detach events
    var selectedIndex: Int = 0

    // used to override initial tag used to check list of tags
    // null means the radio at selectedIndex is checked
    //"" means that we need check none tag from list, otherwise we need to look radio index in list by 'tag' property
    private var selectedTag: String? = null

    private lateinit var radioGroup: RadioGroup


    constructor(args: Bundle) : super(args)


    /**
     * The listener is held as Conductor's targetController rather than in a field, and the OK
     * handler reads it back from there.
     */
    constructor(listener: T, mode: Mode, selectedTag: String? = null) {
        this.mode = mode
        this.selectedTag = selectedTag

        targetController = listener
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_dialog_radio_group_layers)

        view.findViewById<TextView>(R.id.tv_title).text = resources!!.getString(R.string.tag)
        // In playback mode the confirm button reads "save to files"; in files mode it reads "ok".
        view.findViewById<Button>(R.id.btn_ok).text = resources!!.getString(if (mode == Mode.MODE_PLAYBACK) {
            R.string.save_to_files
        } else {
            R.string.ok
        })

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // When no radio is checked (-1), the listener is not called but the dialog still
            // closes.
            if (radioGroup.checkedRadioButtonId != -1) {

                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<View>(id) as RadioButton
                val idx = radioGroup.indexOfChild(radioButton)
                val r = radioGroup.getChildAt(idx) as RadioButton
                // This is "" for the "none" row and the notification's type for every other row.
                val tag = r.tag as String

                // Remembered so that on the next attach, with no selectedTag, the same row is
                // checked again.
                selectedIndex = idx

                (targetController as TagChosenListener).tagChosen(tag)
            }
            router.popController(this)
        }
        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener { router.popController(this) }
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener { router.popController(this) }

        // onAttach runs after onCreateView, so loadTags can rely on this lateinit being set.
        radioGroup = view.findViewById(R.id.radio_group)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        loadTags()
    }


    private fun loadTags() {
        // Removing old children first keeps repeated attaches from duplicating the rows.
        radioGroup.removeAllViews()

        val rb0 = RadioButton(activity!!)
        rb0.text = rb0.resources!!.getString(R.string.none)
        // The empty tag marks "none", so a selectedTag of "" checks this row.
        rb0.setTag("")
        rb0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        rb0.setTextColor(getColor(activity!!, R.color.text_default))
        rb0.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
        radioGroup.addView(rb0)
        // SPEED_GIS and DOWNTIME are left out of the selectable tags.
        NotificationType.values()
                .filter{it != NotificationType.SPEED_GIS && it != NotificationType.DOWNTIME}
                .forEach { notification ->
            val rb = RadioButton(activity!!)
            rb.text = getNameForType(activity!!, notification)
            rb.tag = notification.type
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            rb.setTextColor(getColor(activity!!, R.color.text_default))
            rb.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            radioGroup.addView(rb)
        }

        // If no child's tag equals selectedTag, no radio ends up checked.
        if (selectedTag != null) {

            for (i in 0 until radioGroup.childCount) {
                if (radioGroup.getChildAt(i).tag == selectedTag) {
                    radioGroup.check(radioGroup.getChildAt(i).id)
                }
            }
        } else {
            // With the default selectedIndex of 0 this checks the "none" row.
            radioGroup.check(radioGroup.getChildAt(selectedIndex).id)
        }

        // calc radio buttons height and prepare scroll view

        var totalHeight = 0

        for (i in 0 until radioGroup.childCount) {

            val v = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) uses UNSPECIFIED specs, so each row reports its natural height.
            v.measure(0, 0)

            val itemHeight = v.measuredHeight

            totalHeight += itemHeight
        }

        val params = view!!.findViewById<ScrollView>(R.id.scrollView).layoutParams
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y
        // 220 dp is reserved for the rest of the dialog. For example, a 1920 px screen at density
        // 3 gives a maximum of 1920 - 660 = 1260 px.
        val maxHeight = screenHeight - dpToPx(220f)
        // Example: 15 rows of 120 px each total 1800 px, which is more than 1260, so the scroll
        // view gets 1260 px and the remaining rows scroll.
        params.height = if (totalHeight < maxHeight) totalHeight else maxHeight
        view!!.findViewById<ScrollView>(R.id.scrollView).layoutParams = params
        view!!.findViewById<ScrollView>(R.id.scrollView).requestLayout()
        radioGroup.requestLayout()
    }

}
