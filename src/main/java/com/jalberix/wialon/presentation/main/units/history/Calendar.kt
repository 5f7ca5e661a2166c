/*
 * Pairs a ServerTime date with an integer offset from now.
 */
package com.jalberix.wialon.presentation.main.units.history

import com.jalberix.wialon.data.utils.ServerTime

data class Calendar(
    val offsetFromNow: Int,
    val date: ServerTime
)
