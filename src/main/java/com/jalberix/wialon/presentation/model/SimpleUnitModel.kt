/*
 * Holds a unit's id, name and optional icon URL in a form that can be written to and rebuilt from
 * an Android Parcel. Instances come from a UnitModel through create or from a Parcel through
 * CREATOR. CREATOR reads the fields back in the same order writeToParcel wrote them.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

class SimpleUnitModel(
    val id: Long,
    val name: String,
    val iconUrl: String?
) : Parcelable {

    /**
     * Reads a long, then two strings, mirroring writeToParcel. The name must have been written
     * non-null, since !! throws otherwise.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()
    )

    companion object {
        fun create(unit: UnitModel): SimpleUnitModel {
            return SimpleUnitModel(
                unit.id,
                unit.name,
                unit.iconUrl
            )
        }

        @field:JvmField
        val CREATOR: Creator<SimpleUnitModel?> =
            object : Creator<SimpleUnitModel?> {
                override fun createFromParcel(parcel: Parcel): SimpleUnitModel {
                    return SimpleUnitModel(parcel)
                }

                override fun newArray(size: Int): Array<SimpleUnitModel?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }
}
