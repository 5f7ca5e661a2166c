/*
 * Carries a named value with a timestamp across Android Parcels. writeToParcel writes name, value,
 * then time, and CREATOR reads them back in the same order, so the two must change together.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

class ParameterModel(val name: String, val value: String, val time: Long) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeLong(time)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ParameterModel> = object : Parcelable.Creator<ParameterModel> {
            override fun createFromParcel(parcel: Parcel): ParameterModel {
                // The !! relies on both strings having been written from the non-null constructor
                // properties.
                return ParameterModel(parcel.readString()!!, parcel.readString()!!, parcel.readLong())
            }

            override fun newArray(size: Int): Array<ParameterModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
