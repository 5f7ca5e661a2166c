/*
 * Holds one command entry: its unit ids, name, parameters, whether it takes parameters, and units
 * it is unavailable for.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.entities.AppUnit

class CommandItemModel(val ids: LongArray = LongArray(0),
                       val name: String = "",
                       val params: String = "",
                       val hasParams: Boolean = false,
                       val notAvailableFor: List<AppUnit> = arrayListOf())
