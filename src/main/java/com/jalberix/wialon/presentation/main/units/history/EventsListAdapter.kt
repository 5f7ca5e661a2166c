/*
 * Shows a unit's history as a RecyclerView list of UnitEvent rows and picks a view holder for each
 * row from the event's integer type. The adapter holds the list plus the selection state:
 * selectedPosition, animateFromPosition, and the isSelected and isExpanded flags on the events
 * themselves. Holders read that state during bind, change it in click listeners, and then ask for
 * rebinds through notifyItemChanged. Trip rows host a nested TripChildAdapter that receives
 * onChildItemClickListener, while the other row clicks go to itemClickListener. Several listeners
 * share one 300 ms debounce through lastClickAtMs, and the formatting helpers take their context
 * from recycler.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.os.SystemClock
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.OnChildItemClickListener
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.durationTimeFormatter
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.isEllipsized
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.startingTimeTwoFontFormatted
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.twoFontFormatted
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.AddressTextView
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * The recycler passed in supplies the context for every formatting helper, and TripViewHolder uses
 * it to scroll the list.
 */
open class EventsListAdapter(val recycler: PushToUpdateRecyclerView) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setData assigns the caller's list directly, so the selection and expansion flags are written
     * into the caller's UnitEvent objects.
     */
    private var items: List<UnitEvent> = mutableListOf()
    var itemClickListener: OnItemClickListener<UnitEvent>? = null
    var onChildItemClickListener: OnChildItemClickListener<UnitEvent>? = null
    /**
     * Adapter position of the selected row, or NO_POSITION (-1) when no row is selected.
     */
    var selectedPosition = RecyclerView.NO_POSITION
    /**
     * Set to the previous selectedPosition just before a click on a total, single-speeding or
     * registered-event row moves the selection.
     */
    var animateFromPosition = RecyclerView.NO_POSITION
    /**
     * A click that arrives less than this many ms after lastClickAtMs is ignored by onItemClicked,
     * BaseViewHolder and RegisteredEventsViewHolder.
     */
    private var debounceTime = 300L
    /**
     * SystemClock.elapsedRealtime() value of the last click. It starts at 0, so the first click
     * passes once the device has been up for more than 300 ms.
     */
    private var lastClickAtMs = 0L

    /**
     * The branches are tested in order. Every type value at or below EventType.TOTAL.value gets a
     * TotalViewHolder, and any type that matches no branch falls through to EventViewHolder.
     * REGISTERED_EVENT and TOTAL_REGISTERED_EVENT share the same holder and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType <= EventType.TOTAL.value -> TotalViewHolder(
                    parent._inflate(R.layout.item_events_total_header))
            viewType == EventType.SPEEDING.value -> SingleSpeedingViewHolder(
                    parent._inflate(R.layout.item_single_speeding_event_history))
            viewType == EventType.TRIP.value -> TripViewHolder(
                    parent._inflate(R.layout.item_trip_event_history))
            viewType == EventType.TOTAL_IGNITION.value -> TotalIgnitionViewHolder(
                    parent._inflate(R.layout.item_events_total_ignitions_header)
            )
            viewType == EventType.REGISTERED_EVENT.value -> RegisteredEventsViewHolder(
                    parent._inflate(R.layout.item_registered_event)
            )
            viewType == EventType.TOTAL_REGISTERED_EVENT.value -> RegisteredEventsViewHolder(
                    parent._inflate(R.layout.item_registered_event)
            )
            else -> EventViewHolder(parent._inflate(R.layout.item_event_history))
        }
    }

    /**
     * The raw event type serves as the view type, so only rows of equal type reuse each other's
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Rows whose item has isVisible false are not bound, so the holder keeps whatever a previous
     * bind left on screen.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Bindable<*> && items[position].isVisible)
            (holder as Bindable<UnitEvent>).bind(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The steps run in this order: the old selected row is notified while the old list is still in
     * place, the index is reset, the list is swapped, the flags on the new items are cleared, and
     * finally every row is refreshed.
     */
    fun setData(events: List<UnitEvent>) {
        notifyItemChanged(selectedPosition)
        selectedPosition = RecyclerView.NO_POSITION
        items = events
        removeSelection()
        notifyDataSetChanged()
    }

    /**
     * Clears isSelected and isExpanded on each top-level event but only isSelected on the child
     * events. Null children are skipped.
     */
    private fun removeSelection() {
        items.forEach {
            it.isSelected = false
            it.isExpanded = false
            it.childEvents?.forEach { childEvent ->
                childEvent?.isSelected = false
            }
        }
    }

    /**
     * Only rebinds the old row and drops the index. The items' flags are left as they are, so an
     * item whose isSelected is still true keeps its active icon when it is rebound.
     */
    fun resetSelection() {
        notifyItemChanged(selectedPosition)
        selectedPosition = RecyclerView.NO_POSITION
    }

    /**
     * Moves the selection to a row or to one of its child events, and is debounced by 300 ms.
     * Example: selectedPosition 2, then a click on position 5 with no child. Item 5 is selected
     * and its children are cleared, item 2 and its children are cleared, rows 5 and 2 are rebound,
     * and selectedPosition becomes 5. position must be non-null because it is notified with
     * position!!.
     */
    fun onItemClicked(position: Int? = null, childPosition: Int? = null) {
        if (SystemClock.elapsedRealtime() - lastClickAtMs < debounceTime) {
            return
        }
        // When a child is clicked, the parent row itself is unselected and only that child is
        // marked as selected.
        if (position != null && childPosition != null) {
            items[position].let {
                it.isSelected = false
                it.childEvents?.forEach { childEvent ->
                    childEvent?.isSelected = false
                }
                // childPosition has to be inside the child list, or get throws. A null child at
                // that index is skipped.
                it.childEvents?.get(childPosition)?.isSelected = true
            }
        }
        if (position != null && childPosition == null) {
            items[position].let {
                it.isSelected = true
                it.childEvents?.forEach { childEvent ->
                    childEvent?.isSelected = false
                }
            }
        }
        // The previous selection is cleared only when it points at a different row, so clicking
        // the selected row again leaves it selected.
        if (selectedPosition != RecyclerView.NO_POSITION && (position == null || selectedPosition != position)) {
            items[selectedPosition].let {
                it.isSelected = false
                it.childEvents?.forEach { childEvent ->
                    childEvent?.isSelected = false
                }
            }
        }
        // Both the new row and the old row are rebound. If they are the same row, it is notified
        // twice.
        notifyItemChanged(position!!)
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        // The timestamp is stored only for clicks that got past the debounce.
        lastClickAtMs = SystemClock.elapsedRealtime()
    }

    /**
     * The defaults are an 86400000 ms (24 h) threshold and the OnPrimary styles. The parameters
     * are passed to durationTimeFormatter in a different order from the one declared here.
     */
    private fun formatDuration(
            duration: Long,
            msToSwitchDayFormat: Long = 86400000L,
            biggerFontStyle: Int = R.style.Subheading2OnPrimary,
            smallerFontStyle: Int = R.style.Caption2OnPrimary
    ): Spanned {
        return durationTimeFormatter(recycler.context!!, duration, biggerFontStyle, smallerFontStyle, msToSwitchDayFormat)
    }

    /**
     * Splits the text into the larger Subheading2Default style and the smaller Caption2Default
     * style.
     */
    private fun formatWithTwoFonts(text: String): Spanned {
        return twoFontFormatted(
                recycler.context!!,
                text,
                R.style.Subheading2Default,
                R.style.Caption2Default
        )
    }

    private fun formatStartingTime(startAt: String): Spanned {
        return startingTimeTwoFontFormatted(
                recycler.context!!,
                startAt,
                R.style.Subheading2Default,
                R.style.Caption2Default
        )
    }

    /**
     * Formats from.timeMs in the server time zone. from, from.timeMs and serverTime all have to be
     * non-null. Callers check the first two but not serverTime.
     */
    private fun getStartTime(obj: UnitEvent): String =
            TimeUtils.timeFormat(
                    recycler.context!!,
                    obj.from!!.timeMs!!,
                    obj.serverTime!!.timeZone
            )

    /**
     * Shared base for layouts that contain eventIconImageView, above_divider and below_divider.
     * Subclasses call super.bind before they fill their own views.
     */
    open inner class BaseViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            Bindable<UnitEvent>,
            LayoutContainer {

        override fun bind(obj: UnitEvent, position: Int) {
            handleImageSelection(position, obj)
            handleDividers(position)
            setListeners(obj)
        }

        // The divider above is hidden (but still takes space) when the previous item has type -1,
        // and is left untouched on row 0. The divider below shows only when a next item exists and
        // its type is not -1. Example for the types [-1, 3, 3]: row 1 has the divider above hidden
        // and the one below shown; row 2 has the one above shown and the one below hidden, because
        // it is the last row.
        private fun handleDividers(position: Int) {
            if (position > 0) {
                if (items[position - 1].type == -1) {
                    containerView.findViewById<View>(R.id.above_divider).invisible()
                } else {
                    containerView.findViewById<View>(R.id.above_divider).visible()
                }
            }

            // The outer test holds for every valid position, so the inner size check is what
            // separates the last row from the rest.
            if (items.size >= position + 1) {
                if (items.size != position + 1 && items[position + 1].type != -1) {
                    containerView.findViewById<View>(R.id.below_divider).visible()
                } else {
                    containerView.findViewById<View>(R.id.below_divider).invisible()
                }

            }
        }

        // Picks the active or normal icon from items[position].isSelected. An obj.type that
        // EventType.fromInt does not know throws at the !!.
        private fun handleImageSelection(
                position: Int,
                obj: UnitEvent
        ) {
            if (items[position].isSelected) {
                EventType.fromInt(obj.type)!!.toActiveIconRes().also {
                    containerView.findViewById<ImageView>(R.id.eventIconImageView).setImageResource(
                            it
                    )
                }
            } else {
                EventType.fromInt(obj.type)!!.toIconRes().also {
                    containerView.findViewById<ImageView>(R.id.eventIconImageView).setImageResource(
                            it
                    )
                }
            }
        }

        // The listener is replaced on every bind and captures that bind's obj. The timestamp is
        // updated even on ignored taps, so a burst keeps extending the block. Example after a long
        // idle: a tap at 0 ms passes; a tap at 200 ms is dropped and moves the mark to 200; a tap
        // at 400 ms is also dropped, since only 200 ms have passed.
        private fun setListeners(obj: UnitEvent) {
            containerView.setOnClickListener { container ->
                if (SystemClock.elapsedRealtime() - lastClickAtMs >= debounceTime) {
                    // adapterPosition can be NO_POSITION while the holder is being removed, and it
                    // is passed on unchanged.
                    itemClickListener?.onItemClick(obj, container, adapterPosition)
                }
                lastClickAtMs = SystemClock.elapsedRealtime()
            }
        }
    }

    /**
     * The fallback holder for every type without a dedicated layout. Because holders are recycled,
     * it first resets the address, ignition and duration views. It then fills in the time and
     * address, the volume for THEFT and FUELING, and the duration for other types, and finally
     * applies the PARKING and IGNITION overrides. Later blocks overwrite visibility set by earlier
     * ones, so the order of the blocks decides what is shown.
     */
    inner class EventViewHolder(override val containerView: View) :
            BaseViewHolder(containerView) {
        private lateinit var unitEvent: UnitEvent

        override fun bind(obj: UnitEvent, position: Int) {
            super.bind(obj, position)
            containerView.findViewById<AddressTextView>(R.id.addressTextView).text = ""
            containerView.findViewById<TextView>(R.id.ignitionTextView).gone()
            containerView.findViewById<TextView>(R.id.durationTextView).gone()
            unitEvent = obj
            // The time and address are filled only when from.timeMs is known. Otherwise the
            // address stays empty after the reset above.
            if (obj.from != null && obj.from!!.timeMs != null) {
                var startTime = getStartTime(obj)
                // For THEFT, for IGNITION, and for FUELING with a nonzero timeDiff, the displayed
                // time is timeDiff seconds × 1000 in place of from.timeMs. Example: a timeDiff of
                // 1700 becomes 1,700,000 ms.
                if (EventType.fromInt(obj.type) == EventType.THEFT || (EventType.fromInt(obj.type) == EventType.FUELING && obj.timeDiff != 0L) || EventType.fromInt(obj.type) == EventType.IGNITION)
                    startTime = TimeUtils.timeFormat(
                            containerView.context!!,
                            obj.timeDiff * 1000,
                            obj.serverTime!!.timeZone
                    )
                containerView.findViewById<TextView>(R.id.startTimeTextView).also {
                    it.text = formatStartingTime(startTime)
                    // The time is cleared when diffTime and from.timeMs are both 0.
                    if (obj.diffTime == 0L && obj.from!!.timeMs == 0L) {
                        it.text = ""

                    }
                }
                // This part runs only when at least one complete coordinate pair exists. THEFT and
                // FUELING with a diff pair use latDiff and lonDiff, and all other cases use
                // latitude and longitude. The trailing else that sets an empty address belongs to
                // this outer check, not to the inner if.
                if (((obj.latitude != null && obj.longitude != null) ||
                                (obj.latDiff != null && obj.lonDiff != null))
                ) if ((EventType.fromInt(obj.type) == EventType.THEFT || EventType.fromInt(obj.type) == EventType.FUELING) && obj.latDiff != null && obj.lonDiff != null)
                    // An exact (0.0, 0.0) diff pair is shown as the no_data string and is not
                    // resolved to an address.
                    if (obj.latDiff == 0.0 && obj.lonDiff == 0.0) {
                        containerView.findViewById<AddressTextView>(R.id.addressTextView).text =
                                containerView.context.getString(R.string.no_data)
                    } else containerView.findViewById<AddressTextView>(R.id.addressTextView).setPosition(
                            obj.latDiff!!,
                            obj.lonDiff!!
                    )
                else {
                    // This branch can be reached with latitude or longitude null, because only the
                    // diff pair was checked. The position is then set only when both are present.
                    if (obj.latitude == 0.0 && obj.longitude == 0.0) {
                        containerView.findViewById<AddressTextView>(R.id.addressTextView).text =
                                containerView.context.getString(R.string.no_data)
                    } else if (obj.latitude != null && obj.longitude != null)
                        containerView.findViewById<AddressTextView>(R.id.addressTextView).setPosition(
                                obj.latitude!!, obj.longitude!!
                        )
                } else containerView.findViewById<AddressTextView>(R.id.addressTextView).text = ""
            }
            // Rewrites the number part of formattedValue with locale formatting. Example: "12 l"
            // splits into ["12","l"]; toFloatOrNull gives 12.0, then toIntOrNull replaces it with
            // 12, giving the locale form of 12 followed by "l". "12.5 l" keeps the float 12.5. A
            // number that does not parse makes the cast throw, and the original string is kept.
            if (EventType.fromInt(obj.type) == EventType.THEFT || EventType.fromInt(obj.type) == EventType.FUELING) {
                var formattedValue: String? = obj.formattedValue
                try {
                    val split = obj.formattedValue!!.split(" ")
                    var number: Number? = split[0].toFloatOrNull()
                    split[0].toIntOrNull()?.let { number = it }
                    formattedValue = "${toStringWithLocale(number as Number)} ${
                        try {
                            split[1]
                        } catch (e: Exception) {
                            ""
                        }
                    }"
                } catch (e: Exception) {
                }
                containerView.findViewById<android.widget.TextView>(R.id.volumeTextView).visible()
                // Text is set only when formattedValue is non-null. formattedValue is the
                // reformatted string, or the raw one if parsing failed.
                if (obj.formattedValue != null) containerView.findViewById<TextView>(R.id.volumeTextView).text =
                        formatWithTwoFonts(formattedValue ?: "")

            }

            // Events of other types show diffTime seconds × 1000 as a duration, with a threshold
            // of 172800000 + 86400000 = 259200000 ms (72 h), or hide it when diffTime is 0.
            if (EventType.fromInt(obj.type) != EventType.THEFT && EventType.fromInt(obj.type) != EventType.FUELING) {
                if (obj.diffTime != 0L) {
                    containerView.findViewById<android.widget.TextView>(R.id.durationTextView).visible()

                    containerView.findViewById<TextView>(R.id.durationTextView).let {
                        it.text =
                                durationTimeFormatter(
                                        containerView.context,
                                        obj.diffTime * 1000,
                                        R.style.Subheading2Default,
                                        R.style.Caption2Default,
                                        msToSwitchDayFormat = 172800000 + 86400000
                                )
                    }
                } else {
                    containerView.findViewById<TextView>(R.id.durationTextView).gone()
                }
            }
            // For PARKING, startedThisDay == false shows only the duration; a null value takes the
            // else branch. When from.latitude is null or exactly 0.0, the address becomes no_data
            // and, in the first branch only, both the time and the duration are hidden.
            if (EventType.fromInt(obj.type) == EventType.PARKING) {
                if (obj.startedThisDay == false) {
                    containerView.findViewById<android.widget.TextView>(R.id.durationTextView).visible()
                    containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView).gone()
                    // The `?: null` has no effect. The test is true when from.latitude is null or
                    // equals 0.0.
                    if ((obj.from?.latitude ?: null) == 0.0 || obj.from?.latitude == null) {
                        containerView.findViewById<AddressTextView>(R.id.addressTextView).text =
                                containerView.context.getString(R.string.no_data)
                        containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView).gone()
                        containerView.findViewById<android.widget.TextView>(R.id.durationTextView).gone()
                    }
                } else {
                    if (obj.diffTime != 0L) {
                        containerView.findViewById<android.widget.TextView>(R.id.durationTextView).visible()

                    } else containerView.findViewById<android.widget.TextView>(R.id.durationTextView).gone()
                    containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView).visible()
                    if ((obj.from?.latitude ?: null) == 0.0 || obj.from?.latitude == null)
                        containerView.findViewById<AddressTextView>(R.id.addressTextView).text =
                                containerView.context.getString(R.string.no_data)
                }
                // These two flags are checked after the branches above, so they override any
                // visibility those branches set.
                if (obj.noTripsFurther) {
                    containerView.findViewById<android.widget.TextView>(R.id.durationTextView).gone()
                }
                if (obj.firstAfterNothing) {
                    containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView)
                            .gone()
                    containerView.findViewById<android.widget.TextView>(R.id.durationTextView).gone()
                }
                // A null or zero ignitionDuration hides the ignition view. Otherwise it shows
                // seconds × 1000 with a threshold of 172800000 ms (48 h).
                if (obj.ignitionDuration != null) {
                    if (obj.ignitionDuration != null && obj.ignitionDuration == 0L) {
                        containerView.findViewById<TextView>(R.id.ignitionTextView).let {
                            it.gone()
                        }
                    } else containerView.findViewById<android.widget.TextView>(R.id.ignitionTextView)
                            .apply {
                                visible()
                                text = durationTimeFormatter(
                                        containerView.context,
                                        obj.ignitionDuration!! * 1000,
                                        R.style.Subheading2Default,
                                        R.style.Caption2Default,
                                        msToSwitchDayFormat = 172800000
                                )
                            }
                } else containerView.findViewById<android.widget.TextView>(R.id.ignitionTextView).gone()

            }
            // IGNITION rows make the address invisible, so it keeps its space, and show the sensor
            // name in its place. A row that did not start this day, or whose ignition started
            // before the last parking, shows the duration without a start time.
            if (EventType.fromInt(obj.type) == EventType.IGNITION) {
                containerView.findViewById<android.widget.TextView>(R.id.addressTextView).invisible()
                containerView.findViewById<android.widget.TextView>(R.id.sensorNameTextView).visible()
                containerView.findViewById<android.widget.TextView>(R.id.sensorNameTextView).text =
                        obj.sensorName
                if (obj.startedThisDay == false || obj.ignitionStartedBeforeLastParking) {
                    containerView.findViewById<android.widget.TextView>(R.id.durationTextView).visible()
                    containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView).gone()
                } else {
                    if (obj.diffTime != 0L) {
                        containerView.findViewById<android.widget.TextView>(R.id.durationTextView).visible()
                    } else containerView.findViewById<android.widget.TextView>(R.id.durationTextView).gone()
                    containerView.findViewById<android.widget.TextView>(R.id.startTimeTextView).visible()
                }

                // The threshold 86400000 * 2 = 172800000 ms (48 h) is computed as Int and fits in
                // Int. Unlike PARKING, a zero duration is still shown here.
                if (obj.ignitionDuration != null) {
                    containerView.findViewById<android.widget.TextView>(R.id.ignitionTextView).visible()
                    containerView.findViewById<TextView>(R.id.ignitionTextView).text =
                            durationTimeFormatter(
                                    containerView.context,
                                    obj.ignitionDuration!! * 1000,
                                    R.style.Subheading2Default,
                                    R.style.Caption2Default,
                                    msToSwitchDayFormat = 86400000 * 2
                            )
                } else containerView.findViewById<android.widget.TextView>(R.id.ignitionTextView).gone()

            }
        }
    }

    /**
     * Trip rows carry a chevron that expands a nested list of child events. bind runs the base
     * step first, then builds the children and fills the badge, speed, distance and duration, and
     * last installs the chevron listener.
     */
    inner class TripViewHolder(override val containerView: View) :
            BaseViewHolder(containerView) {

        /**
         * A new TripChildAdapter is created on every bind of a trip that has children.
         */
        var tripChildAdapter: TripChildAdapter? = null

        override fun bind(obj: UnitEvent, position: Int) {
            super.bind(obj, position)
            handleTripStartTime(obj)
            handleChildEvents(obj, position)
            showOrHideSpeedingsBadge(obj)
            showTripMaxSpeed(obj)
            showTripDistance(obj)
            showTripDuration(obj)
            setChevronClickListener(position)
        }

        /**
         * Every branch formats the start time except one: diffTime and from.timeMs both 0 gives
         * "". Example: diffTime 0 and timeMs 5000 still shows the formatted time.
         */
        private fun handleTripStartTime(obj: UnitEvent) {
            handleTripStartTimeVisibility(obj)
            if (obj.from != null && obj.from!!.timeMs != null) {
                containerView.findViewById<TextView>(R.id.startTimeTextView).also {
                    it.text = when {
                        obj.diffTime != 0L -> formatStartingTime(getStartTime(obj))
                        obj.from!!.timeMs == 0L -> ""
                        else -> formatStartingTime(getStartTime(obj))
                    }
                }
            }
        }

        /**
         * The start time is visible only when startedThisDay is true. null and false both make it
         * invisible, keeping its space.
         */
        private fun handleTripStartTimeVisibility(obj: UnitEvent) {
            containerView.findViewById<TextView>(R.id.startTimeTextView).also {
                if (obj.startedThisDay != true) {
                    it.invisible()
                } else {
                    it.visible()
                }
            }
        }

        /**
         * The listener toggles isExpanded on the item at the position captured at bind time, then
         * rebinds that row so the chevron icon and the child list follow the flag.
         */
        private fun setChevronClickListener(position: Int) {
            containerView.findViewById<FrameLayout>(R.id.frameChevron).apply {
                setOnClickListener {
                    items[position].isExpanded = !items[position].isExpanded
                    notifyItemChanged(position)
                }
            }
        }

        /**
         * parentPosition and the child click listener are set before the adapter is attached, and
         * parentTrip is set before setData. The layout manager is also replaced on every bind.
         */
        private fun handleChildEvents(obj: UnitEvent, position: Int) {
            if (obj.childEvents?.isNotEmpty() == true) {
                containerView.findViewById<FrameLayout>(R.id.frameChevron).also { frame ->
                    frame.visible()
                }

                containerView.findViewById<RecyclerView>(R.id.childRecycler).also {
                    it.layoutManager = LinearLayoutManager(it.context)
                    tripChildAdapter = TripChildAdapter().apply {
                        parentPosition = position
                        childItemClickListener = onChildItemClickListener
                    }
                    it.adapter = tripChildAdapter
                    tripChildAdapter?.parentTrip = obj
                    tripChildAdapter?.setData(obj.childEvents!!)
                }

                if (obj.isExpanded) {
                    containerView.findViewById<ImageView>(R.id.chevron).apply {
                        setImageResource(R.drawable.arrow_expanded)
                        containerView.findViewById<RecyclerView>(R.id.childRecycler).apply {
                            visible()
                        }
                    }
                    // When the expanded trip is the last row, the outer list smooth-scrolls to it.
                    if (adapterPosition == itemCount - 1) {
                        recycler.smoothScrollToPosition(adapterPosition)
                    }
                } else {
                    containerView.findViewById<ImageView>(R.id.chevron).apply {
                        setImageResource(R.drawable.arrow_collapsed)
                        containerView.findViewById<RecyclerView>(R.id.childRecycler).apply {
                            gone()
                        }
                    }
                }
            } else {
                containerView.findViewById<FrameLayout>(R.id.frameChevron).also { frame ->
                    frame.gone()
                }
                containerView.findViewById<RecyclerView>(R.id.childRecycler).also { recycler ->
                    recycler.gone()
                }
            }
        }

        /**
         * With a diffTime of 0, the duration text is left as it was.
         */
        private fun showTripDuration(obj: UnitEvent) {
            if (obj.diffTime != 0L) {

                containerView.findViewById<TextView>(R.id.durationTextView)
                        .let { durationTextView ->
                            durationTextView.text = formatTripDuration(obj.diffTime * 1000)
                        }
            }
        }

        /**
         * Uses a 172800000 ms (48 h) threshold with the Default styles, in place of
         * formatDuration's 24 h and OnPrimary defaults.
         */
        private fun formatTripDuration(duration: Long): Spanned {
            return formatDuration(
                    duration,
                    172800000L,
                    R.style.Subheading2Default,
                    R.style.Caption2Default
            )
        }

        /**
         * "12.5 km" is shown as the locale form of the float 12.5, and "12 km" as the integer 12,
         * because toIntOrNull overrides the float when it succeeds. A value with no unit gets an
         * empty unit through the caught exception.
         */
        private fun showTripDistance(obj: UnitEvent) {
            val split = obj.distanceWithMetrics?.split(" ")
            var number: Number? = split?.get(0)?.toFloatOrNull()
            split?.get(0)?.toIntOrNull()?.let { number = it }

            val formatWithTwoFonts = formatWithTwoFonts(
                    "${number?.let {
                        toStringWithLocale(it)
                    }} ${
                        try {
                            split!![1]
                        } catch (e: Exception) {
                            ""
                        }
                    }"
            )
            containerView.findViewById<TextView>(R.id.distanceTextView)
                    .text = formatWithTwoFonts
        }

        /**
         * The first token must parse as an integer, because toInt sits outside the try. Only a
         * missing unit falls back to "".
         */
        private fun showTripMaxSpeed(obj: UnitEvent) {
            val split = obj.maxSpeedWithMetrics?.split(" ")
            val maxSpeed = split?.let {
                "${toStringWithLocale(it[0].toInt())} ${
                    try {
                        it[1]
                    } catch (e: Exception) {
                        ""
                    }
                }"
            }
            val formatWithTwoFonts = formatWithTwoFonts(maxSpeed ?: "")
            containerView.findViewById<TextView>(R.id.speedTextView).text =
                    formatWithTwoFonts
        }

        /**
         * The badge appears when any child event has type Event.STATE_SPEEDING.
         */
        private fun showOrHideSpeedingsBadge(obj: UnitEvent) {
            val speedingExists = obj.childEvents?.find { it?.type == Event.STATE_SPEEDING } != null
            if (speedingExists && obj.childEvents?.isNotEmpty() == true) {
                containerView.findViewById<View>(R.id.speedingsBadge).visible()
            } else
                containerView.findViewById<View>(R.id.speedingsBadge).gone()
        }
    }

    /**
     * The click listener is installed once per holder in init and reads unitEvent from the latest
     * bind. It has no debounce: it notifies the old row, records it in animateFromPosition, then
     * moves selectedPosition and rebinds. It does not change the items' isSelected flags, which
     * handleSpeedingIcon reads.
     */
    inner class SingleSpeedingViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            Bindable<UnitEvent>,
            LayoutContainer {

        private var isClickable = true
        private lateinit var unitEvent: UnitEvent

        init {
            containerView.setOnClickListener {
                if (isClickable) {
                    itemClickListener?.onItemClick(unitEvent, it, adapterPosition)
                    notifyItemChanged(selectedPosition)
                    animateFromPosition = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            showSpeedingStartTime(obj)
            handleSpeedingIcon(position, obj)
            showMaxSpeed(obj)
            showSpeedingValue(obj)
        }

        /**
         * Builds "+ " and then the value and unit, all in Caption2Default. Example: "15 km/h"
         * gives "+ 15" followed by the unit from getSpeedUnits, not the unit in the string. A
         * value that does not parse leaves only "+ " and the unit.
         */
        private fun showSpeedingValue(obj: UnitEvent) {
            val speedingValue = try {
                (toStringWithLocale(
                        obj.speedingValueWithMetrics!!.split(" ")[0].toInt()
                ))
            } catch (e: Exception) {
                ""
            }
            val formatWithTwoFonts = twoFontFormatted(
                    containerView.context,
                    "$speedingValue ${getSpeedUnits(obj)}",
                    R.style.Caption2Default,
                    R.style.Caption2Default
            )
            val s = SpannableString("+ ")
            s.setSpan(TextAppearanceSpan(containerView.context, R.style.Caption2Default), 0, s.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val finalValueStringBuilder = SpannableStringBuilder().apply {
                append(s)
                append(formatWithTwoFonts)
            }
            containerView.findViewById<TextView>(R.id.speedingValueTextView).text =
                    finalValueStringBuilder
        }

        private fun showMaxSpeed(obj: UnitEvent) {
            val maxSpeedValue = try {
                (toStringWithLocale(
                        obj.maxSpeedWithMetrics!!.split(" ")[0].toInt()
                ))
            } catch (e: Exception) {
                ""
            }
            val formatWithTwoFonts = formatWithTwoFonts(
                    "$maxSpeedValue ${getSpeedUnits(obj)}"
            )
            containerView.findViewById<TextView>(R.id.maxSpeedTextView)
                    .text = formatWithTwoFonts
        }

        /**
         * userMeasure 1 or 2 selects mph. Any other value, including null, selects km/h.
         */
        private fun getSpeedUnits(obj: UnitEvent): String {
            return if (obj.userMeasure == 1 || obj.userMeasure == 2) {
                containerView.context.getString(R.string.mph)
            } else {
                containerView.context.getString(R.string.km_h)
            }
        }

        /**
         * A selected row gets a red circle and white text and animates to 1.2× scale over 500 ms.
         * Otherwise the row goes back to the default background, black text and 1.0×. The icon
         * text is the speed limit, and a null limit leaves it empty.
         */
        private fun handleSpeedingIcon(position: Int, obj: UnitEvent) {
            if (items[position].isSelected) {
                containerView.findViewById<TextView>(R.id.speedingEventIconTextView)?.also { txtView ->
                    txtView.background =
                            ResourcesCompat.getDrawable(containerView.resources, R.drawable.red_circle, null)
                    txtView.setTextColor(ResourcesCompat.getColor(containerView.resources, R.color.white, null))
                    txtView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500)
                }
            } else {
                containerView.findViewById<TextView>(R.id.speedingEventIconTextView)?.also { txtView ->
                    txtView.background =
                            ResourcesCompat.getDrawable(containerView.resources, R.drawable.speeding_icon_not_selected_back, null)
                    txtView.setTextColor(ResourcesCompat.getColor(containerView.resources, R.color.black, null))
                    txtView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500)
                }
            }
            containerView.findViewById<TextView>(R.id.speedingEventIconTextView).text =
                    obj.limit?.let { toStringWithLocale(it) }
        }

        /**
         * The start time is cleared when both diffTime and from.timeMs are 0, the same rule as in
         * the other holders.
         */
        private fun showSpeedingStartTime(obj: UnitEvent) {
            if (obj.from != null && obj.from!!.timeMs != null) {
                containerView.findViewById<TextView>(R.id.singleSpeedingStartTimeTextView)
                        .also {
                            it.text = formatStartingTime(getStartTime(obj))
                            if (obj.diffTime == 0L && obj.from!!.timeMs == 0L) {
                                it.text = ""

                            }
                        }
            }
        }
    }

    /**
     * Daily header row. When from.timeMs and distanceWithMetrics are known, it shows the date and
     * the totals and is clickable. Otherwise it shows the date with a no-data panel and ignores
     * clicks. The click listener, like SingleSpeedingViewHolder's, moves selectedPosition without
     * a debounce.
     */
    inner class TotalViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            Bindable<UnitEvent>,
            LayoutContainer {

        private var isClickable = true
        private lateinit var unitEvent: UnitEvent

        init {
            containerView.setOnClickListener {
                if (isClickable) {
                    itemClickListener?.onItemClick(unitEvent, it, adapterPosition)
                    notifyItemChanged(selectedPosition)
                    animateFromPosition = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        override fun bind(obj: UnitEvent, position: Int) {
            unitEvent = obj
            if (obj.from != null && obj.from!!.timeMs != null && obj.distanceWithMetrics != null) {
                setVisible(false, containerView.findViewById<ConstraintLayout>(R.id.noDataTextView))
                isClickable = true
                showDate(obj)
                showTotalDistance(obj)
                showTotalDuration(obj)
                showTotalParkingTime(obj)
            } else {
                isClickable = false
                showNoData(obj)
                // Dividers are adjusted only in the no-data state, so a header with data keeps its
                // layout's dividers.
                handleDividers(position)
            }
        }

        /**
         * The divider above is shown when the previous item has type -1, which is the opposite of
         * BaseViewHolder. The divider below is shown when the next item is not type -1 or lacks
         * from, from.timeMs or distanceWithMetrics. It is hidden when the next item is a complete
         * type -1 row, or when this is the last row.
         */
        private fun handleDividers(position: Int) {
            if (position >= 0) {
                if (position != 0) {
                    if (items[position - 1].type == -1) {
                        containerView.findViewById<View>(R.id.aboveDivider).visible()
                    } else {
                        containerView.findViewById<View>(R.id.aboveDivider).invisible()
                    }
                } else
                    containerView.findViewById<View>(R.id.aboveDivider).invisible()
            }

            if (items.size >= position + 1) {
                if (items.size != position + 1) {
                    if (items[position + 1].type != -1 || items[position + 1].from == null)
                        containerView.findViewById<View>(R.id.belowDivider).visible()
                    else if (items[position + 1].from?.timeMs == null || items[position + 1].distanceWithMetrics == null)
                        containerView.findViewById<View>(R.id.belowDivider).visible()
                    else containerView.findViewById<View>(R.id.belowDivider).invisible()
                } else
                    containerView.findViewById<View>(R.id.belowDivider).invisible()
            }
        }

        private fun showNoData(obj: UnitEvent) {
            showDate(obj)
            setVisible(true, containerView.findViewById<ConstraintLayout>(R.id.noDataTextView))
        }

        /**
         * Needs currentDay and serverTime to be non-null, and the no-data path calls it too.
         */
        private fun showDate(obj: UnitEvent) {
            containerView.findViewById<TextView>(R.id.dateText).apply {
                text = twoFontFormatted(
                        containerView.context, TimeUtils.dayMonthFormat(
                        obj.currentDay!!, obj.serverTime!!.timeZone

                ), R.style.Subheading2Default, R.style.Caption2Default
                )
            }
        }

        /**
         * parkingTime and tripTime are passed unchanged to formatDuration, using its 24 h
         * threshold and OnPrimary styles.
         */
        private fun showTotalParkingTime(obj: UnitEvent) {
            containerView.findViewById<TextView>(R.id.parkingTimeTextView).let {
                it.text = formatDuration(obj.parkingTime)
            }
        }

        private fun showTotalDuration(obj: UnitEvent) {
            containerView.findViewById<TextView>(R.id.tripTimeTextView).also {
                it.text = formatDuration(obj.tripTime)
            }
        }

        private fun showTotalDistance(obj: UnitEvent) {
            val split = obj.distanceWithMetrics?.split(" ")
            // The comma is replaced before the float parse. Example: "1,5 km" gives 1.5, while
            // toIntOrNull on the raw "1,5" returns null, so the float is kept.
            var number: Number? = split?.get(0)?.replace(",", ".")?.toFloatOrNull()
            split?.get(0)?.toIntOrNull()?.let { number = it }
            containerView.findViewById<TextView>(R.id.totalDistTextView).apply {
                text = twoFontFormatted(
                        containerView.context,
                        "${number?.let { toStringWithLocale(it) }} ${
                            try {
                                split!![1]
                            } catch (e: Exception) {
                                ""
                            }
                        }",
                        R.style.Subheading2OnPrimary,
                        R.style.Caption2OnPrimary
                )
            }
        }

    }

    /**
     * Row for registered events of both types, with a multi-line text that expands. The click
     * listener is debounced like BaseViewHolder and also refreshes the timestamp on ignored taps.
     */
    inner class RegisteredEventsViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            Bindable<UnitEvent>,
            LayoutContainer {

        /**
         * Null until the first bind. A click before that skips the listener but still moves the
         * selection.
         */
        var unitEvent: UnitEvent? = null
        var isClickable = true

        init {
            containerView.setOnClickListener {
                if (SystemClock.elapsedRealtime() - lastClickAtMs >= debounceTime && isClickable) {
                    unitEvent?.let {
                        itemClickListener?.onItemClick(it, containerView, adapterPosition)
                    }
                    notifyItemChanged(selectedPosition)
                    animateFromPosition = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
                lastClickAtMs = SystemClock.elapsedRealtime()
            }
        }


        /**
         * The chevron listener toggles isExpanded on the item at the position captured at bind
         * time and rebinds the row.
         */
        override fun bind(obj: UnitEvent, position: Int) {
            containerView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron)
                    .apply {
                        setOnClickListener {
                            items[position].isExpanded = !items[position].isExpanded
                            notifyItemChanged(position)
                        }
                    }
            unitEvent = obj
            handleRegisteredEventIcon(position, obj)
            showEventTime(obj)
            // triggerType, and its TriggerType.fromString lookup, must both be non-null even when
            // the default text is not shown, or bind throws.
            val defaultText: String? = containerView.context?.getString(
                    obj.triggerType!!.let {
                        TriggerType.fromString(it)!!.toStringRes()
                    }
            )
            // The custom text shows whenever it is not blank. The default text and the address
            // show only when the text is blank and both coordinates exist. A blank text without a
            // location shows none of the three.
            val noText = obj.text.isNullOrBlank()
            val haveLocation = obj.latitude != null && obj.longitude != null

            containerView.findViewById<TextView>(R.id.textTextView).apply {
                visibility = if (!noText)
                    View.VISIBLE
                else View.GONE
                if (!noText) text = obj.text
            }
            containerView.findViewById<TextView>(R.id.defaultTextView).apply {
                visibility = if (noText && haveLocation)
                    View.VISIBLE
                else View.GONE
                if (noText && haveLocation) text = defaultText
            }
            containerView.findViewById<AddressTextView>(R.id.triggeredEventAddressTextView)
                    .apply {
                        visibility = if (noText && haveLocation)
                            View.VISIBLE
                        else View.GONE
                        if (noText && haveLocation) setPosition(
                                obj.latitude!!,
                                obj.longitude!!
                        )
                    }
            // The check is posted so it runs after layout, when isEllipsized reflects the measured
            // text. maxLines is set below before the post runs, so the check sees the current
            // collapsed or expanded limit. An expanded row is not ellipsized but still keeps its
            // chevron so it can be collapsed.
            containerView.findViewById<TextView>(R.id.textTextView).apply {

                post {
                    if ((isEllipsized() && this.visibility == View.VISIBLE)) {
                        containerView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).visible()
                    } else if (!obj.isExpanded) {
                        containerView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).invisible()
                        return@post
                    } else {
                        containerView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron).visible()
                    }
                }
            }

            // Collapsed rows are cut to 2 lines, and expanded rows are unlimited.
            containerView.findViewById<TextView>(R.id.textTextView).apply {
                maxLines =
                        if (obj.isExpanded) Int.MAX_VALUE else 2
            }
            containerView.findViewById<FrameLayout>(R.id.registeredEventFrameChevron)
                    .findViewById<ImageView>(R.id.eventChevron)
                    .setImageResource(if (obj.isExpanded) R.drawable.arrow_expanded else R.drawable.arrow_collapsed)
        }

        private fun showEventTime(obj: UnitEvent) {
            if (obj.from?.timeMs != null) {
                containerView.findViewById<TextView>(R.id.eventTimeTextView).also {
                    it.text = formatStartingTime(getStartTime(obj))
                    if (obj.diffTime == 0L && obj.from!!.timeMs == 0L) {
                        it.text = ""
                    }
                }
            }
        }

        /**
         * The icon comes from the trigger type, in its active variant when the item is selected.
         * Selected icons scale to 1.1× over 500 ms and the others go back to 1.0×. A triggerType
         * that is null or unknown throws.
         */
        private fun handleRegisteredEventIcon(position: Int, obj: UnitEvent) {
            if (items[position].isSelected) {
                containerView.findViewById<ImageView>(R.id.registeredEventIconImageView)
                        ?.also { imageView ->
                            imageView.setImageResource(
                                    TriggerType.fromString(obj.triggerType!!)!!.toIconRes(
                                            true
                                    )
                            )
                            imageView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(500)
                        }
            } else {
                containerView.findViewById<ImageView>(R.id.registeredEventIconImageView)
                        ?.also { imageView ->
                            imageView.setImageResource(
                                    TriggerType.fromString(obj.triggerType!!)!!.toIconRes(
                                            false
                                    )
                            )
                            imageView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500)
                        }
            }
        }

    }

    /**
     * Header listing up to three ignition totals, each with a sensor name and a duration.
     */
    inner class TotalIgnitionViewHolder(override val containerView: View) :
            RecyclerView.ViewHolder(containerView),
            Bindable<UnitEvent>,
            LayoutContainer {


        override fun bind(obj: UnitEvent, position: Int) {
            // Each triple's second value is the sensor name and its third value is the duration.
            // The first value is not read here.
            val ignitionTotals = obj.ignitionTotals
            val ignitionLayouts = mutableListOf(
                    containerView.findViewById<ConstraintLayout>(R.id.firstIgnition),
                    containerView.findViewById<ConstraintLayout>(R.id.secondIgnition),
                    containerView.findViewById<ConstraintLayout>(R.id.thirdIgnition)
            )
            val sensorNameViews = mutableListOf(
                    containerView.findViewById<TextView>(R.id.sensorNameTextView),
                    containerView.findViewById<TextView>(R.id.sensorName2TextView),
                    containerView.findViewById<TextView>(R.id.sensorName3TextView)
            )
            val ignitionDurationViews = mutableListOf(
                    containerView.findViewById<TextView>(R.id.tripTimeTextView),
                    containerView.findViewById<TextView>(R.id.tripTime2TextView),
                    containerView.findViewById<TextView>(R.id.tripTime3TextView)
            )
            // All three slots are hidden before filling, so slots from an earlier bind do not stay
            // visible when there are fewer totals.
            containerView.findViewById<ConstraintLayout>(R.id.firstIgnition).gone()
            containerView.findViewById<ConstraintLayout>(R.id.secondIgnition).gone()
            containerView.findViewById<ConstraintLayout>(R.id.thirdIgnition).gone()

            // Handles at most three totals. Any further ones are not shown. Durations are in
            // seconds, converted to ms.
            ignitionTotals?.take(ignitionLayouts.size)?.forEachIndexed { index, triple ->
                ignitionLayouts[index].visible()
                sensorNameViews[index].text = triple.second
                ignitionDurationViews[index].text = formatDuration(triple.third * 1000)
            }
        }

    }
}
