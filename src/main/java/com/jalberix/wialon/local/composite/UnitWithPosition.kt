package com.jalberix.wialon.local.composite

import androidx.room.Embedded
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity

/**
 * A unit row joined with its position row; the position is null when the unit has none stored.
 */
data class UnitWithPosition(
    @Embedded val unit: UnitEntity,
    @Embedded val position: PositionEntity?
)
