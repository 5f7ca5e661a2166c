/*
 * Carries a start and end time pair as a Parcelable, so it can be flattened into a Parcel and
 * rebuilt by CREATOR.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

data class TimelinePresentation(
    val start_time: Long,
    val end_time: Long
): Parcelable {

    companion object {
        @field:JvmField
        val CREATOR: Creator<TimelinePresentation?> =
            object : Creator<TimelinePresentation?> {
                override fun createFromParcel(parcel: Parcel): TimelinePresentation {
                    return TimelinePresentation(parcel)
                }

                override fun newArray(size: Int): Array<TimelinePresentation?> {
                    return arrayOfNulls(size)
                }
            }

    }

    /**
     * Reads start_time first and end_time second, matching writeToParcel. Both fields are longs,
     * so swapping the order on either side would silently swap the two values rather than fail.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(start_time)
        parcel.writeLong(end_time)
    }
}
