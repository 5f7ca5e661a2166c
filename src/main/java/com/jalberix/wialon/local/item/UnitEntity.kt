package com.jalberix.wialon.local.item

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalberix.wialon.data.model.item.UnitPropertyData

/**
 * Row of the `units` table, one per unit id; the position, sensors, profile fields and commands
 * of a unit live in their own tables keyed by the same id.
 */
@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: Long,
    val uid: String?,
    val name: String?,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val property: UnitPropertyData?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val unitConnectionStatus: Int?,
    val gprsCounter: Long?
)
