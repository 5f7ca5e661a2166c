/*
 * Draws a Section as an expandable header that shows only its name, with an arrow and colours that
 * follow the expanded state. The optional onExpandListener is handed to the base class.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.grouprecyclerview.ParentViewHolder

import kotlinx.android.extensions.LayoutContainer

class SectionViewHolder(
    override val containerView: View,
    private val onExpandListener: (() -> Unit)? = null
) :
    ParentViewHolder<Section, SectionChild>(containerView, onExpandListener), LayoutContainer {

    override fun bind(
        parent: Section,
        @androidx.annotation.IntRange(from = 0) position: Int
    ) {
        containerView.findViewById<TextView>(R.id.dateTextView).text = parent.name
        // Redraws for the current state, so a recycled holder never keeps the arrow or colour of
        // the section it showed before.
        onExpansionToggled(isExpanded)
    }

    override fun onExpansionToggled(isExpanded: Boolean) {
        val context = itemView.context
        if (isExpanded) {
            containerView.findViewById<ImageView>(R.id.arrowImageView).setImageResource(R.drawable.arrow_expanded_color_primary)
            containerView.findViewById<ConstraintLayout>(R.id.layout).setBackgroundColor(getColor(context, R.color.white))
            containerView.findViewById<TextView>(R.id.dateTextView).setTextColor(getColor(context, R.color.colorPrimary))
        } else {
            containerView.findViewById<ImageView>(R.id.arrowImageView).setImageResource(R.drawable.arrow_collapsed)
            // The background is white in both states; only the arrow drawable and the name colour
            // change.
            containerView.findViewById<ConstraintLayout>(R.id.layout).setBackgroundColor(getColor(context, R.color.white))
            containerView.findViewById<TextView>(R.id.dateTextView).setTextColor(getColor(context, R.color.text_default))
        }
    }
}
