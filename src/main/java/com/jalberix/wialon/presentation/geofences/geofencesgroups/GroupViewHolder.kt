/*
 * Draws a group header row in a grouped geofence list, built on a parent view holder whose
 * children are geofence rows. bind stores the group and its member ids and shows the name and
 * member count. It shows the arrow and the visibility marker only when the group has members, and
 * onExpansionToggled swaps the arrow image and the title colour. The "more" button opens a group
 * action menu routed to the adapter's listener. A click runs the base handling and then moves the
 * adapter's single selection here, and group rows share that one selectedItem with geofence rows.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.showGeoFencesGroupCrudActions
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.grouprecyclerview.ParentViewHolder
import com.jalberix.wialon.presentation.support.views.IconImageView
import kotlinx.android.extensions.LayoutContainer

class GroupViewHolder(private val groupsAdapter: GroupsAdapter,
                      override val containerView: View
) : ParentViewHolder<GeoFencesGroupModel, GeoFenceWithVisibleState>(containerView), LayoutContainer {

    /**
     * Holds the group's geofence ids and is replaced on every bind; its size gives the count text
     * and decides whether the row is expandable.
     */
    var groupIds: List<Long> = mutableListOf()

    lateinit var item: GeoFencesGroupModel
    var groupId: Long? = null

    init {
        // The menu reads item, so bind must already have run.
        containerView.findViewById<ImageButton>(R.id.moreButton).setOnClickListener {
            // Which options appear depends on whether there is a description, whether there are
            // child rows, the visibility, the edit right for the group's resource (false when
            // absent), and the notification right.
            showGeoFencesGroupCrudActions(containerView, 
                !item.description.isNullOrEmpty(),
                item.child.isNotEmpty(),
                item.isVisible,
                groupsAdapter.isHasAccessToRedactGeoFences[item.resourceId] ?: false,
                groupsAdapter.isHasAccessToRedactNotification
            ) {
                when (it.itemId) {
                    R.id.itemShowDescription -> groupsAdapter.itemClickListener?.onDetailedGroupClick(item)
                    R.id.itemEditGeofence -> groupsAdapter.itemClickListener?.onEditGeoFenceGroup(item)
                    R.id.itemMakeVisibility -> groupsAdapter.itemClickListener?.onChangeVisibilityGeoFencesGroup(item)
                    R.id.itemCreateNotification ->  groupsAdapter.itemClickListener?.onCreateGeoFencesGroupNotification(item)
                    R.id.itemDelete -> groupsAdapter.itemClickListener?.onDeleteGeoFencesGroup(item)
                }
                // Returning true marks the chosen menu item as handled.
                true
            }
        }
    }
    /**
     * Runs on expand and collapse and from bind, so the arrow and title colour always match the
     * state.
     */
    override fun onExpansionToggled(expanded: Boolean) {
        val context = itemView.context
        if(expanded) {
            containerView.findViewById<ImageView>(R.id.arrowImageView).setImageResource(R.drawable.arrow_expanded_color_primary)
            containerView.findViewById<TextView>(R.id.dateTextView).setTextColor(getColor(context, R.color.colorPrimary))
        }
        else {
            containerView.findViewById<ImageView>(R.id.arrowImageView).setImageResource(R.drawable.arrow_collapsed)
            containerView.findViewById<TextView>(R.id.dateTextView).setTextColor(getColor(context, R.color.text_default))
        }

    }
    override fun bind(parent: GeoFencesGroupModel, position: Int) {
        this.item = parent
        this.groupIds = parent.geoFencesIds
        containerView.findViewById<TextView>(R.id.dateTextView).text = parent.name
        // Example: four ids give the geofences label, then ": 4", with the number formatted by
        // toStringWithLocale.
        containerView.findViewById<TextView>(R.id.unitsAmountTextView).text =
            "${containerView.context.getString(R.string.geofences)}: ${groupIds.size.toStringWithLocale()}"
        // Group rows never show an icon.
        containerView.findViewById<IconImageView>(R.id.unitIconImageView).gone()
        if (!groupIds.isEmpty()) {
            containerView.findViewById<ImageView>(R.id.arrowImageView).visible()
            if (item.isVisible) {
                containerView.findViewById<ImageView>(R.id.invisibleImageView).gone()
            } else {
                containerView.findViewById<ImageView>(R.id.invisibleImageView).visible()
            }
            // The current expansion state is reapplied because a recycled holder may carry another
            // group's arrow and colour.
            onExpansionToggled(isExpanded)
        } else {
            containerView.findViewById<ImageView>(R.id.arrowImageView).gone()
            containerView.findViewById<ImageView>(R.id.invisibleImageView).gone()
            // An empty group is always drawn collapsed, with no arrow and no marker.
            onExpansionToggled(false)
        }
    }

    override fun onClick(v: View?) {
        // The base class's click handling runs before the selection update.
        super.onClick(v)
        // This is the same swap as for geofence rows: refresh the old row, store the new position,
        // refresh the new row. Because the position is shared, selecting a group removes the
        // highlight from a previously selected geofence row.
        if (groupsAdapter.selectedItem != adapterPosition) {
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedItem)
            groupsAdapter.selectedItem = adapterPosition
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedItem)
        }
        groupsAdapter.itemClickListener?.onGeoFencesGroupClick(
            item,
            groupsAdapter.selectedItem
        )
    }
}
