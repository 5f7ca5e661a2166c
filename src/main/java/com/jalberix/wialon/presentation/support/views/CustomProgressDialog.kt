/*
 * show(true) adds the overlay to the container once and raises it above its siblings; show(false)
 * removes it from whatever parent holds it.
 */
package com.jalberix.wialon.presentation.support.views

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over a dimmed overlay that covers [rootView] (or the activity's content when the root
 * view is not a container) and swallows touches while it is shown.
 */
class CustomProgressDialog(activity: Activity, rootView: View) {

    private val container: ViewGroup =
        rootView as? ViewGroup ?: activity.findViewById(android.R.id.content)

    private val overlay = FrameLayout(activity).apply {
        setBackgroundColor(OVERLAY_COLOR)
        // Clickable and focusable so touches and focus stop at the overlay instead of reaching the
        // views below.
        isClickable = true
        isFocusable = true
        addView(
            ProgressBar(activity).apply { isIndeterminate = true },
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
    }

    fun show(isShow: Boolean) {
        if (isShow) {
            // Checked because adding a view that already has a parent throws; repeated show(true)
            // calls only raise it again.
            if (overlay.parent == null) {
                container.addView(
                    overlay,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
            // Keeps the overlay above views added to the container after it.
            overlay.bringToFront()
        } else {
            (overlay.parent as? ViewGroup)?.removeView(overlay)
        }
    }

    companion object {
        private val OVERLAY_COLOR = Color.argb(0x40, 0, 0, 0)
    }
}
