/*
 * Presentation model for one geofence group that doubles as an expandable parent row in the
 * grouped recycler view, with its geofences as child rows, and can be parcelled through the
 * generated Parcelable code.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.os.Parcelable
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.grouprecyclerview.Parent
import kotlinx.parcelize.Parcelize

@Parcelize
data class GeoFencesGroupModel(
        val id: Long,
        val resourceId: Long,
        val name: String,
        val description: String?,
        val geoFencesIds: MutableList<Long>,
        val isVisible: Boolean,
        val child: MutableList<GeoFenceWithVisibleState> = mutableListOf(),
) : Parent<GeoFenceWithVisibleState>, Parcelable {

    override fun getChildList(): MutableList<GeoFenceWithVisibleState> {
        return child
    }

    /**
     * Always returns false, so no group is marked as expanded by default.
     */
    override fun isDefaultExpanded(): Boolean {
        return false
    }

    // A group is identified by its resource and its own id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoFencesGroupModel) return false

        if (resourceId != other.resourceId) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Hashes only the two fields that equals compares, so equal groups share a hash even when
     * name, visibility or children differ.
     */
    override fun hashCode(): Int {
        var result = resourceId.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
