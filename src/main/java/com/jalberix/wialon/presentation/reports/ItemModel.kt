/*
 * Represents one selectable item (a unit, unit group, geofence or geofence group) as a parcelable,
 * comparable value. The create factories turn each source model into an instance tagged with its
 * ItemType. writeToParcel and CREATOR must keep one field order, and equals and hashCode compare
 * the same six constructor properties.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel

data class ItemModel(val id: Long,
                     override val name: String,
                     var iconUrl: String? = null,
                     var itemType: ItemType? = null,
                     var itemIds: List<Long>? = null,
                     var isChecked: Boolean = false) : NamedItem(), Parcelable {

    /**
     * Set only by the geofence and geofence-group factories. Neither this nor geoFenceResourceId
     * is written to the parcel or compared in equals and hashCode.
     */
    var geoFenceType: Int? = null
    var geoFenceResourceId: Long? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id, name and iconUrl; then a flag and the ItemType; then a flag, a count and each id;
     * then isChecked as 1 or 0. For itemIds [5, 7] that part is 1, 2, 5, 7. createFromParcel must
     * read in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeLong(id)
            writeString(name)
            writeString(iconUrl)
            // each nullable value is preceded by a presence flag
            writeInt(if (itemType == null) 0 else 1)
            itemType?.writeToParcel(out, flags)

            writeInt(if (itemIds == null) 0 else 1)
            itemIds?.let {
                writeInt(itemIds!!.size)
                itemIds!!.forEach { writeLong(it) }
            }

            writeInt(if (isChecked) 1 else 0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (iconUrl != other.iconUrl) return false
        if (itemType != other.itemType) return false
        if (itemIds != other.itemIds) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    /**
     * Combines the same fields equals checks with the usual multiply-by-31 step, with nulls
     * contributing 0, so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (itemType?.hashCode() ?: 0)
        result = 31 * result + (itemIds?.hashCode() ?: 0)
        result = 31 * result + (if (isChecked) 1 else 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                return with(parcel) {
                    // Kotlin evaluates these arguments left to right, so each read consumes the
                    // parcel in the order writeToParcel wrote it. A 0 flag yields null without
                    // reading a payload.
                    ItemModel(readLong(), readString(), readString(),
                            if (readInt() == 0) null else ItemType.CREATOR.createFromParcel(parcel),
                            if (readInt() == 0) null else {
                                List(readInt(), { readLong() })
                            },
                            readInt() != 0)
                }
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Units carry no itemIds, and groups carry their unitIds. Geofences keep their type and
         * resource id for icon choice and selection matching.
         */
        fun create(unit: UnitModel) = ItemModel(unit.id, unit.name, unit.iconUrl, ItemType.UNITS)
        fun create(group: GroupModel) = ItemModel(group.id, group.name, group.iconUrl, ItemType.GROUPS, group.unitIds)
        fun create(geoFence: GeoFenceWithVisibleState) = ItemModel(geoFence.id, geoFence.name, geoFence.icon,
                ItemType.GEOFENCES).apply {
            geoFenceType = geoFence.type
            geoFenceResourceId = geoFence.resourceId
        }

        fun create(geoFence: GeoFencesGroup) = ItemModel(geoFence.geoFencesGroupId, geoFence.name,
                null, ItemType.GEOFENCES_GROUPS).apply {
            geoFenceResourceId = geoFence.resourceId
        }
    }
}
