/*
 * Shows a SectionChild's title and value in a child row and turns long presses into item-click
 * callbacks. A long press on the value text sets isLongClick, and the touch listener then consumes
 * the release that follows, so that release does not reach the text view. All other events pass to
 * the view's own touch handling. bind must run before any listener reads item.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.grouprecyclerview.ChildViewHolder
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls

import kotlinx.android.extensions.LayoutContainer

open class SectionChildViewHolder(
    override val containerView: View,
    onItemClickListener: OnItemClickListener<in SectionChild>?,
    onPhoneCall: (() -> Unit)? = null
) :
    ChildViewHolder<SectionChild>(containerView), LayoutContainer {
    /**
     * Shared by the long-click and touch listeners on the value text. It is set on a long press
     * and cleared on the next press down or on the release it swallows.
     */
    var isLongClick: Boolean = false

    init {
        // A long press anywhere on the row reports the item with position 0 and consumes the
        // event.
        containerView.setOnLongClickListener {
            onItemClickListener?.onItemClick(item, it, 0)
            return@setOnLongClickListener true
        }
        containerView.findViewById<TextView>(R.id.valueTextView).setOnLongClickListener {
            onItemClickListener?.onItemClick(item, it, 0)
            isLongClick = true
            // Returning false leaves the long press unconsumed, so the view's own long-press
            // handling can still run.
            return@setOnLongClickListener false
        }
        // The swallowed release returns before the call check, so releasing after a long press
        // neither reports a call nor reaches the view.
        containerView.findViewById<TextView>(R.id.valueTextView).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                isLongClick = false
                return@setOnTouchListener true
            }

            if (event.action == MotionEvent.ACTION_DOWN) {
                isLongClick = false
            }
            // A tap on a phone number is reported before the link opens the dialer.
            if (event.action == MotionEvent.ACTION_UP && item.isCall) onPhoneCall?.invoke()

            // Returning the view's own result keeps link taps and selection working for every
            // other event.
            v.onTouchEvent(event)
        }
    }

    lateinit var item: SectionChild
    override fun bind(item: SectionChild, position: Int) {
        this.item = item
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        containerView.findViewById<TextView>(R.id.valueTextView).text = item.value
        // Links are added only when the flag is set; otherwise the value stays as the plain text
        // set just above.
        if (item.isLinkify) {
            containerView.findViewById<TextView>(R.id.valueTextView).linkifyPhonesAndUrls()
        }
    }
}
