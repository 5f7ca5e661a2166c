/*
 * The holder parameter is nullable, so an implementation has to cope with null.
 */
package com.jalberix.wialon.presentation.settings.navigationmenu

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when the user starts dragging a menu row by its handle.
 */
interface OnDragStartListener {
    fun onDragStarted(viewHolder: RecyclerView.ViewHolder?)
}
