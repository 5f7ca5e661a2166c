/*
 * A profile field with a nullable id, name and value, sent through Parcels. The id needs a
 * presence marker because Parcel has no nullable int. Name and value go through writeString, which
 * accepts null.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileFieldModel(
        var id: Int? = null,
        var name: String? = null,
        var value: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Marker 0 stands for a null id; otherwise 1 is written, then the id. For example, id 7
        // writes 1, then 7.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id!!.toInt())
        }
        parcel.writeString(name)
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProfileFieldModel> = object : Parcelable.Creator<ProfileFieldModel> {
            override fun createFromParcel(parcel: Parcel): ProfileFieldModel {
                // Reads in the same order as the write: marker, optional id, name, value.
                return ProfileFieldModel(if (parcel.readInt() == 0) null else parcel.readInt(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<ProfileFieldModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
