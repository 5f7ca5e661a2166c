/*
 * Parcels as its ordinal and is read back by indexing values(). Reordering the constants changes
 * what stored parcels mean, and an int outside 0..3 throws.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable

/**
 * Kind of item a report template runs on.
 */
enum class ItemType : Parcelable {
    UNITS, GROUPS, GEOFENCES, GEOFENCES_GROUPS;

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(ordinal)

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemType> {
            override fun createFromParcel(parcel: Parcel): ItemType = values()[parcel.readInt()]

            override fun newArray(size: Int): Array<ItemType?> = arrayOfNulls(size)
        }
    }
}
