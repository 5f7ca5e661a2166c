/*
 * Parcelable holder for a unit's motion state. writeToParcel and the private Parcel constructor
 * must handle the fields in the same order. The helpers at the end encode each nullable number as
 * an int flag followed by the value. Strings go through writeString, and the time zone goes
 * through Java serialisation.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

/**
 * The motion state of a unit as the screens show it: where and when the current trip or parking
 * began ("from") and ended ("to"), speeds, distances and the server time of the last message.
 */
data class UnitStateModel(
    val fromTimestampMs: Long?,
    val fromLongitude: Double?,
    val fromLatitude: Double?,
    val toTimestampMs: Long?,
    val toLongitude: Double?,
    val toLatitude: Double?,
    val state: Int?,
    val ignition: Boolean?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    val lastTimestampMs: Long?,
    val lastTimeZone: SimpleTimeZone?
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them. Each nullable number or flag is
     * preceded by an int that is 0 for null.
     */
    private constructor(parcel: Parcel) : this(
        fromTimestampMs = parcel.readNullableLong(),
        fromLongitude = parcel.readNullableDouble(),
        fromLatitude = parcel.readNullableDouble(),
        toTimestampMs = parcel.readNullableLong(),
        toLongitude = parcel.readNullableDouble(),
        toLatitude = parcel.readNullableDouble(),
        state = parcel.readNullableInt(),
        ignition = parcel.readNullableInt()?.let { it != 0 },
        maxSpeed = parcel.readNullableInt(),
        currSpeed = parcel.readNullableInt(),
        avgSpeed = parcel.readNullableInt(),
        avgSpeedWithMetrics = parcel.readString(),
        distance = parcel.readNullableInt(),
        distanceWithMetrics = parcel.readString(),
        odometer = parcel.readNullableInt(),
        course = parcel.readNullableInt(),
        altitude = parcel.readNullableInt(),
        lastTimestampMs = parcel.readNullableLong(),
        lastTimeZone = parcel.readSerializable() as SimpleTimeZone?
    )

    /**
     * Adding, removing or reordering a field here needs the same change in the constructor;
     * otherwise every later field is read from the wrong offset.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeNullableLong(fromTimestampMs)
        parcel.writeNullableDouble(fromLongitude)
        parcel.writeNullableDouble(fromLatitude)
        parcel.writeNullableLong(toTimestampMs)
        parcel.writeNullableDouble(toLongitude)
        parcel.writeNullableDouble(toLatitude)
        parcel.writeNullableInt(state)
        // Ignition travels as a nullable int: true is 1, false is 0, and null is just the 0 flag.
        // The reader treats any non-zero value as true.
        parcel.writeNullableInt(ignition?.let { if (it) 1 else 0 })
        parcel.writeNullableInt(maxSpeed)
        parcel.writeNullableInt(currSpeed)
        parcel.writeNullableInt(avgSpeed)
        // writeString handles null itself, so no flag comes before the strings.
        parcel.writeString(avgSpeedWithMetrics)
        parcel.writeNullableInt(distance)
        parcel.writeString(distanceWithMetrics)
        parcel.writeNullableInt(odometer)
        parcel.writeNullableInt(course)
        parcel.writeNullableInt(altitude)
        parcel.writeNullableLong(lastTimestampMs)
        // The time zone is written as a Serializable and cast back to SimpleTimeZone when it is
        // read.
        parcel.writeSerializable(lastTimeZone)
    }

    /**
     * The parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UnitStateModel> = object : Parcelable.Creator<UnitStateModel> {
            override fun createFromParcel(parcel: Parcel): UnitStateModel = UnitStateModel(parcel)

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<UnitStateModel?> = arrayOfNulls(size)
        }
    }
}

/**
 * Reads the flag int first; 0 means null, and then no value follows.
 */
private fun Parcel.readNullableLong(): Long? = if (readInt() == 0) null else readLong()

private fun Parcel.readNullableDouble(): Double? = if (readInt() == 0) null else readDouble()

private fun Parcel.readNullableInt(): Int? = if (readInt() == 0) null else readInt()

/**
 * Null writes only the int 0, while 42 writes the int 1 and then the long 42.
 */
private fun Parcel.writeNullableLong(value: Long?) {
    if (value == null) writeInt(0) else {
        writeInt(1)
        writeLong(value)
    }
}

private fun Parcel.writeNullableDouble(value: Double?) {
    if (value == null) writeInt(0) else {
        writeInt(1)
        writeDouble(value)
    }
}

private fun Parcel.writeNullableInt(value: Int?) {
    if (value == null) writeInt(0) else {
        writeInt(1)
        writeInt(value)
    }
}
