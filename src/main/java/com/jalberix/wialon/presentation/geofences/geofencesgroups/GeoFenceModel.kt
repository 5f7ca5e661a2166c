/*
 * Holds one geofence's ids, icon, visibility and name, and lets Android pass it between components
 * as a Parcelable. writeToParcel and createFromParcel must keep the same field order.
 */
package com.jalberix.wialon.presentation.geofences.geofencesgroups

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem

class GeoFenceModel(
    val id: Long,
    val resourceId: Long,
    val icon: String?,
    val isVisible: Boolean,
    override val name: String
) : NamedItem(), Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeLong(id)
        writeLong(resourceId)
        writeString(icon)
        // Parcel has no boolean writer here, so visibility is stored as 1 or 0; reading treats any
        // nonzero int as true.
        writeInt(if (isVisible) 1 else 0)
        writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<GeoFenceModel> {

        /**
         * Fields are read in write order; name is non-null, so a null string in its slot throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): GeoFenceModel =
            GeoFenceModel(
                id = parcel.readLong(),
                resourceId = parcel.readLong(),
                icon = parcel.readString(),
                isVisible = parcel.readInt() != 0,
                name = parcel.readString()!!
            )

        override fun newArray(size: Int) = arrayOfNulls<GeoFenceModel>(size)
    }
}
