/*
 * The tapped day arrives as a value of the Calendar type in this package.
 */
package com.jalberix.wialon.presentation.main.units.history

/**
 * Told when a day is tapped in a calendar strip.
 */
interface OnCalendarItemClickListener {
    fun onItemClick(calendarDate: Calendar)
}
