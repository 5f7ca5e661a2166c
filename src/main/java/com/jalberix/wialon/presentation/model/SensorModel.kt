/*
 * A unit's sensor description with its current value, parcelled field by field. The nullable
 * strings go straight through writeString. The three nullable non-string fields, sensorFlags,
 * appearInPopup and position, each get a marker int: 0 for null, or 1 followed by the payload.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable

data class SensorModel(
        var unitId: Long,
        var sensorId: Long,
        var name: String?,
        var type: String?,
        var description: String?,
        var metrics: String?,
        var sensorFlags: Int?,
        var parameter: String?,
        var appearInPopup: Boolean?,
        var position: Int?,
        var value: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the constructor parameter order used in createFromParcel
     * exactly. A single mismatch shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(unitId)
        parcel.writeLong(sensorId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(description)
        parcel.writeString(metrics)
        if (sensorFlags == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sensorFlags!!.toInt())
        }

        parcel.writeString(parameter)

        // The Boolean is stored as an int after its marker. For example, false writes 1, then 0,
        // and null writes only 0.
        if (appearInPopup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (appearInPopup!!) 1 else 0)
        }

        if (position == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(position!!)
        }
        parcel.writeString(value)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SensorModel> = object : Parcelable.Creator<SensorModel> {
            override fun createFromParcel(parcel: Parcel): SensorModel {
                // Arguments are evaluated in parameter order, so each marker is read before its
                // payload. The position check uses readInt() != 0 instead of == 0 but decodes the
                // same 0/1 marker.
                return SensorModel(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<SensorModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
