/*
 * Maps remote types to data types: a remote Point becomes a data Point with time multiplied by
 * 1000 and y, x taken as lat, lng, and a command Field is copied into FieldData.
 */
package com.jalberix.wialon.remote.mapper

import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.repository.command.FieldData
import com.jalberix.wialon.remote.commands.Field

internal fun com.jalberix.wialon.remote.model.Point.toData() = Point(time = time * 1000L, lat = y, lng = x)

internal fun Field.toData() = FieldData(label, type, title, defaultValue, validate, min, max, maxLength, required, value)
