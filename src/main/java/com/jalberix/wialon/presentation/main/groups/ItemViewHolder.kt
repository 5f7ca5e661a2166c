/*
 * Holds one unit row in the grouped list. bind stores the UnitModel and pushes it into the
 * UnitView; a tap forwards the item with action id 0, while a long press opens an action menu
 * whose commands, reports and location entries depend on the unit and on whether a report is
 * running, forwarding the chosen menu item id.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.View

import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.grouprecyclerview.ChildViewHolder
import com.jalberix.wialon.presentation.support.showUnitInfoActions

import kotlinx.android.extensions.LayoutContainer

class ItemViewHolder(
    override val containerView: View,
    private val groupsPresenter: GroupsContract.Presenter,
    private val onClickListener: GroupsAdapter.OnClickListener
) : ChildViewHolder<UnitModel>(containerView), LayoutContainer {

    /**
     * Set only in bind, and both click listeners read it, so bind must run before any click.
     */
    private lateinit var item: UnitModel
    private var isClickable = true

    init {
        containerView.setOnClickListener {
            if (isClickable) {
                onClickListener.onItemClick(item, 0)
            }
        }

        containerView.setOnLongClickListener {
            with(containerView) {
                val commands = item.hasCommands
                // Reports are offered only when the unit has templates and no report is running,
                // e.g. templates present but a report executing gives false.
                val reports = item.hasReportTemplates && !groupsPresenter.isReportExecuting()
                val location = item.position != null

                showUnitInfoActions(itemView, commands, reports, location) { menuItem ->
                    onClickListener.onItemClick(item, menuItem.itemId)
                    true
                }
            }
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
    }

    override fun bind(item: UnitModel, position: Int) {
        // The row view must be a UnitView, otherwise the cast throws.
        with(itemView as UnitView) {
            this@ItemViewHolder.item = item
            setUnitModel(item)
            this@ItemViewHolder.isClickable = true
        }
    }
}
