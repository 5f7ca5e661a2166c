/*
 * Adapter for the history date strip that builds on CalendarEventAdapter and adds shortcut cells.
 * getItemViewType passes each item's offsetFromNow as the view type, so the shortcut cells get
 * MonthWeekTodayViewHolder and every other date gets the inherited CalendarViewHolder, both on the
 * same layout. Clicking a shortcut moves selectedPos, recenters the cell and hands its Calendar to
 * the listener.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_history_date.view.itemButton

class FilesCalendarAdapter(
        recyclerView: RecyclerView,
        onClickListener: OnCalendarItemClickListener
) : CalendarEventAdapter(recyclerView, onClickListener) {

    inner class MonthWeekTodayViewHolder(override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), Bindable<Calendar>, View.OnClickListener, LayoutContainer {
        init {
            itemView.setOnClickListener(this)
        }

        private lateinit var calendarDate: Calendar

        /**
         * Offset 1 is labelled week, 2 month, and any other value today; only offset 0 reaches
         * this branch besides those two. The cell at selectedPos is drawn in white.
         */
        override fun bind(obj: Calendar, position: Int) {
            calendarDate = obj
            val button = containerView.itemButton
            button.text = when (obj.offsetFromNow) {
                1 -> button.context.getString(R.string.week)
                2 -> button.context.getString(R.string.month)
                else -> button.context.getString(R.string.today)
            }
            button.setTextColor(getColor(itemView.context, if (position == selectedPos) R.color.white else R.color.text_default))
        }

        /**
         * Ignored while lockScreen is set or once the holder has lost its adapter position. The
         * old and new positions are both refreshed so that the previous cell repaints in the
         * default colour.
         */
        override fun onClick(v: View?) {
            if (lockScreen) {
                return
            }
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return
            }
            notifyItemChanged(selectedPos)
            selectedPos = adapterPosition
            notifyItemChanged(selectedPos)
            centerCell(adapterPosition)
            onClickListener.onItemClick(calendarDate)
        }
    }

    /**
     * The cast assumes every entry in dates is a Calendar; any other object throws
     * ClassCastException here.
     */
    override fun getItemViewType(position: Int): Int {
        val data = dates[position]
        return (data as Calendar).offsetFromNow
    }

    // offsets 0..2 are the today/week/month shortcut cells
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0 || viewType == 1 || viewType == 2) {
            MonthWeekTodayViewHolder(parent._inflate(R.layout.item_history_date))
        } else {
            CalendarViewHolder(parent._inflate(R.layout.item_history_date))
        }
    }
}
