/*
 * Lets DiffUtil compare two lists of any element type position by position. It uses equals both
 * for item identity and for content, and it counts a null list as size 0.
 */
package com.jalberix.wialon.presentation.notifications

import androidx.recyclerview.widget.DiffUtil

class MyDiffUtilCallBack<T>(val oldList: List<T>?, val newList: List<T>?) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!
    }

    override fun getOldListSize(): Int =
            oldList?.size ?: 0


    override fun getNewListSize(): Int =
            newList?.size ?: 0

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!
    }

    /**
     * Returns the DiffUtil.Callback default, so this callback adds no partial-change payload of
     * its own.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
