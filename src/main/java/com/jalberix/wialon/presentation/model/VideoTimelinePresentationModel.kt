/*
 * Carries a video timeline across a Parcel: an update time, a start time, an end time and a list
 * of TimelinePresentation entries. writeToParcel writes the three Longs, then the list size, then
 * each entry in order. The Parcel constructor reads them back in exactly that sequence, so the two
 * must always change together.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class VideoTimelinePresentationModel(val update_time: Long, val start_time: Long, val end_time: Long,
                                          val timelines: List<TimelinePresentation>) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            arrayListOf<TimelinePresentation>().apply {
                // Reads the count that writeToParcel wrote, then unparcels that many entries. A
                // count of 0 gives an empty list.
                repeat(parcel.readInt()) {
                    this.add(TimelinePresentation.CREATOR.createFromParcel(parcel)!!)
                }
            })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(update_time)
        parcel.writeLong(start_time)
        parcel.writeLong(end_time)
        parcel.writeInt(timelines.size)
        timelines.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoTimelinePresentationModel> {
        override fun createFromParcel(parcel: Parcel): VideoTimelinePresentationModel =
            VideoTimelinePresentationModel(parcel)

        override fun newArray(size: Int): Array<VideoTimelinePresentationModel?> = arrayOfNulls(size)
    }
}
