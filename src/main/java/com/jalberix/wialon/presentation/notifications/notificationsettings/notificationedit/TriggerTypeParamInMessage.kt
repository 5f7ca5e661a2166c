/*
 * Shows a screen for editing a message-parameter trigger as a low and a high limit plus an
 * in-range or out-of-range choice, and reports the result to its target controller. The limits
 * come in through the listener constructor, which also stores them in args, or are read back by
 * the Bundle constructor. onCreateView fills the fields and wires watchers that show Done only
 * while both texts read as numbers with low not above high. It also adds focus handlers that copy
 * one limit into the other when a field is left empty or out of order. Pressing Done hides the
 * keyboard and calls parameterChanged on the target.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_notification_edit_params_in_messages.view.*

class TriggerTypeParamInMessage<T> : Controller
        where T : Controller,
              T : TriggerTypeParamInMessage.MessageParameterListener {

    // These defaults hold only until a constructor runs; both constructors overwrite all three.
    private var lowLimit: Double = 0.0
    private var highLimit: Double = 100.0
    private var isInRange: Boolean = true

    // Keeps the values in fields for this instance and in args under the keys the Bundle
    // constructor reads, and makes the listener the target controller so Done can reach it later;
    // T must be both a Controller and a MessageParameterListener.
    constructor(lowLimit: Double,
                highLimit: Double,
                isInRange: Boolean,
                listener: T) : super() {
        this.lowLimit = lowLimit
        this.highLimit = highLimit
        this.isInRange = isInRange
        args.putDouble("lowLimit", lowLimit)
        args.putDouble("highLimit", highLimit)
        args.putBoolean("isInRange", isInRange)
        targetController = listener
    }

    // Reads the three keys written by the other constructor; a missing key yields 0.0 or false
    // from Bundle, not the field defaults.
    constructor(args: Bundle) : super(args) {
        lowLimit = args.getDouble("lowLimit")
        highLimit = args.getDouble("highLimit")
        isInRange = args.getBoolean("isInRange")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return container._inflate(R.layout.controller_notification_edit_params_in_messages, false)
                .apply {
                    // The high text is set before any listener is attached, while the low text is
                    // set only at the end, after all of them.
                    highValueTextView.setText(highLimit.toString())
                    toolbar.setNavigationOnClickListener {
                        // Navigation goes to the activity's back handling and does nothing when no
                        // activity is attached.
                        activity?.onBackPressed()
                    }
                    // A lone "-" or "." is treated as zero while the user is still typing
                    lowValueTextView.onTextChanged {
                        // Done is first shown for any non-blank text; when the other field is
                        // blank this is the final result, so low "5" with an empty high leaves
                        // Done visible.
                        setVisible(!it.isBlank(), editDone)
                        if (!it.isBlank() && !highValueTextView.text.isBlank()) {
                            val highValue: String =
                                    if (highValueTextView.text.toString() == "-" || highValueTextView.text.toString() == ".") "0"
                                    else highValueTextView.text.toString()
                            val lowValue: String =
                                    if (lowValueTextView.text.toString() == "-" || lowValueTextView.text.toString() == ".") "0"
                                    else lowValueTextView.text.toString()
                            // Done stays hidden if either text is not a number, for example "-." or
                            // "1-2".
                            val low = lowValue.toDoubleOrNull()
                            val high = highValue.toDoubleOrNull()
                            // Example: low "-" becomes "0", and with high "5" Done shows; low "7"
                            // with high "5" hides it.
                            setVisible(low != null && high != null && low <= high, editDone)
                        }
                    }

                    highValueTextView.onTextChanged {
                        setVisible(!it.isBlank(), editDone)
                        if (!it.isBlank() && !lowValueTextView.text.isBlank()) {
                            val highValue: String =
                                    if (highValueTextView.text.toString() == "-" || highValueTextView.text.toString() == ".") "0"
                                    else highValueTextView.text.toString()
                            val lowValue: String =
                                    if (lowValueTextView.text.toString() == "-" || lowValueTextView.text.toString() == ".") "0"
                                    else lowValueTextView.text.toString()
                            // This is the same rule as for the low field, so both watchers keep
                            // Done visible only when low <= high, and hidden if either is no number.
                            val high = highValue.toDoubleOrNull()
                            val low = lowValue.toDoubleOrNull()
                            setVisible(high != null && low != null && high >= low, editDone)
                        }
                    }

                    // When high loses focus it is filled from low if empty, or replaced by low's
                    // raw text when both parse and high is below low, e.g. low "10" and high "4"
                    // turn high into "10".
                    highValueTextView.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            val highValue: String =
                                    if (highValueTextView.text.toString() == "-" || highValueTextView.text.toString() == ".") "0"
                                    else highValueTextView.text.toString()
                            val lowValue: String =
                                    if (lowValueTextView.text.toString() == "-" || lowValueTextView.text.toString() == ".") "0"
                                    else lowValueTextView.text.toString()
                            if (highValueTextView.text.isEmpty()) {
                                highValueTextView.setText(lowValueTextView.text)
                            } else
                                if (highValue.toDoubleOrNull()?.let { high -> lowValue.toDoubleOrNull()?.let { low -> high < low } } == true) {
                                    highValueTextView.setText(lowValueTextView.text)
                                }
                        }
                    }

                    // Mirror of the high handler: an empty low, or a low above high, takes high's
                    // raw text, e.g. low "8" and high "3" set low to "3".
                    lowValueTextView.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            val highValue: String =
                                    if (highValueTextView.text.toString() == "-" || highValueTextView.text.toString() == ".") "0"
                                    else highValueTextView.text.toString()
                            val lowValue: String =
                                    if (lowValueTextView.text.toString() == "-" || lowValueTextView.text.toString() == ".") "0"
                                    else lowValueTextView.text.toString()
                            if (lowValueTextView.text.isEmpty()) {
                                lowValueTextView.setText(highValueTextView.text)
                            } else
                                if (lowValue.toDoubleOrNull()?.let { low -> highValue.toDoubleOrNull()?.let { high -> low > high } } == true) {
                                    lowValueTextView.setText(highValueTextView.text)
                                }
                        }
                    }

                    lowValueTextView.setText(lowLimit.toString())
                    // Selects the radio button matching isInRange; Done reads the choice back as
                    // true only when inRadioButton is checked.
                    if (isInRange)
                        inOutRadioGroup.check(R.id.inRadioButton)
                    else inOutRadioGroup.check(R.id.outRadioButton)
                    editDone.setOnClickListener {
                        hideKeyboard()
                        // The same "-" and "." to "0" mapping is applied before parsing, and the
                        // target is cast to MessageParameterListener because targetController is
                        // typed only as Controller.
                        val highValue =
                                if (highValueTextView.text.toString() == "-" || highValueTextView.text.toString() == ".") "0"
                                else highValueTextView.text.toString()
                        val lowValue =
                                if (lowValueTextView.text.toString() == "-" || lowValueTextView.text.toString() == ".") "0"
                                else lowValueTextView.text.toString()
                        (targetController as MessageParameterListener).parameterChanged(lowValue.toDouble(), highValue.toDouble(), inOutRadioGroup.checkedRadioButtonId == R.id.inRadioButton)
                    }
                }
    }

    fun hideKeyboard() {
        // Fails with IllegalStateException when detached from an activity, and the cast requires
        // the host activity to be MainActivity.
        val activity = activity ?: throw IllegalStateException("Not attached to Activity")
        (activity as MainActivity).hideSoftKeyboard()
    }

    // Receives the parsed low and high limits, with true for the in-range choice and false for out
    // of range.
    interface MessageParameterListener {
        fun parameterChanged(lowValue: Double, highValue: Double, isInRange: Boolean)
    }
}
