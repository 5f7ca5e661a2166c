/*
 * Wraps a list of camera settings and parcels it as a count followed by each camera's own fields.
 * Reading and writing each camera is delegated to VideoSettingCameraPresentationModel.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class VideoSettingsPresentationModel(
    var cameras: MutableList<VideoSettingCameraPresentationModel>
) : Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<VideoSettingsPresentationModel?> =
            object : Creator<VideoSettingsPresentationModel?> {
                override fun createFromParcel(parcel: Parcel): VideoSettingsPresentationModel {
                    return VideoSettingsPresentationModel(parcel)
                }

                override fun newArray(size: Int): Array<VideoSettingsPresentationModel?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * MutableList runs the initializer once per index in order, so the count read first decides
     * how many camera records are consumed. A count of 0 yields an empty list.
     */
    constructor(parcel: Parcel) : this(
        MutableList(parcel.readInt()) {
            VideoSettingCameraPresentationModel.CREATOR.createFromParcel(parcel)!!
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cameras.size)
        for (model in cameras) {
            model.writeToParcel(parcel, flags)
        }
    }

}
