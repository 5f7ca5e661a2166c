/*
 * Lets Room keep a list of ids in one text column and rebuild the list when reading it.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter

/**
 * Stores a list of ids as one comma-separated text value, for example [1, 2, 3] as "1,2,3"; null
 * stays null both ways.
 */
object IdsListToStringConverter {

    @TypeConverter
    @JvmStatic
    fun convert(ids: List<Long>?): String? = ids?.joinToString(",")

    /**
     * Blank pieces are dropped and the rest are trimmed; a piece that is not a number makes toLong
     * throw.
     */
    @TypeConverter
    @JvmStatic
    fun convert(value: String?): List<Long>? =
        value?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }
}
