/*
 * Displays the child events of one trip in a RecyclerView, choosing a speeding or fuel-consumption
 * row layout from each event's type. setData replaces the list and redraws everything, and
 * onBindViewHolder then hands each visible event to its holder's bind. The owner sets parentTrip,
 * parentPosition and childItemClickListener, which speeding rows pass back on click.
 * lastSelectedPosition is shared by all rows, so a repeated click on the selected row is ignored.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.OnChildItemClickListener
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.startingTimeTwoFontFormatted
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.twoFontFormatted

import java.text.DecimalFormat

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_fuel_consumption_event_history.view.*
import kotlinx.android.synthetic.main.item_speeding_event_history.view.*

class TripChildAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Shows the total fuel used with a volume unit and the per-distance figure, choosing the icon
    // and unit label from userMeasure.
    inner class FuelConsumptionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), Bindable<UnitEvent>, LayoutContainer {
        private lateinit var unitEvent: UnitEvent

        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            // Formats to one decimal place and turns a comma decimal separator into a dot, so
            // 12.46 shows as "12.5" even where the locale would write "12,5".
            val totalConsumption = DecimalFormat("0.0").format(obj.totalConsumption).replace(",", ".")
            val mPGDistance = DecimalFormat("0.0").format(obj.consumptionPerDistance).replace(",", ".")
            var unitREAD = ""
            // A value of 0 shows litres with the litre icon, 1 and 2 show gallons with the mpg
            // icon, and 3 shows gallons with the litre icon. Any other value leaves the unit text
            // empty and the icon as it was.
            when(obj.userMeasure){
                0 -> {
                    containerView.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    unitREAD = containerView.context.getString(R.string.sensor_lt)
                }
                1, 2 -> {
                    containerView.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mpg, 0, 0, 0)
                    unitREAD = containerView.context.getString(R.string.sensor_gal)
                }
                3 -> {
                    containerView.consumptionPerDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    unitREAD = containerView.context.getString(R.string.sensor_gal)
                }
            }

            var mTotalConsumption = "$totalConsumption $unitREAD"

            containerView.fuelConsumptionValueTextView.text = twoFontFormatted(containerView.context, mTotalConsumption, R.style.Subheading2Default, R.style.Caption2Default)
            // The per-distance value is shown as a bare number, and its unit is given only by the
            // icon set above.
            containerView.consumptionPerDistanceTextView.text = twoFontFormatted(containerView.context, mPGDistance, R.style.Subheading2Default, R.style.Caption2Default)
        }
    }

    // Shows a speeding event with its start time, maximum speed, amount over the limit, and the
    // limit inside a circle that grows and turns red when the event is selected.
    inner class SpeedingEventViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), Bindable<UnitEvent>, LayoutContainer {
        private lateinit var unitEvent: UnitEvent

        /**
         * Swaps the circle background and text colour from resource ids, resolved with no theme
         * passed.
         */
        private fun updateSpeedCircle(textView: TextView, circleDrawable: Int, textColor: Int) {
            textView.background = ResourcesCompat.getDrawable(containerView.resources, circleDrawable, null)
            textView.setTextColor(ResourcesCompat.getColor(containerView.resources, textColor, null))
        }

        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            val eventType = EventType.fromInt(obj.type)

            // Start time and selection styling apply only to SPEEDING events, while the speed
            // texts below are set for every type.
            if(eventType == EventType.SPEEDING){
                // serverTime is taken as non-null whenever from.timeMs is set, because its time
                // zone is used to format the start.
                if(obj.from?.timeMs != null){
                    val startSpeedingDate = TimeUtils.timeFormat(containerView.context, obj.from!!.timeMs!!, obj.serverTime!!.timeZone)
                    val startTextView = containerView.speedingStartTextView
                    startTextView.text = startingTimeTwoFontFormatted(containerView.context, startSpeedingDate, R.style.Subheading2Default, R.style.Caption2Default)
                    // A zero start time combined with a zero duration is treated as having no
                    // start, so the text is cleared.
                    if (obj.diffTime == 0L && obj.from!!.timeMs!! == 0L) {
                        startTextView.text = ""
                    }
                }

                // When selected, the circle turns red with white text and scales to 1.2 over 500
                // ms. Otherwise the default circle comes back at scale 1.0, which also undoes a
                // scale left over from a recycled row.
                val event = items[position]
                if (event?.isSelected == true){
                    containerView.speedingEventIconTextView?.apply {
                        updateSpeedCircle(this, R.drawable.red_circle, R.color.white)
                        val scale = 1.2f
                        animate().scaleX(scale).scaleY(scale).duration = 500
                    }
                } else {
                    containerView.speedingEventIconTextView?.apply {
                        updateSpeedCircle(this, R.drawable.speeding_icon_not_selected_back, R.color.black)
                        animate().scaleX(1.0f).scaleY(1.0f).duration = 500
                    }
                }
            }

            containerView.setOnClickListener {
                // Only a click on a row other than the last selected one updates
                // lastSelectedPosition and notifies the listener, so tapping the selected row
                // again does nothing.
                if (lastSelectedPosition != adapterPosition){
                    lastSelectedPosition = adapterPosition
                    childItemClickListener?.onItemClick(
                        parentTrip = parentTrip, child = unitEvent, view = it,
                        parentPosition = parentPosition, childPosition = adapterPosition)
                }
            }

            val unitREAD = containerView.context.getString(R.string.km_h)
            var maxSpeedTextView: String = ""
            // Takes the first space-separated token as an integer, so "87 km/h" gives 87,
            // formatted for the locale. A null text or a token such as "87.5" leaves the field
            // empty.
            try { maxSpeedTextView = obj.maxSpeedWithMetrics!!.split(" ")[0].toInt().toStringWithLocale()} catch (e: Exception){}
            var speedingValue: String = ""
            try { speedingValue = obj.speedingValueWithMetrics!!.split(" ")[0].toInt().toStringWithLocale()} catch (e: Exception){}
            var mUnitREAD = unitREAD
            // The unit shown comes from userMeasure, not from the parsed text: 1 or 2 means mph,
            // and anything else means km/h.
            if (obj.userMeasure == 1 || obj.userMeasure == 2) {
                mUnitREAD = containerView.context.getString(R.string.mph)
            }
            val maxSpeedDisplay = "$maxSpeedTextView $mUnitREAD"
            val mSpeedingValue = "$speedingValue $mUnitREAD"

            val textAppearanceMaxSpeedSpanned = twoFontFormatted(
                containerView.context, maxSpeedDisplay, R.style.Subheading2Default, R.style.Caption2Default)
            val textAppearanceSpeedingSpanned = twoFontFormatted(
                containerView.context, mSpeedingValue, R.style.Caption2Default, R.style.Caption2Default)
            // The speeding line is built as "+ " in caption style followed by the value, for
            // example "+ 12 km/h".
            val speedingValueSpanned = SpannableString("+ ").apply {
                setSpan(TextAppearanceSpan(containerView.context, R.style.Caption2Default), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
            val updatedSpeedingValue = SpannableStringBuilder()
            updatedSpeedingValue.append(speedingValueSpanned)
            updatedSpeedingValue.append(textAppearanceSpeedingSpanned)

            containerView.maxSpeedTextView.text = textAppearanceMaxSpeedSpanned
            containerView.speedingValueTextView.text = updatedSpeedingValue
            // The circle shows the speed limit, or no text when limit is null.
            with (containerView.speedingEventIconTextView){
                text = obj.limit?.toStringWithLocale()
            }
        }
    }

    // Replaces the whole list and redraws every row, but lastSelectedPosition is not reset here.
    fun setData(events: List<UnitEvent?>) {
        items = events
        notifyDataSetChanged()
    }

    private var items: List<UnitEvent?> = listOf()

    // Holds the adapter position of the last clicked speeding row, or -1 before any click.
    var lastSelectedPosition = -1
    var childItemClickListener: OnChildItemClickListener<UnitEvent>? = null
    // These identify the trip row this list belongs to and are only passed back through the click
    // listener.
    var parentTrip: UnitEvent? = null
    var parentPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            Event.STATE_SPEEDING -> SpeedingEventViewHolder(parent._inflate(R.layout.item_speeding_event_history))
            Event.FUEL_CONSUMPTION -> FuelConsumptionViewHolder(parent._inflate(R.layout.item_fuel_consumption_event_history))
            else -> { SpeedingEventViewHolder(parent._inflate(R.layout.item_speeding_event_history)) }
        }
    }

    override fun getItemCount() = items.size

    // The event's type is used as the view type, so every item must be non-null.
    // onCreateViewHolder maps any unknown type to the speeding layout.
    override fun getItemViewType(position: Int): Int {
        return items[position]!!.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Events whose isVisible is false are not bound, and their holder keeps whatever it showed
        // before.
        if (holder is Bindable<*> && (items[position]!!.isVisible)) {
            (holder as Bindable<UnitEvent>).bind(items[position]!!, position)
        }
    }
}
