/*
 * Runs the action after every layout change; the listener is never removed.
 */
package com.jalberix.wialon.presentation.root

import android.view.View

fun View.doOnEachNextLayout(action: (view: View) -> Unit) {
    addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        action(view)
    }
}
