/*
 * Builds a unit row in code and fills it from a UnitModel. The constructor nests the views: a 40dp
 * icon with a 16dp state badge, then a column holding the name and address, with the time laid
 * over the end of the name line, all inside a padded row. setUnitModel writes every part on each
 * call, and the private show functions hide any part whose data the model lacks. updateAddress
 * replaces the address text afterwards.
 */
package com.jalberix.wialon.presentation.main.units

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.views.AddressTextView
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * One unit row: its icon, name, motion state (an icon described by the dashboard's name for it), the
 * time of its last message and the address of its last position. The row content sits in a
 * ConstraintLayout with the id unitRootView.
 */
class UnitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val iconView = IconImageView(context)
    private val nameView = TextView(context)
    private val stateIconView = ImageView(context)
    private val timeView = TextView(context)
    private val addressView = AddressTextView(context)

    init {
        // dpToPx converts to pixels for the current screen. These 8dp serve as the row padding and
        // as the gap between icon and texts.
        val padding = dpToPx(8f)
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameView)
            addView(addressView)
        }
        // The last message time sits at the end of the name's line and the state icon on the unit
        // icon's corner, so the row is no taller than with the name and address alone.
        nameView.setPaddingRelative(0, 0, dpToPx(96f), 0)
        // Secondary colour and 12sp text, since TextView.textSize is in sp, keep the time less
        // prominent than the name.
        timeView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
        timeView.textSize = 12f
        val textsWithTime = FrameLayout(context).apply {
            addView(texts, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            // TOP or END pins the time to the end of the first line, inside the 96dp the name's
            // padding keeps free.
            addView(timeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        val iconWithState = FrameLayout(context).apply {
            addView(iconView, LayoutParams(dpToPx(40f), dpToPx(40f)))
            // The badge overlaps the icon's bottom-end corner, so both share the single 40dp slot
            // the row gives.
            addView(stateIconView, LayoutParams(dpToPx(16f), dpToPx(16f), Gravity.BOTTOM or Gravity.END))
        }
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            // A fixed 40dp slot, so the row height comes from the taller of the icon and the
            // texts, plus padding.
            addView(iconWithState, LinearLayout.LayoutParams(dpToPx(40f), dpToPx(40f)))
            // Width 0 with weight 1 gives the texts all the width left after the icon and its
            // margin.
            addView(textsWithTime, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = padding })
        }
        val root = ConstraintLayout(context).apply {
            id = R.id.unitRootView
            addView(row, ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        addView(root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A row made in code spans its list (a parent converts these, a layout file replaces them),
        // so the time sits at the same end in every row.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Shows the unit; the address is resolved from its position, if it has one.
     */
    fun setUnitModel(unit: UnitModel) {
        nameView.text = unit.name
        iconView.setIconUrl(unit.iconUrl)
        // With no position the address view keeps its old text, but the next line hides it.
        unit.position?.let { addressView.setPosition(it.latitude, it.longitude) }
        addressView.visibility = if (unit.position != null) VISIBLE else GONE
        // Both helpers set their own view's visibility, so nothing from a previous unit stays
        // visible when data is missing.
        showState(unit)
        showLastMessageTime(unit)
    }

    /**
     * The motion state the dashboard's motion cards use, as an icon named by its text: moving when
     * the last position has speed, otherwise stationary, with the ignition on when the unit's state
     * says so. No position, no state.
     */
    private fun showState(unit: UnitModel) {
        val position = unit.position
        if (position == null) {
            stateIconView.visibility = GONE
            return
        }
        // Any speed above 0 counts as moving, whatever the ignition. For example, speed 0 with
        // ignition on gives the stationary-with-ignition state.
        val moving = position.speed > 0
        val (icon, text) = when {
            moving -> R.drawable.ic_moving to R.string.dashboard_moving
            // A null state is treated the same as ignition off.
            unit.state?.ignition == true -> R.drawable.ic_stationary to R.string.dashboard_stationary_ignition_on
            else -> R.drawable.ic_stationary to R.string.dashboard_stationary
        }
        stateIconView.setImageResource(icon)
        // The text becomes the icon's content description, which accessibility services read
        // aloud.
        stateIconView.contentDescription = context.getString(text)
        stateIconView.visibility = VISIBLE
    }

    /**
     * The last message time as the notifications show times: today, yesterday or the date, in the
     * server's zone.
     */
    private fun showLastMessageTime(unit: UnitModel) {
        val time = unit.lastMessageTime
        val serverTimeMs = unit.serverTimeInMs
        val zone = unit.serverTimeZone
        // All three values are needed to format the time. If any of them is null, the time is
        // hidden.
        if (time == null || serverTimeMs == null || zone == null) {
            timeView.visibility = GONE
            return
        }
        // ServerTime is built with the value divided by 1000, so for example 5000 becomes 5.
        timeView.text = TimeUtils.formatToYesterdayOrToday(context, time, ServerTime(serverTimeMs / 1000, zone))
        timeView.visibility = VISIBLE
    }

    fun updateAddress(address: Spanned) {
        // Shows the given styled text as the address, bypassing the lookup from a position.
        addressView.updateAddress(address)
    }
}
