/*
 * Lets the user choose how long a shared location link lasts for the given units. Preset views and
 * a time picker both turn the choice into seconds and pass it with the unit ids to the presenter.
 * The presenter answers through onLocatorUrlCreated, which either opens a share chooser or shows
 * an error toast, then closes this controller. Unit ids live in args so the Bundle constructor can
 * rebuild the controller after recreation.
 */
package com.jalberix.wialon.presentation.main

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.showToast
import com.jalberix.wialon.presentation.support.toStringWithLocale

class ShareLocationController(val unitId: LongArray) : BaseController<ShareLocationContract.ContractView, ShareLocationContract.Presenter>(),ShareLocationContract.ContractView {

    companion object {
        private const val ARG_UNIT_ID = "UnitId"

        private const val DEFAULT_CUSTOM_HOUR = 6
        private const val DEFAULT_CUSTOM_MINUTES = 0

    }

    init {
        // Storing the ids in args is what lets the Bundle constructor below recover them.
        args.putLongArray(ARG_UNIT_ID, unitId)
    }

    /**
     * A missing array becomes empty, so the presenter then posts no analytics event.
     */
    constructor(args: Bundle) : this(args.getLongArray(ARG_UNIT_ID) ?: longArrayOf())

    override fun createPresenter() = component.shareLocationPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_share_location, false)

        view.findViewById<TextView>(R.id.hour1).setOnClickListener(listener)
        // Labels come from a plural resource with counts 1 and 3; while resources is null, the
        // text is set to null.
        view.findViewById<TextView>(R.id.hour1).text = (resources?.getQuantityString(R.plurals.intervalInHours, 1, 1.toStringWithLocale()))
        view.findViewById<TextView>(R.id.hour3).setOnClickListener(listener)
        view.findViewById<TextView>(R.id.hour3).text = (resources?.getQuantityString(R.plurals.intervalInHours, 3, 3.toStringWithLocale()))
        view.findViewById<TextView>(R.id.customPeriod).setOnClickListener {  showTimePicker()  }
        view.findViewById<TextView>(R.id.day).setOnClickListener(listener)
        view.findViewById<TextView>(R.id.week).setOnClickListener(listener)
        // Tapping the outer frame dismisses the screen without creating a link.
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener { router.popController(this) }
        return view
    }



    override fun onLocatorUrlCreated(url: String) {
        if (url.isNotEmpty()) {
            Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, url)
                type = "text/plain"
            }.also {
                // The chooser is given an empty title.
                activity?.startActivity(Intent.createChooser(it, ""))
            }
        } else{
            showToast(activity, activity?.getString(R.string.error_create_link))
        }
        // Pops in both branches, so the screen closes after any result.
        router.popController(this)
    }


    private fun createLocatorToken(timeInSec: Long){
        presenter.createLocatorUrl(timeInSec, unitId)
    }

    // Each view's tag holds the link lifetime in seconds; only the first click is handled
    val listener = object :View.OnClickListener{
        // Never reset, so each instance sends at most one preset request; the time picker path
        // bypasses this flag.
        var isPressed = false

        override fun onClick(v: View) {
            if (isPressed) return
            isPressed = true
            // The tag must be a numeric String, e.g. "3600" gives 3600 seconds; anything else
            // throws here.
            createLocatorToken( (v.tag as String).toLong())
        }
    }

    private fun showTimePicker() {
        val dialog = TimePickerDialog(
                activity, R.style.TimePickerDialogTheme,TimePickerDialog.OnTimeSetListener { _: TimePicker, hourOfDay: Int, minute: Int ->
                    createLocatorToken( ((hourOfDay.toLong()*60+minute)*60))
        }, DEFAULT_CUSTOM_HOUR, DEFAULT_CUSTOM_MINUTES, true)
        dialog.setTitle(activity?.getString(R.string.dialog_link_duration_title))
        dialog.show()


    }
}
