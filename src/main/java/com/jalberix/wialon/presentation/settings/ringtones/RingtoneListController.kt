/*
 * Shows a dialog of ringtones as radio buttons, plays each one as it is checked, and reports the
 * last checked index to the target controller when OK is pressed. The first constructor stores the
 * starting index in args so that the bundle constructor can restore it when the controller is
 * recreated. onAttach creates a player and builds the buttons from two parallel string arrays, and
 * onDetach stops and releases whatever player is current. Button ids are the array indexes, which
 * is what ties checkedId, selectedRingtone and getSoundRawResource together.
 */
package com.jalberix.wialon.presentation.settings.ringtones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.media.MediaPlayer
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor

/**
 * Displays dialog with a list of ringtones as radio buttons.
 */
class RingtoneListController<T> : Controller where T : Controller, T : RingtoneListController.RingtoneListListener {

    interface RingtoneListListener {
        fun onRingtoneSelected(ringtoneId: Int)
    }

    companion object {
        const val KEY_SELECTED_RINGTONE = "selected_ringtone"
    }

    private lateinit var radioGroup: RadioGroup
    private var player: MediaPlayer? = null
    private var selectedRingtone: Int = 0


    /**
     * The listener becomes targetController, so it is reached later by a cast rather than held in
     * a field.
     */
    constructor(selectedRingtone: Int, listener: T) {
        this.selectedRingtone = selectedRingtone
        this.args.putInt(KEY_SELECTED_RINGTONE, selectedRingtone)
        this.targetController = listener
    }

    @Suppress("unused")
    constructor(args: Bundle) : super(args) {
        this.selectedRingtone = args.getInt(KEY_SELECTED_RINGTONE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_ringtone_list)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            if (radioGroup.checkedRadioButtonId != -1) { // if we have some radio button selected
                (targetController as RingtoneListListener).onRingtoneSelected(selectedRingtone)
            }
            router.popController(this@RingtoneListController)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener {
            router.popController(this@RingtoneListController)
        }

        // Tapping the surrounding window area closes the dialog the same way as the dismiss
        // button, without reporting a selection.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this@RingtoneListController)
        }

        radioGroup = view.findViewById(R.id.soundsRadioGroup)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        player = MediaPlayer()
        loadSoundNames()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        try {
            // Stopping is attempted only while the player is playing, but release runs in either
            // case. An IllegalStateException from a player in a bad state is caught and printed.
            if (player?.isPlaying == true) player?.stop()
            player?.release()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    private fun loadSoundNames() {
        val activity = activity ?: return
        val soundValues = activity.resources.getStringArray(R.array.sounds_values) ?: return
        val soundNames = activity.resources.getStringArray(R.array.sounds_names) ?: return

        radioGroup.removeAllViews()
        // Falls back to index 0 when selectedRingtone is outside the array range, for example 7
        // with five sounds.
        var selectedId = 0
        soundValues.forEachIndexed { i, alias ->
            val radioButton = RadioButton(activity).apply {
                text = soundNames[i]
                id = i
                this.tag = alias
                this.textSize = 16f
                setTextColor(getColor(activity, R.color.text_default))
                setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            }
            if (i == selectedRingtone) {
                selectedId = i
            }
            radioGroup.addView(radioButton)
        }

        // This check happens before the listener is set below, so the initial selection does not
        // start playback.
        radioGroup.check(radioGroup.getChildAt(selectedId).id)

        var isPlayerReleased = true // tracks whether the current player has already been released
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (!isPlayerReleased && player != null && player!!.isPlaying) {
                player!!.stop()
                player!!.release()
                isPlayerReleased = true
            }

            val soundRawResource = getSoundRawResource(checkedId)
            // getIdentifier returns 0 when no raw resource matches the alias. In that case nothing
            // plays, but the index is still recorded as the selection.
            if (soundRawResource != 0) {
                isPlayerReleased = false
                player = MediaPlayer.create(this@RingtoneListController.activity, soundRawResource)
                player!!.start()
            }
            selectedRingtone = checkedId
        }
    }

    private fun getSoundRawResource(position: Int): Int {
        val soundValues = resources?.getStringArray(R.array.sounds_values)
        // Positions outside the array, such as -1 when the group's check is cleared, map to 0.
        if (position >= 0 && position < soundValues!!.size) {
            return resources!!.getIdentifier(soundValues[position], "raw", activity!!.packageName)
        }
        return 0
    }
}
