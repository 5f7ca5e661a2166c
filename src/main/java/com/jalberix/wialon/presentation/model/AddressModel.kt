/*
 * Holds a name and an optional color and carries them across a Parcel; writeToParcel and the
 * Parcel constructor, reached through CREATOR, must use the same field order.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class AddressModel(val name:String, val color: Int?): Parcelable{
    /**
     * Reads fields in the order writeToParcel writes them: first the name, then the flag, then a
     * second int for the color only when the flag is not 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // a leading flag marks whether a color follows
        if (color == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(color)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressModel> {
            override fun createFromParcel(parcel: Parcel): AddressModel {
                return AddressModel(parcel)
            }

            override fun newArray(size: Int): Array<AddressModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
