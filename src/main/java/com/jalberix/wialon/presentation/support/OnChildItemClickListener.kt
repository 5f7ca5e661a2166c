/*
 * parentTrip is nullable, so implementations must handle a click with no outer item; outer and
 * inner items share the type T.
 */
package com.jalberix.wialon.presentation.support

import android.view.View

/**
 * Told about a click on an item nested in another list item: the outer item and its position,
 * and the clicked item and its position in the inner list.
 */
interface OnChildItemClickListener<T> {

    fun onItemClick(parentTrip: T?, child: T, view: View, parentPosition: Int, childPosition: Int)
}
