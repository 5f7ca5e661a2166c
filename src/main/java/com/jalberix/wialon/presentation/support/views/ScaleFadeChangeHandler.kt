/*
 * Conductor change handler that fades the incoming view in while the outgoing view fades out and
 * shrinks to 80% of its size. Each animator is added with its own play call, so they all start
 * together. The base class gets -1 as the duration and true for removing the outgoing view on
 * push.
 */
package com.jalberix.wialon.presentation.support.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.changehandler.AnimatorChangeHandler

class ScaleFadeChangeHandler : AnimatorChangeHandler(-1, true) {

    override fun getAnimator(
        container: ViewGroup,
        from: View?,
        to: View?,
        isPush: Boolean,
        toAddedToContainer: Boolean
    ): Animator {
        val set = AnimatorSet()
        if (to != null) {
            // A view already in the container starts from its current alpha instead of jumping to
            // zero.
            val startAlpha = if (toAddedToContainer) 0.0f else to.alpha
            set.play(ObjectAnimator.ofFloat(to, View.ALPHA, startAlpha, 1.0f))
        }

        if (from != null) {
            set.play(ObjectAnimator.ofFloat(from, View.ALPHA, 0.0f))
            set.play(ObjectAnimator.ofFloat(from, View.SCALE_X, 0.8f))
            set.play(ObjectAnimator.ofFloat(from, View.SCALE_Y, 0.8f))
        }

        return set
    }

    /**
     * Nothing is restored on the outgoing view, so it keeps its final alpha and scale.
     */
    override fun resetFromView(from: View) {}
}
