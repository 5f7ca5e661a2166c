/*
 * Provides a Conductor screen for editing a minimum and maximum visibility pair, each limited by
 * an input filter to integers from 1 to 19. The pair is kept in args so the Bundle constructor can
 * rebuild the screen. Text watchers show the done button only while both fields are filled and min
 * ≤ max. A click on done sends both numbers to the target controller and pops this screen.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_geofences_visibility.view.*

class EditVisibilityController<T>: Controller where T: Controller, T:EditVisibilityController.VisibilityListener {

    interface VisibilityListener {
        fun visibilityChanged(minVisibility: Int, maxVisibility: Int)
    }

    private var minVisibility = MIN_VISIBILITY
    private var maxVisibility = MAX_VISIBILITY

    // Accepts an edit only if the resulting text is a number within the allowed visibility range
    private val inputFilters = arrayOf<InputFilter>(InputFilter { source, start, end, dest, dstart, dend ->
        return@InputFilter try {
            // Rebuilds the text the field would hold after the edit by cutting dstart..dend out of
            // dest and inserting source at dstart. For example, dest "1" with "9" typed at
            // position 1 gives "19", which is kept, while "2" typed there gives "12".
            val input = (dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length)).substring(0, dstart) + source.toString() + (dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length)).substring(dstart, (dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length)).length)
            val visibility = Integer.parseInt(input)
            // Returning null keeps the edit and returning an empty string drops the typed text.
            // Non-digits, "20" or "0" are rejected. A pure deletion has an empty source anyway, so
            // it still goes through even when the result is empty or out of range.
            if (visibility in MIN_VISIBILITY..MAX_VISIBILITY) null else ""
        } catch (e: NumberFormatException) { "" }
    })

    // Called when the screen is opened. It stores the range in args for recreation and sets the
    // listener as targetController, which the done click later casts to VisibilityListener.
    constructor(minVisibility: Int, maxVisibility: Int, listener: T) : super() {
        this.minVisibility = minVisibility
        this.maxVisibility = maxVisibility
        args.putInt(ARG_MIN_VISIBILITY, minVisibility)
        args.putInt(ARG_MAX_VISIBILITY, maxVisibility)
        targetController = listener
    }

    // Restore path. Bundle.getInt returns 0 for a key that is missing.
    constructor(args: Bundle): super(args) {
        minVisibility = args.getInt(ARG_MIN_VISIBILITY)
        maxVisibility = args.getInt(ARG_MAX_VISIBILITY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = container._inflate(R.layout.controller_geofences_visibility)

        initTextViews(rootView)
        rootView.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // Parses both fields as integers, hands them to the target and removes this controller
        // from the router.
        rootView.editDone.setOnClickListener {
            hideKeyboard()
            (targetController as VisibilityListener).visibilityChanged(rootView.minVisibilityTextView.text.toString().toInt(), rootView.maxVisibilityTextView.text.toString().toInt())
            router.popController(this)

        }

        return rootView
    }

    private fun initTextViews(rootView: View) {
        rootView.minVisibilityTextView.setText(minVisibility.toString())
        rootView.maxVisibilityTextView.setText(maxVisibility.toString())
        // The filters are attached after setText, so the initial values are not checked by them.
        rootView.minVisibilityTextView.filters = inputFilters
        rootView.maxVisibilityTextView.filters = inputFilters
        // Both watchers apply the same rule from either side. For example, min "5" with max "3"
        // hides done, and min "5" with max "" hides it too.
        rootView.minVisibilityTextView.onTextChanged {
            setVisible(it.isNotBlank() && rootView.maxVisibilityTextView.text.isNotBlank(), rootView.editDone)
            if(it.isNotBlank() && rootView.maxVisibilityTextView.text.isNotBlank()) {
                setVisible(rootView.minVisibilityTextView.text.toString().toInt() <= rootView.maxVisibilityTextView.text.toString().toInt(), rootView.editDone)
            }
        }
        rootView.maxVisibilityTextView.onTextChanged {
            setVisible(it.isNotBlank() && rootView.minVisibilityTextView.text.isNotBlank(), rootView.editDone)
            if(it.isNotBlank() && rootView.minVisibilityTextView.text.isNotBlank()) {
                setVisible(rootView.maxVisibilityTextView.text.toString().toInt() >= rootView.minVisibilityTextView.text.toString().toInt(), rootView.editDone)
            }
        }
    }

    private fun hideKeyboard() {
        activity?.let { hideSoftKeyboard(it) }
    }

    companion object {
        /**
         * Keys under which the range is kept in the controller's args Bundle.
         */
        private const val ARG_MIN_VISIBILITY = ".min_visibility"
        private const val ARG_MAX_VISIBILITY = ".max_visibility"

         /**
          * Range accepted by the input filter.
          */
         const val MIN_VISIBILITY = 1
         const val MAX_VISIBILITY = 19
    }
}
