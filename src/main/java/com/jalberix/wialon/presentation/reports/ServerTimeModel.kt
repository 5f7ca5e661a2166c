/*
 * Parcelable carrier for a server time and its SimpleTimeZone, used by ReportsState to put a
 * ServerTime into a Bundle. createFromParcel reads the long and then the serialized zone in the
 * same order that writeToParcel wrote them.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

data class ServerTimeModel(val time: Long, val timeZone: SimpleTimeZone) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeSerializable(timeZone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServerTimeModel> {
        override fun createFromParcel(parcel: Parcel): ServerTimeModel {
            val time = parcel.readLong()
            val timeZone = parcel.readSerializable() as SimpleTimeZone
            return ServerTimeModel(time, timeZone)
        }

        override fun newArray(size: Int): Array<ServerTimeModel?> {
            return arrayOfNulls(size)
        }
    }
}
