/*
 * T is declared in, so a listener for a supertype can serve a list of its subtypes.
 */
package com.jalberix.wialon.presentation.support

import android.view.View

/**
 * Told about a click on a list item, with the clicked view and the item's position.
 */
interface OnItemClickListener<in T> {

    fun onItemClick(item: T, v: View, position: Int)
}
