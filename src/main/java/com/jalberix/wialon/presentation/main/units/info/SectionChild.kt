/*
 * A single title and value row inside a Section, with flags for link detection and phone-call
 * reporting and an optional id. It is written into the parent Section's parcel through
 * writeToParcel and read back through CREATOR. Equality covers title, value, the linkify flag and
 * id, but not isCall.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.os.Parcel
import android.os.Parcelable

data class SectionChild(
    val title: String,
    var value: String,
    val isLinkify: Boolean = true,
    val id: Long? = null,
    val isCall: Boolean = false
) : Parcelable {
    /**
     * Read order must match writeToParcel: title, value, linkify flag, then a presence flag
     * followed by the id only when the flag is nonzero, then the call flag.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.title)
        parcel.writeString(this.value)
        parcel.writeInt(if (this.isLinkify) 1 else 0)
        // The presence flag lets a null id survive the round trip. An id of 42 writes 1 then 42,
        // while a null id writes only 0, so the reader skips readLong.
        if (this.id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.id)
        }
        parcel.writeInt(if (this.isCall) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * isCall is left out, so two rows that differ only in that flag are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SectionChild) return false

        if (title != other.title) return false
        if (value != other.value) return false
        if (isLinkify != other.isLinkify) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // value is a var inside the hash, so changing it after the row is placed in a hash-based
        // collection leaves the row under its old hash.
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (isLinkify) 1 else 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<SectionChild> {
        override fun createFromParcel(parcel: Parcel): SectionChild {
            return SectionChild(parcel)
        }

        override fun newArray(size: Int): Array<SectionChild?> {
            return arrayOfNulls(size)
        }
    }
}
