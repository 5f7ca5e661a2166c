/*
 * Flattens either a unit or a group into one selectable item with an isGroup marker, and carries
 * it across a Parcel in the same order it is read back.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class ItemModel(
        val id: Long,
        val name: String,
        val iconUrl : String?,
        val isGroup: Boolean,
        val unitsIds: List<Long> = ArrayList()
): Parcelable {

    /**
     * A unit item gets an empty unit id list from the default value; only the group constructor
     * copies ids.
     */
    constructor(unit: UnitModel): this(unit.id, unit.name, unit.iconUrl, false)

    constructor(group: GroupModel): this(group.id, group.name, group.iconUrl, true, group.unitIds)

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        ArrayList<Long>().apply { (0 until parcel.readInt()).forEach { add(parcel.readLong()) } }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeInt(if (isGroup) 1 else 0)
        // Ids are written as a count followed by each long, so an empty list writes just 0 and the
        // reader adds nothing.
        parcel.writeInt(unitsIds.size)
        unitsIds.forEach { parcel.writeLong(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                return ItemModel(parcel)
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }
    }


}
