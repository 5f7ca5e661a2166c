/*
 * Draws one geofence row in a grouped list and sends its taps to the adapter's listener. A click
 * moves the adapter's single selected position to this row and asks the adapter to redraw the old
 * and new rows, so bind repaints their backgrounds. A long press opens an action menu, and each
 * choice calls the matching listener method with the row's geofence. bind must run before any tap,
 * because both listeners read the item it stores.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.showGeoFencesCrudActions
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.grouprecyclerview.ChildViewHolder
import com.jalberix.wialon.presentation.support.views.IconImageView
import kotlinx.android.extensions.LayoutContainer

class GeofenceViewHolder(
    private val groupsAdapter: GroupsAdapter,
    override val containerView: View
) : ChildViewHolder<GeoFenceWithVisibleState>(containerView), LayoutContainer {

    /**
     * Set by bind and read by both listeners, so a tap before the first bind would fail on an
     * uninitialized lateinit.
     */
    lateinit var item: GeoFenceWithVisibleState
    init {
        containerView.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
            // The old row is refreshed first so it loses its highlight, then the new position is
            // stored and refreshed so bind paints it. Example: selected 2, tap row 5, rows 2 and 5
            // rebind and selectedItem becomes 5.
            if (groupsAdapter.selectedItem != adapterPosition) {
                groupsAdapter.notifyItemChanged(groupsAdapter.selectedItem)
                groupsAdapter.selectedItem = adapterPosition
                groupsAdapter.notifyItemChanged(groupsAdapter.selectedItem)
            }
            // The listener is told even when the row was already selected, and it gets the current
            // selected position.
            groupsAdapter.itemClickListener?.onGeoFenceClick(
                item,
                groupsAdapter.selectedItem
            )
        }
        containerView.setOnLongClickListener {
            // Which options appear depends on whether there is a description, the visibility, the
            // edit right for the geofence's resource (false when the map has no entry), the
            // notification right, and whether type equals 3.
            showGeoFencesCrudActions(
                containerView,
                !item.description.isNullOrEmpty(),
                item.isVisible,
                groupsAdapter.isHasAccessToRedactGeoFences[item.resourceId] ?: false,
                groupsAdapter.isHasAccessToRedactNotification,
                item.type == 3
            ) {
                when (it.itemId) {
                    R.id.itemShowDescription -> groupsAdapter.itemClickListener?.onDetailedClick(item)
                    R.id.itemEditGeofence -> groupsAdapter.itemClickListener?.onEditGeoFence(item)
                    R.id.itemMakeVisibility -> groupsAdapter.itemClickListener?.onChangeVisibilityGeoFence(item)
                    R.id.itemCopyGeofence -> groupsAdapter.itemClickListener?.onCopyGeoFence(item)
                    R.id.itemCreateNotification ->  groupsAdapter.itemClickListener?.onCreateGeoFenceNotification(item)
                    R.id.itemDelete -> groupsAdapter.itemClickListener?.onDeleteGeoFence(item)
                }
                // Returning true marks the chosen menu item as handled.
                true
            }
            // Returning true consumes the long press.
            true
        }
    }
    override fun bind(item: GeoFenceWithVisibleState, position: Int) {
        this.item = item
        containerView.findViewById<TextView>(R.id.geofenceTextView).text = item.name
        // With an icon URL, it loads that URL with the type's drawable as a fallback, at the list
        // item image size; with no URL, it shows the type's drawable directly.
        if (item.icon != null) {
            containerView.findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(
                item.icon,
                item.drawableResByType,
                containerView.context.getDimenPx(R.dimen.default_list_item_image_size)
            )
        } else {
            containerView.findViewById<IconImageView>(R.id.unitIconImageView)
                .setImageDrawable(containerView.context.getDrawable(item.drawableResByType))
        }
        // The marker is hidden first because a recycled holder may still show it from an earlier
        // item.
        containerView.findViewById<ImageView>(R.id.invisibleImageView).invisible()
        if (!item.isVisible) {
            containerView.findViewById<ImageView>(R.id.invisibleImageView).visible()
        }
        // The position passed to bind is compared with the adapter's selectedItem, which the click
        // handlers keep up to date.
        if (position == groupsAdapter.selectedItem) {
            containerView.findViewById<ConstraintLayout>(R.id.layout)
                .setBackgroundColor(getColor(containerView.context, R.color.background_app))
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.layout)
                .setBackgroundColor(getColor(containerView.context, R.color.gray_light))
        }
    }
}
