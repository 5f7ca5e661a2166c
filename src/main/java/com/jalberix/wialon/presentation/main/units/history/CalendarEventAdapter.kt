/*
 * Shows a list of Calendar dates as buttons in a RecyclerView and tracks one selected position.
 * setData replaces the list but sends no notification, so the view refreshes only through a later
 * selectDay, a click or another notify call. selectDay turns a day offset into a position by
 * negating it and then centres that cell. A tap moves the selection, redraws the old and new
 * cells, centres the tapped cell and hands its Calendar to the OnCalendarItemClickListener, unless
 * lockScreen is set. The selected cell is marked by the itemView selected state and by the text
 * styles chosen for its spans.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.data.utils.ServerTime
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager

import kotlinx.android.extensions.LayoutContainer

open class CalendarEventAdapter(
    val recyclerView: RecyclerView,
    val onClickListener: OnCalendarItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, taps on cells are ignored, but selectDay still moves the selection.
     */
    var lockScreen = false
    /**
     * Starts at 0. After selectDay it can fall outside the list, and then no cell is shown as
     * selected.
     */
    protected var selectedPos: Int = 0
    protected var dates: List<Calendar> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CalendarViewHolder(parent._inflate(R.layout.item_history_date))
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder made here is a CalendarViewHolder, so the unchecked cast holds as long as
        // dates contains Calendar items.
        if (holder is Bindable<*>) {
            (holder as Bindable<Any>).bind(dates[position], position)
            // Comes from the same comparison that bind uses to pick the active text styles.
            holder.itemView.isSelected = selectedPos == position
        }
    }

    fun setData(dates: List<Calendar>) {
        this.dates = dates
    }

    fun selectDay(offsetFromNow: Int) {
        // An offset of 0 maps to position 0 and -3 maps to position 3. A positive offset gives a
        // negative position, which centerCell ignores.
        selectedPos = -offsetFromNow
        centerCell(selectedPos)
    }

    // Scrolls the list so that the item at the given position ends up in the middle
    protected fun centerCell(position: Int) {
        // Out-of-range positions are skipped, so no scroll and no refresh happen for them.
        if (position >= 0 && position < dates.size) {
            val margin = recyclerView.context.resources.getDimension(R.dimen.calendar_element_margin).toInt()
            // This is the distance from the list start that puts a cell's centre at the middle.
            // For example, a width of 1080, an element width of 120 and a margin of 8 give 540 -
            // 60 - 8 = 472.
            val offset =
                recyclerView.width / 2 - recyclerView.context.resources.getDimension(R.dimen.calendar_element_width).toInt() / 2 - margin
            (recyclerView.layoutManager as ItemLayoutManager).centeredItemOffset = offset
            (recyclerView.layoutManager as ItemLayoutManager).smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
            // Rebinds every cell so the selected styling follows selectedPos, because selectDay
            // does no notification of its own.
            notifyDataSetChanged()
        }
    }

    inner class CalendarViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), Bindable<Calendar>,
        View.OnClickListener, LayoutContainer {
        /**
         * Set on each bind and passed to the listener in onClick.
         */
        private lateinit var calendarDate: Calendar

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: Calendar, position: Int) {
            val button = containerView.findViewById<Button>(R.id.itemButton)

            button.text = containerView.context.calendarDateFormatter(obj.date, position == selectedPos)
            calendarDate = obj
        }

        override fun onClick(v: View) {
            if (lockScreen) {
                return
            }
            // NO_POSITION is returned while the holder is being removed or a layout is pending.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            // Redraws the previously selected cell before selectedPos changes, then redraws the
            // new one.
            notifyItemChanged(selectedPos)
            selectedPos = adapterPosition
            notifyItemChanged(selectedPos)
            centerCell(adapterPosition)
            onClickListener.onItemClick(calendarDate)
        }

        /**
         * Builds two lines: the short weekday, then the day followed by a space and the month.
         * Each part gets its own style, which switches to the OnPrimary variant when the cell is
         * active.
         */
        private fun Context.calendarDateFormatter(time: ServerTime, isActive: Boolean): Spanned {
            val day = TimeUtils.dayFormat(time.timeInMs, time.timeZone)
            val month = TimeUtils.monthFormat(time.timeInMs, time.timeZone)
            val weekDay = TimeUtils.dayOfWeekShortFormat(time.timeInMs, time.timeZone)
            val ss1 = SpannableStringBuilder()
            val weekDayStyle =
                if (isActive) R.style.Caption1OnPrimary else R.style.Caption1Secondary
            val dayStyle =
                if (isActive) R.style.Subheading2OnPrimary else R.style.Subheading2Default
            val monthStyle =
                if (isActive) R.style.Caption2OnPrimary else R.style.Caption2Default
            var ss2 = SpannableString("$weekDay\n")
            ss2.setSpan(
                TextAppearanceSpan(this, weekDayStyle),
                0,
                ss2.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            ss1.append(ss2)
            ss2 = SpannableString(day)
            ss2.setSpan(
                TextAppearanceSpan(this, dayStyle),
                0,
                ss2.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            ss1.append(ss2)
            ss2 = SpannableString(" $month")
            ss2.setSpan(
                TextAppearanceSpan(this, monthStyle),
                0,
                ss2.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            ss1.append(ss2)
            return ss1
        }
    }
}
