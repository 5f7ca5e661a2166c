/*
 * Report template as a named, Parcelable value, so it can be stored in a Bundle as ReportsState
 * does. writeToParcel and createFromParcel form one format that must stay in step field by field:
 * id, item type, name, resource id, three nullable Long lists, then two nullable String lists.
 * Changing the order or adding a field on only one side misaligns every later read.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.core.NamedItem

data class TemplateModel(val id: Long,
                         val itemType: ItemType,
                         override val name: String,
                         val resourceId: Long,
                         val unitBindings: List<Long>?,
                         val groupsBindings: List<Long>?,
                         val unitsByGroupBindings: List<Long>?,
                         val geoFencesBinding: List<String>?,
                         val geoFencesGroupBinding: List<String>?
) : NamedItem(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // ItemType writes itself into the same parcel. createFromParcel reads it back at the same
        // position with ItemType.CREATOR.
        itemType.writeToParcel(parcel, flags)
        parcel.writeString(name)
        parcel.writeLong(resourceId)
        // Each nullable Long list is written as a presence flag, then its size and elements. For
        // example, [5, 7] becomes 1, 2, 5, 7 and null becomes just 0. An empty list becomes 1, 0,
        // so null and empty stay distinct.
        if (unitBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unitBindings.size)
            unitBindings.forEach {
                parcel.writeLong(it)
            }
        }
        if (groupsBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(groupsBindings.size)
            groupsBindings.forEach {
                parcel.writeLong(it)
            }
        }
        if (unitsByGroupBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unitsByGroupBindings.size)
            unitsByGroupBindings.forEach {
                parcel.writeLong(it)
            }
        }
        // writeStringList records null distinctly, and createStringArrayList in the reader turns
        // it back into null.
        parcel.writeStringList(geoFencesBinding)
        parcel.writeStringList(geoFencesGroupBinding)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateModel> {
        override fun createFromParcel(parcel: Parcel): TemplateModel {
            val id = parcel.readLong()
            val itemType = ItemType.CREATOR.createFromParcel(parcel)
            // Throws if the parcel held a null name, since name is non-null.
            val name = parcel.readString()!!
            val resourceId = parcel.readLong()
            var bindings: MutableList<Long>? = null
            var groupBindings: MutableList<Long>? = null
            var unitsByGroupBindings: MutableList<Long>? = null
            // A non-zero flag means the writer had a list, and the following int is its size.
            if (parcel.readInt() != 0) {
                val unitBindingsSize = parcel.readInt()
                bindings = ArrayList(unitBindingsSize)
                for (i in 0 until unitBindingsSize) {
                    bindings.add(parcel.readLong())
                }
            }
            if (parcel.readInt() != 0) {
                val groupBindingsSize = parcel.readInt()
                groupBindings = ArrayList(groupBindingsSize)
                for (i in 0 until groupBindingsSize) {
                    groupBindings.add(parcel.readLong())
                }
            }
            if (parcel.readInt() != 0) {
                val unitsByGroupBindingsSize = parcel.readInt()
                unitsByGroupBindings = ArrayList(unitsByGroupBindingsSize)
                for (i in 0 until unitsByGroupBindingsSize) {
                    unitsByGroupBindings.add(parcel.readLong())
                }
            }
            val geoFences = parcel.createStringArrayList()
            val geoFencesGroups = parcel.createStringArrayList()
            return TemplateModel(id, itemType, name, resourceId, bindings, groupBindings, unitsByGroupBindings,
                    geoFences, geoFencesGroups)
        }

        override fun newArray(size: Int): Array<TemplateModel?> {
            return arrayOfNulls(size)
        }
    }
}
