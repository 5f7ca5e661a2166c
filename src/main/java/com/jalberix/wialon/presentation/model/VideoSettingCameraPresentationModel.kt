/*
 * Holds one camera's id, name and flag bits, and writes them to a Parcel as an int, a string and
 * an int.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class VideoSettingCameraPresentationModel(
    var id: Int,
    var name: String,
    var flags: Int
) : Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<VideoSettingCameraPresentationModel?> =
            object : Creator<VideoSettingCameraPresentationModel?> {
                override fun createFromParcel(parcel: Parcel): VideoSettingCameraPresentationModel {
                    return VideoSettingCameraPresentationModel(parcel)
                }

                override fun newArray(size: Int): Array<VideoSettingCameraPresentationModel?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * Reads the fields in write order, and asserts the name is non-null with !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        // this.flags is the camera's property. A plain flags here would refer to the writeToParcel
        // parameter, which shadows it.
        parcel.writeInt(this.flags)
    }

}
