package com.jalberix.wialon.local.composite

import androidx.room.Embedded
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

/**
 * One row of the grouped units query: a unit, its position and the group it is monitored in. Any
 * part is null when all of its columns are NULL in the row.
 */
data class FullUnitWithGroup(
    @Embedded val unit: UnitEntity?,
    @Embedded val position: PositionEntity?,
    @Embedded val group: GroupEntity?
)
