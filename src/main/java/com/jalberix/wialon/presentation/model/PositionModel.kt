/*
 * Holds one position fix and moves it through Parcels: coordinates, altitude, speed, course,
 * satellite count, time and an optional flag. Fields are written in declaration order and read
 * back in the same order. The nullable flag is preceded by a presence marker.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

class PositionModel
(val latitude: Double, val longitude: Double, val altitude: Double, val speed: Int, val course: Int, val satellitesCount: Int, val time: Long, val flag: Long?) : Parcelable {

    // Leaves out altitude, speed and satellite count.
    override fun toString(): String {
        return "lat = $latitude, lng = $longitude, course = $course, time = $time, flag = $flag"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(altitude)
        parcel.writeInt(speed)
        parcel.writeInt(course)
        parcel.writeInt(satellitesCount)
        parcel.writeLong(time)
        // Parcel has no nullable long, so a marker int comes first. Null writes only 0; a flag of
        // 5 writes 1, then 5.
        if (flag == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(flag)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PositionModel> = object : Parcelable.Creator<PositionModel> {
            override fun createFromParcel(parcel: Parcel): PositionModel {
                // Kotlin evaluates arguments left to right, which matches the write order. The
                // marker decides whether a long is read after it.
                return PositionModel(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong(), if (parcel.readInt() == 0) null else parcel.readLong())

            }

            override fun newArray(size: Int): Array<PositionModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
