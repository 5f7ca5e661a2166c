/*
 * Describes a geofence with an optional type, bounding box and center, plus a mutable visibility
 * flag, and moves it across a Parcel. writeToParcel writes the fields in a fixed order. Each
 * nullable number is written as a 0/1 flag, followed by the value only when it is present. CREATOR
 * reads them back in exactly that order, so adding or reordering a field means changing both sides
 * together. The companion also maps the numeric type to an icon resource and builds a placeholder
 * instance.
 */
package com.jalberix.wialon.presentation.model

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NamedItem

class GeoFenceWithVisibleState (
    override val name: String,
    val id: Long,
    var resourceId: Long,

    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    var isVisible: Boolean = false
) : NamedItem(), Parcelable {

    /**
     * The getter recomputes the icon from the current type on every read, so type 3 gives
     * ic_geofence_circle whatever value was stored.
     */
    var drawableResByType: Int = 0
        get() = getDrawableForGeoFenceType(type)
        private set

    //region PARCELABLE

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeLong(id)
        parcel.writeLong(resourceId)
        parcel.writeString(icon)
        parcel.writeString(description)

        // This presence-flag layout is used for every nullable number below. Type 2 writes the
        // ints 1 then 2, while a null type writes a single 0, so the reader knows whether to
        // consume a value.
        if (type != null){
            parcel.writeInt(1)
            parcel.writeInt(type)
        } else {
            parcel.writeInt(0)
        }

        if (minX != null){
            parcel.writeInt(1)
            parcel.writeDouble(minX)
        } else {
            parcel.writeInt(0)
        }

        if (minY != null){
            parcel.writeInt(1)
            parcel.writeDouble(minY)
        } else {
            parcel.writeInt(0)
        }

        if (maxX != null){
            parcel.writeInt(1)
            parcel.writeDouble(maxX)
        } else {
            parcel.writeInt(0)
        }

        if (maxY != null){
            parcel.writeInt(1)
            parcel.writeDouble(maxY)
        } else {
            parcel.writeInt(0)
        }

        if (centerX != null){
            parcel.writeInt(1)
            parcel.writeDouble(centerX)
        } else {
            parcel.writeInt(0)
        }

        if (centerY != null){
            parcel.writeInt(1)
            parcel.writeDouble(centerY)
        } else {
            parcel.writeInt(0)
        }

        // Visibility goes last as a plain int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoFenceWithVisibleState> {
            override fun createFromParcel(parcel: Parcel): GeoFenceWithVisibleState {
                // Arguments are evaluated top to bottom, so the reads follow the write order. The
                // centerY line tests != 0 instead of == 0 but consumes the same flag-then-value
                // layout.
                return GeoFenceWithVisibleState(
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() != 0) parcel.readDouble() else null,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<GeoFenceWithVisibleState?> = arrayOfNulls(size)
        }

        /**
         * Gives a placeholder with zero ids and bounds, empty strings, type 0, no center and
         * hidden visibility. Type 0 maps to the polygon icon through the fallback branch.
         */
        fun getEmptyInstance() : GeoFenceWithVisibleState{
            return GeoFenceWithVisibleState(
                name = "",
                id = 0,
                resourceId = 0,
                icon = "",
                description = "",
                type = 0,
                minX = 0.0,
                minY = 0.0,
                maxX = 0.0,
                maxY = 0.0,
                centerX = null,
                centerY = null,
                isVisible = false
            )
        }

        const val TYPE_LINE = 1
        const val TYPE_POLYGON = 2
        const val TYPE_CIRCLE = 3

        /**
         * Null or unlisted types fall through to the last branch, so TYPE_POLYGON and any unknown
         * value share R.drawable.ic_geofence_poly.
         */
        fun getDrawableForGeoFenceType(type: Int?) : Int{
            return when {
                type != null && type == TYPE_LINE      -> R.drawable.ic_geofence_line
                type != null && type == TYPE_POLYGON   -> R.drawable.ic_geofence_poly
                type != null && type == TYPE_CIRCLE    -> R.drawable.ic_geofence_circle
                else                                   -> R.drawable.ic_geofence_poly
            }
        }
    }
}
