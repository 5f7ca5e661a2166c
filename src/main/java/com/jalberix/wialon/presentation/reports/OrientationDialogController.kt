/*
 * Lets the user pick a page orientation (portrait or landscape) in a dialog and passes the choice
 * back to the controller that opened it. The listener-facing constructor stores the starting
 * choice in args and sets the caller as target. The Bundle constructor runs when the controller is
 * rebuilt and reads that choice back from args. onCreateView pre-checks the matching radio button.
 * OK reports the checked option to the target and then pops the dialog. Dismiss, or a tap on the
 * outer dialog_window frame, pops it without reporting.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate

/**
 * The bound makes the target both a Controller and a TypeListener, which is what lets the OK
 * handler cast targetController to TypeListener.
 */
class OrientationDialogController<T> : Controller
        where T : Controller, T : OrientationDialogController.TypeListener {

    private var selectedType: Orientation = Orientation.LANDSCAPE
    private lateinit var radioGroup: RadioGroup

    constructor(args: Bundle) : super(args) {
        // A missing key falls back to LANDSCAPE, so a bundle without the entry opens with the
        // landscape button checked.
        val eventType = args.getString(EXTRA_SELECTED_TYPE) ?: Orientation.LANDSCAPE.name
        // valueOf expects an enum name such as "PORTRAIT", which is the form the other constructor
        // writes; any other string throws IllegalArgumentException.
        selectedType = eventType.let(Orientation::valueOf)
    }

    constructor(selectedType: Orientation, listener: T) : super() {
        this.selectedType = selectedType
        // Storing name rather than value keeps the string in the form valueOf can parse back in
        // the Bundle constructor.
        args.putString(EXTRA_SELECTED_TYPE, selectedType.name)
        targetController = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_reports_change_orientation)
        when (selectedType) {
            Orientation.PORTRAIT -> view.findViewById<RadioGroup>(R.id.radio_group).check(R.id.portraitRadioButton)
            Orientation.LANDSCAPE -> view.findViewById<RadioGroup>(R.id.radio_group).check(R.id.albumRadioButton)
        }

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // If no button is checked, neither branch matches, so the listener is not called and
            // the dialog still closes.
            when (view.findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId) {
                R.id.albumRadioButton-> {
                    (targetController as TypeListener).typeChanged(Orientation.LANDSCAPE)
                }
                R.id.portraitRadioButton -> {
                    (targetController as TypeListener).typeChanged(Orientation.PORTRAIT)
                }
            }
            // The pop comes after the callback, so the target is told of the new orientation
            // before the dialog leaves the router.
            router.popController(this)
        }

        view.findViewById<Button>(R.id.btn_dismiss)
                .setOnClickListener { router.popController(this) }

        view.findViewById<FrameLayout>(R.id.dialog_window)
                .setOnClickListener { router.popController(this) }

        radioGroup = view.findViewById(R.id.radio_group)
        return view
    }

    interface TypeListener {
        fun typeChanged(currentType: Orientation)
    }

    companion object {
        private const val EXTRA_SELECTED_TYPE = "selectedType"

        /**
         * name is what goes into args; value is a separate string carried with each constant.
         */
        enum class Orientation(val value: String) {
            LANDSCAPE("landscap"), PORTRAIT("portrait")
        }
    }
}
