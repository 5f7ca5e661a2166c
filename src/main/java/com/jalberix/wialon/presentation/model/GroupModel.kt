/*
 * Represents a group of units for a grouped list, exposes its UnitModel children through Parent
 * with groups starting collapsed, and carries the group across a Parcel. Equality and hashing
 * depend only on id, so two groups with the same id but different names or children compare equal.
 * The Parcel constructor reads each list as a count followed by that many entries, mirroring
 * writeToParcel, and hands child decoding to UnitModel.CREATOR.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.presentation.support.grouprecyclerview.Parent

data class GroupModel(val id: Long,
                      val name: String,
                      val iconUrl: String?,
                      val unitIds: List<Long>,
                      val hasCommands: Boolean,
                      val hasReportTemplates: Boolean,
                      val child: List<UnitModel> = ArrayList()): Parent<UnitModel>, Parcelable{

      override fun isDefaultExpanded() = false

      override fun getChildList(): List<UnitModel> {
          return child
      }

      override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is GroupModel -> false
                else -> this.id == other.id
            }
      }

      /**
       * Derives the hash from id alone so it stays consistent with equals; for example, id 5 gives
       * 155.
       */
      override fun hashCode(): Int{
            return id.hashCode() * 31
      }

      /**
       * Reads in writeToParcel's order. Each list's count is read once, as the range bound, before
       * its elements, so a count of 2 is followed by two longs.
       */
      constructor(parcel: Parcel) : this(
          parcel.readLong(),
          parcel.readString(),
          parcel.readString(),
          ArrayList<Long>().apply {
              (0 until parcel.readInt()).forEach { add(parcel.readLong()) }
          },
          parcel.readInt() != 0,
          parcel.readInt() != 0,
          ArrayList<UnitModel>().apply {
              (0 until parcel.readInt()).forEach { add(UnitModel.CREATOR.createFromParcel(parcel)) }
          }
      )

      override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(name)
            parcel.writeString(iconUrl)
            parcel.writeInt(unitIds.size)
            unitIds.forEach { parcel.writeLong(it) }
            parcel.writeInt(if (hasCommands) 1 else 0)
            parcel.writeInt(if (hasReportTemplates) 1 else 0)
            parcel.writeInt(child.size)
            // Children are written inline with flags passed through, so the reader must decode
            // them with UnitModel.CREATOR at the same parcel position.
            child.forEach { it.writeToParcel(parcel, flags) }
      }

      override fun describeContents(): Int {
            return 0
      }

      companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GroupModel> {
                  override fun createFromParcel(parcel: Parcel): GroupModel {
                        return GroupModel(parcel)
                  }

                  override fun newArray(size: Int): Array<GroupModel?> {
                        return arrayOfNulls(size)
                  }
            }
      }
}
