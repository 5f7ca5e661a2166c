/*
 * Fills a group row from a GroupModel without any expand behaviour: the name, the unit count and
 * the icon are shown, and the arrow and title colour are always set to the collapsed look,
 * whatever the row's state.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.View

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.grouprecyclerview.ParentViewHolder

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_group.*

class EmptyGroupViewHolder(override val containerView: View) : ParentViewHolder<GroupModel, UnitModel>(containerView), LayoutContainer {

    init {
        moreButton.setOnClickListener { onActionsButtonClick() }
    }

    private fun onActionsButtonClick() {
    }

    override fun bind(parent: GroupModel, position: Int) {
        dateTextView.text = parent.name
        // The units_in_group string is filled with the number of unit IDs, so a group with three
        // units shows its format with 3.
        unitsAmountTextView.text =
            containerView.context.getString(R.string.units_in_group).format(parent.unitIds.size.toStringWithLocale())
        unitIconImageView.setIconUrl(parent.iconUrl)
        arrowImageView.setImageResource(R.drawable.arrow_collapsed)
        dateTextView.setTextColor(getColor(itemView.context, R.color.text_default))
    }

    override fun onExpansionToggled(isExpanded: Boolean) {

    }
}
