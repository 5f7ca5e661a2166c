/*
 * Shows a dialog for choosing between the two speed trigger types, "speed" and "speeding_gis",
 * which map to the fixed and road radio buttons. The current type is passed in and also stored in
 * args, so the Bundle constructor can restore it. The view then preselects the matching button. OK
 * reports the checked type to the target controller through TypeListener and then pops the dialog.
 * Dismiss and taps on the outer window pop it without reporting.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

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

class TriggerTypeSpeedDialog<T> : Controller where T : Controller, T : TriggerTypeSpeedDialog.TypeListener {

    private var selectedType = "speed"
    private lateinit var radioGroup: RadioGroup

    constructor(selectedType: String, listener: T) {
        this.selectedType = selectedType
        args.putString("selectedType", selectedType)
        // T must be both a Controller and a TypeListener, which is what lets the OK handler cast
        // targetController to TypeListener.
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        // A missing key falls back to "speed", the same default as the field.
        selectedType = args.getString("selectedType") ?: "speed"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_change_type_speed)

        // Any other type string leaves no button checked.
        when (selectedType) {
            "speed" -> view.findViewById<RadioGroup>(R.id.radio_group).check(R.id.fixedRadioButton)
            "speeding_gis" -> view.findViewById<RadioGroup>(R.id.radio_group).check(R.id.roadRadioButton)
        }

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // When no button is checked, neither branch runs, so nothing is reported but the
            // dialog still closes.
            when (view.findViewById<RadioGroup>(R.id.radio_group).checkedRadioButtonId) {
                R.id.fixedRadioButton -> (targetController as TypeListener).typeChanged("speed")
                R.id.roadRadioButton -> (targetController as TypeListener).typeChanged("speeding_gis")
            }
            router.popController(this)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this)
        }

        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }
        radioGroup = view.findViewById(R.id.radio_group)
        return view
    }

    interface TypeListener {
        fun typeChanged(currentType: String)
    }
}
