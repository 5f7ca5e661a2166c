/*
 * Describes one video file by its URL, event time, type, channel number, duration and an optional
 * name, and serializes them field by field into a Parcel. VideoFilesItem embeds these records
 * inline, so this field order also fixes where the outer item's remaining data begins.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class VideoFilesModel(
    val url: String,
    val eventTime: Long,
    val type: String,
    val channel: Int,
    val duration: Long,
    var name: String?
) : Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<VideoFilesModel?> =
            object : Creator<VideoFilesModel?> {
                override fun createFromParcel(parcel: Parcel): VideoFilesModel {
                    return VideoFilesModel(parcel)
                }

                override fun newArray(size: Int): Array<VideoFilesModel?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * url and type are read with !!, so a parcel holding null in either place throws. Only name
     * may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeLong(eventTime)
        parcel.writeString(type)
        parcel.writeInt(channel)
        parcel.writeLong(duration)
        parcel.writeString(name)
    }

}
