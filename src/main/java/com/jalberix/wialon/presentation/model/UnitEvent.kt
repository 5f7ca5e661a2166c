/*
 * Pairs a unit id with an optional event type string and makes the pair Parcelable.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class UnitEvent(
    var unitId: Long,
    var type: String?
) : Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<UnitEvent?> =
            object : Creator<UnitEvent?> {
                override fun createFromParcel(parcel: Parcel): UnitEvent {
                    return UnitEvent(parcel)
                }

                override fun newArray(size: Int): Array<UnitEvent?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * Mirrors writeToParcel with a long and then a nullable string, so a null type survives the
     * round trip as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(unitId)
        parcel.writeString(type)
    }


}
