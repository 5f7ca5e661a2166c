/*
 * Binds a Section as a top-level row that shows its name and value. Long presses on the row or on
 * the value text are reported to the listener with the section and position 0. The same
 * isLongClick handshake as the child row lets the touch listener consume the release that ends a
 * long press on the value, so that release does not reach the view.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.grouprecyclerview.ParentViewHolder

import kotlinx.android.extensions.LayoutContainer

class SectionRootViewHolder(
    override val containerView: View,
    onItemClickListener: OnItemClickListener<in Section>?
) :
    ParentViewHolder<Section, SectionChild>(containerView), LayoutContainer {
    var isLongClick: Boolean = false
    /**
     * Set in bind. A long press before the first bind throws, because the property is still
     * uninitialized.
     */
    private lateinit var item: Section

    init {
        containerView.setOnLongClickListener {
            onItemClickListener?.onItemClick(item, it, 0)
            return@setOnLongClickListener true
        }
        containerView.findViewById<TextView>(R.id.valueTextView).setOnLongClickListener {
            onItemClickListener?.onItemClick(item, it, 0)
            isLongClick = true
            return@setOnLongClickListener false
        }
        containerView.findViewById<TextView>(R.id.valueTextView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                isLongClick = false
                return@setOnTouchListener true
            }

            if (event.action == MotionEvent.ACTION_DOWN) {
                isLongClick = false
            }

            v.onTouchEvent(event)
        }
    }

    override fun bind(
        item: Section,
        @androidx.annotation.IntRange(from = 0) position: Int
    ) {
        this.item = item
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.name
        // The value is shown as plain text, and no links are added here.
        containerView.findViewById<TextView>(R.id.valueTextView).text = item.value
    }
}
