/*
 * Pairs an item with a view type; equality and hashing use both fields.
 */
package com.jalberix.wialon.presentation.support

abstract class RecyclerItem<out T> protected constructor(
        item: @UnsafeVariance T,
        val type: Int
) {
    val item: T = item

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecyclerItem<*>) return false

        if (item != other.item) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = item?.hashCode() ?: 0
        // This is the standard multiply-by-31 combination, so equal items with equal types always
        // produce the same hash.
        result = 31 * result + type
        return result
    }
}
