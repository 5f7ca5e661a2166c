/*
 * Lets Room keep a unit's property holder in one text column by writing it to JSON with Gson and
 * parsing it back.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.jalberix.wialon.data.model.item.UnitPropertyData

/**
 * Stores a unit's property holder as JSON text; null stays null both ways. Numbers read back from
 * the JSON are Doubles, as they are when the property first comes from the server.
 */
object UnitPropertyToStringConverter {

    /**
     * One shared Gson instance serves both directions.
     */
    private val gson = Gson()

    @TypeConverter
    @JvmStatic
    fun convert(property: UnitPropertyData?): String? = property?.let { gson.toJson(it) }

    /**
     * Malformed JSON text makes Gson throw rather than return null.
     */
    @TypeConverter
    @JvmStatic
    fun convert(value: String?): UnitPropertyData? =
        value?.let { gson.fromJson(it, UnitPropertyData::class.java) }
}
