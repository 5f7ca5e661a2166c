/*
 * Pairs a launchable intent with its icon, label and a mutable usage count, keyed by component
 * plus label.
 */
package com.jalberix.wialon.presentation.support.navichooser

import android.content.Intent
import android.graphics.drawable.Drawable

data class IntentWrapper(val iconDrawable: Drawable, val label: CharSequence, val intent: Intent, var appUsedCounter: Int = 0) {
    val uniqueName: String
        get() = "${this.intent.component?.flattenToString()}${this.label}"
}
