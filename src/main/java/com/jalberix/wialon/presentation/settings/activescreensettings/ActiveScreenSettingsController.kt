/*
 * Shows the block-screen options as a dialog-like list of radio buttons and reports the chosen one
 * to the controller that opened it. The starting choice comes from the constructor or is restored
 * from the args Bundle. The radio buttons are rebuilt on every attach, after onCreateView has set
 * radioGroup. A checked-change listener keeps selectedActiveScreenSetting in step with the checked
 * button. OK sends that value to targetController and closes the dialog, while the dismiss button
 * or a tap on the outer frame only close it. A MediaPlayer is created on attach and released on
 * detach.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsContract.ContractView
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsContract.Presenter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * The two bounds on T make the listener both a Controller, so it can serve as targetController,
 * and an ActiveScreenSettingsListener, so OK can call it.
 */
class ActiveScreenSettingsController<T> : BaseViewStateController<ContractView, Presenter, ActiveScreenSettingsState>, ContractView
        where T : Controller, T : ActiveScreenSettingsController.ActiveScreenSettingsListener {

    private var player: MediaPlayer? = null
    // Holds a position in the block-screen arrays, since each radio button's id is its index.
    private var selectedActiveScreenSetting: Int = 0

    private lateinit var radioGroup: RadioGroup

    override fun createViewState() = ActiveScreenSettingsState()

    override fun onNewViewStateInstance() {
    }

    override fun createPresenter(): ActiveScreenSettingsPresenter {
        return component.getActiveScreenSettingsPresenter()
    }

    // Putting the value into args lets the Bundle constructor restore it when Conductor recreates
    // this controller.
    constructor(selectedActiveScreenSetting: Int, listener: T) : super() {
        this.selectedActiveScreenSetting = selectedActiveScreenSetting
        args.putInt(KEY_ACTIVE_SCREEN_SETTING, selectedActiveScreenSetting)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        selectedActiveScreenSetting = args.getInt(KEY_ACTIVE_SCREEN_SETTING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_active_screen_settings)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // A checked id of -1 means nothing is selected; in that case nothing is reported, but
            // the dialog still closes.
            if (radioGroup.checkedRadioButtonId != -1) {
                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<View>(id) as RadioButton
                val idx = radioGroup.indexOfChild(radioButton)
                val r = radioGroup.getChildAt(idx) as RadioButton

                (targetController as ActiveScreenSettingsListener).onActiveScreenSettingSelected(selectedActiveScreenSetting)
            }

            router.popController(this@ActiveScreenSettingsController)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this@ActiveScreenSettingsController)
        }

        val dialog = view.findViewById<FrameLayout>(R.id.dialog_window)
        // A tap on the surrounding frame closes the dialog without reporting a choice.
        dialog.setOnClickListener { router.popController(this@ActiveScreenSettingsController) }

        // loadSettingsNames uses this field, so it must be set before onAttach runs.
        radioGroup = view.findViewById(R.id.settingsRadioGroup)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // A new player is made on each attach and released in onDetach.
        player = MediaPlayer()
        loadSettingsNames()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        if (player != null) {
            // A playing player is stopped before it is released.
            if (player!!.isPlaying) player!!.stop()
        }

        player?.release()
    }

    private fun loadSettingsNames() {
        // Without an attached activity no buttons are built.
        val names = activity?.resources?.getStringArray(R.array.block_screen_entries) ?: return
        val values = activity?.resources?.getStringArray(R.array.block_screen_values) ?: return
        // Falls back to the last entry when the stored setting matches none of them
        var selectedInd = names.size - 1

        radioGroup.removeAllViews()
        // For example, with four names and a stored setting of 7, no index matches, so selectedInd
        // stays 3 and the last button is checked.
        for (settingNumber in names.indices) {
            val radioButton = RadioButton(activity)

            with(radioButton) {
                // Label and tag come from values at the same index as names, so values needs at
                // least as many entries as names.
                text = values[settingNumber]
                // Using the index as the id makes checkedId equal to the setting number, starting
                // at 0.
                id = settingNumber
                tag = values[settingNumber]
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(getColor(activity!!, R.color.text_default))
                setPadding(0f.dpToPx(), 12f.dpToPx(), 0f.dpToPx(), 12f.dpToPx())
            }

            if (settingNumber == selectedActiveScreenSetting) selectedInd = settingNumber
            radioGroup.addView(radioButton)
        }

        // The initial check happens before the listener is set, so it leaves
        // selectedActiveScreenSetting unchanged.
        radioGroup.check(radioGroup.getChildAt(selectedInd).id)

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedActiveScreenSetting = checkedId
        }
    }

    interface ActiveScreenSettingsListener {
        fun onActiveScreenSettingSelected(settingId: Int)
    }

    companion object {
        const val KEY_ACTIVE_SCREEN_SETTING = "active_screen_setting"
    }
}
