/*
 * A named group in an expandable list that holds its child rows and a display value. It acts as
 * the parent type for the grouped recycler view and can be written to a Parcel and rebuilt from
 * one. Two sections with the same name are equal even when their children or value differ.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.os.Parcel
import android.os.Parcelable

import com.jalberix.wialon.presentation.support.grouprecyclerview.Parent

data class Section(
    val name: String,
    val hasChild: Boolean,
    val child: MutableList<SectionChild> = mutableListOf(),
    var value: String = ""
) : Parent<SectionChild>, Parcelable {
    /**
     * Reads in the order writeToParcel writes: name, hasChild as an int, the child count, each
     * child in SectionChild's own format, then value. The `!!` throws if a string comes back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        mutableListOf<SectionChild>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(SectionChild.createFromParcel(parcel))
            }
        },
        parcel.readString()!!
    )

    /**
     * Sections start collapsed.
     */
    override fun isDefaultExpanded(): Boolean = false

    /**
     * Returns the same mutable list rather than a copy, so later additions to child show through
     * it.
     */
    override fun getChildList(): List<SectionChild> = child

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(if (hasChild) 1 else 0)
        // The count is written first so the reading constructor knows how many children follow.
        parcel.writeInt(child.size)
        for (item in child) {
            item.writeToParcel(parcel, flags)
        }
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the name takes part in equality and hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Section) return false

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses only the name, which keeps it consistent with equals; multiplying by 31 does not
        // change which sections collide.
        val result = name.hashCode()
        return result * 31
    }

    override fun toString(): String {
        return "Section(name=$name, hasChild=$hasChild, child=$child, value=$value)"
    }

    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            return Section(parcel)
        }

        override fun newArray(size: Int): Array<Section?> {
            return arrayOfNulls(size)
        }
    }
}
