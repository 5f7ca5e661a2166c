/*
 * Holds one unit-list row as ready-to-display values: the id, a hasData flag, the text fields as
 * strings, and three ColorStateList colours.
 */
package com.jalberix.wialon.presentation.main.units.converter

import android.content.res.ColorStateList

class UnitListItem(
    val id: Long,
    val name: String,
    val hasData: Boolean,
    val lastMessageTime: String,
    val startTime: String,
    val duration: String,
    val speed: String,
    val address: String,
    val distance: String,
    val ignitionIconColor: ColorStateList,
    val ignitionBackgoundColor: ColorStateList,
    val lastMessateBackgoundColor: ColorStateList
)
