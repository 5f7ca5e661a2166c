/*
 * Shows geofences in a filterable RecyclerView list, highlights one selected row and offers a
 * long-press menu of actions. Row taps and menu choices all go to one OnGeoFenceClickListener,
 * which the hosting screen sets. The menu entries offered depend on each item's fields plus the
 * two access fields, which the owner fills. Selection lives in selectedItem, and changing it
 * notifies both the old and new rows so bind repaints both backgrounds.
 */
package com.jalberix.wialon.presentation.geofences.geofences

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.showGeoFencesCrudActions
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.IconImageView

class GeoFencesListAdapter
    : FilterableRecyclerAdapter<GeoFencesListAdapter.ViewHolder, GeoFenceWithVisibleState>() {

    var itemClickListener: OnGeoFenceClickListener? = null
    // Edit rights are keyed by the item's resourceId, and a resource missing from the map counts
    // as no access.
    var isHasAccessToRedactGeoFences: MutableMap<Long, Boolean> = mutableMapOf()
    var isHasAccessToRedactNotification: Boolean = false
    // Adapter position of the highlighted row; it starts at -1, before any row is chosen.
    var selectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoFencesListAdapter.ViewHolder {
        return ViewHolder(parent._inflate(R.layout.item_geofence))
    }

    fun selectItem(position: Int) {
        // Notifying the old position before replacing it makes that row rebind with the plain
        // background, and the second call repaints the new row as highlighted.
        notifyItemChanged(selectedItem)
        selectedItem = position
        notifyItemChanged(selectedItem)
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<GeoFenceWithVisibleState> {

        /**
         * Set by bind. The click handlers below read it, so they depend on the holder having been
         * bound first.
         */
        lateinit var item: GeoFenceWithVisibleState

        init {
            v.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
                // Tapping the row that is already selected skips the redraw but still reaches the
                // listener.
                if(selectedItem != adapterPosition) {
                    notifyItemChanged(selectedItem)
                    selectedItem = adapterPosition
                    notifyItemChanged(selectedItem)
                }
                itemClickListener?.onItemClick(item, selectedItem)
            }
            v.setOnLongClickListener {
                // Passes whether a description exists, the current visibility, edit access for
                // this item's resource, notification access, and whether type equals 3; together
                // these decide what the menu offers.
                showGeoFencesCrudActions(v, !item.description.isNullOrEmpty(),
                        item.isVisible,
                        isHasAccessToRedactGeoFences[item.resourceId] ?: false,
                        isHasAccessToRedactNotification,
                        item.type == 3) {
                    when (it.itemId) {
                        R.id.itemMakeVisibility -> itemClickListener?.onChangeVisibilityGeoFence(item)
                        R.id.itemShowDescription -> itemClickListener?.onDetailedClick(item)
                        R.id.itemCopyGeofence -> itemClickListener?.onCopyGeoFence(item)
                        R.id.itemCreateNotification -> itemClickListener?.onCreateGeoFenceNotification(item)
                        R.id.itemDelete -> itemClickListener?.onDeleteGeoFence(item)
                        R.id.itemEditGeofence -> itemClickListener?.onEditGeoFence(item)
                    }
                    true
                }
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for it.
                true
            }
        }

        override fun bind(item: GeoFenceWithVisibleState, position: Int) {
            this.item = item
            v.findViewById<TextView>(R.id.geofenceTextView).text = item.name
            // With an icon URL the view loads it and falls back to the type drawable; without one
            // it shows the type drawable directly.
            if (item.icon != null) {
                v.findViewById<IconImageView>(R.id.unitIconImageView).setUrlWithDefaultDrawable(
                        item.icon,
                        item.drawableResByType,
                        v.context.getDimenPx(R.dimen.default_list_item_image_size))
            } else {
                v.findViewById<IconImageView>(R.id.unitIconImageView).setImageDrawable(v.context.getDrawable(item.drawableResByType))
            }

            // Holders are recycled, so the marker is hidden first and shown only for an invisible
            // item; otherwise it would keep the previous item's state.
            v.findViewById<ImageView>(R.id.invisibleImageView).invisible()
            if (!item.isVisible) {
                v.findViewById<ImageView>(R.id.invisibleImageView).visible()
            }
            // Both branches set a colour for the same recycling reason. For example, with
            // selectedItem at 2, only the row bound at position 2 gets background_app.
            if (position == selectedItem) {
                v.findViewById<ConstraintLayout>(R.id.layout).setBackgroundColor(v.context.getColor(R.color.background_app))
            } else {
                v.findViewById<ConstraintLayout>(R.id.layout).setBackgroundColor(v.context.getColor(R.color.white))
            }
        }

    }

    interface OnGeoFenceClickListener {
        fun onItemClick(item: GeoFenceWithVisibleState, position: Int)
        fun onDetailedClick(item: GeoFenceWithVisibleState)
        fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState)
        fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState)
        fun onCopyGeoFence(item: GeoFenceWithVisibleState)
        fun onDeleteGeoFence(item: GeoFenceWithVisibleState)
        fun onEditGeoFence(item: GeoFenceWithVisibleState)
    }
}
