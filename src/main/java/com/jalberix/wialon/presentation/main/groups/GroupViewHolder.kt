/*
 * Binds a group row and opens its action menu. bind copies the group's unit IDs, its ID and its
 * command and report flags into fields. The moreButton click later reads those fields to decide
 * which menu actions are enabled and what to pass to the adapter's listener. The arrow and title
 * colour follow the expansion state through onExpansionToggled.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.View

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.showUnitGroupActions
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.grouprecyclerview.ParentViewHolder

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_group.*

class GroupViewHolder(
    override val containerView: View,
    private val groupsPresenter: GroupsContract.Presenter,
    private val onMenuItemClickListener: GroupsAdapter.OnClickListener
) : ParentViewHolder<GroupModel, UnitModel>(containerView), LayoutContainer {

    // Holds the bound group's unit IDs, not group IDs, and is replaced on every bind.
    var groupIds: List<Long> = ArrayList()
    var groupId: Long? = null
    private var showCommands = false
    private var showCreateReport = false

    init {
        moreButton.setOnClickListener { onActionsButtonClick() }
    }

    override fun bind(parent: GroupModel, position: Int) {
        groupIds = parent.unitIds
        groupId = parent.id
        showCommands = parent.hasCommands
        showCreateReport = parent.hasReportTemplates
        dateTextView.text = parent.name
        unitsAmountTextView.text =
            containerView.context.getString(R.string.units_in_group).format(parent.unitIds.size.toStringWithLocale())
        unitIconImageView.setIconUrl(parent.iconUrl)
        // A group with no units is always drawn collapsed, whatever the holder's isExpanded state.
        if (groupIds.isNotEmpty()) {
            onExpansionToggled(isExpanded)
        } else {
            onExpansionToggled(false)
        }
    }

    override fun onExpansionToggled(isExpanded: Boolean) {
        val context = itemView.context

        if (isExpanded) {
            arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
            dateTextView.setTextColor(getColor(context, R.color.colorPrimary))
        } else {
            arrowImageView.setImageResource(R.drawable.arrow_collapsed)
            dateTextView.setTextColor(getColor(context, R.color.text_default))
        }
    }

    private fun onActionsButtonClick() {
        // The commands and report entries each need units in the group as well as their own flag.
        // The report entry is also off while the presenter reports a report running. The middle
        // flag depends only on the group having units.
        showUnitGroupActions(moreButton,
                showCommands && groupIds.isNotEmpty(),
                groupIds.isNotEmpty(),
                showCreateReport && groupIds.isNotEmpty() && !groupsPresenter.isReportExecuting()
        ) {
            onMenuItemClickListener.onMenuItemClick(it, groupIds, groupId)
            true
        }
    }
}
