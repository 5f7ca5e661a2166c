/*
 * One bind call gives an implementation both the item and its position.
 */
package com.jalberix.wialon.presentation.support

/**
 * A view holder that shows one item of type [T].
 */
interface Bindable<T> {

    fun bind(obj: T, position: Int)
}
