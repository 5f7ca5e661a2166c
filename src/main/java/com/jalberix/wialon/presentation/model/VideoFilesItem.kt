/*
 * Groups the video files for one event with its name, time, type, optional time zone and a
 * selection flag, and flattens the whole group into one Parcel. The nested VideoFilesModel entries
 * are written inline after a count. Reading back therefore relies on VideoFilesModel.CREATOR
 * consuming exactly the fields each model wrote.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import java.util.SimpleTimeZone

data class VideoFilesItem(
    var videoModels: MutableList<VideoFilesModel>,
    val name: String?,
    val eventTime: Long,
    val type: String,
    val timeZone: SimpleTimeZone?,
    var isSelected: Boolean = false
) : Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<VideoFilesItem?> =
            object : Creator<VideoFilesItem?> {
                override fun createFromParcel(parcel: Parcel): VideoFilesItem {
                    return VideoFilesItem(parcel)
                }

                override fun newArray(size: Int): Array<VideoFilesItem?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * The leading int sizes the list. For example, a count of 2 makes CREATOR read two full
     * VideoFilesModel records before the name string is read.
     */
    constructor(parcel: Parcel) : this(
        MutableList(parcel.readInt()) { VideoFilesModel.CREATOR.createFromParcel(parcel)!! },
        parcel.readString(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readSerializable() as SimpleTimeZone?,
        parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(videoModels.size)
        for (model in videoModels) {
            model.writeToParcel(parcel, flags)
        }
        parcel.writeString(name)
        parcel.writeLong(eventTime)
        parcel.writeString(type)
        parcel.writeSerializable(timeZone)
        // The boolean goes through the Parcel as 1 or 0, and the reader treats any non-zero int as
        // true.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

}
