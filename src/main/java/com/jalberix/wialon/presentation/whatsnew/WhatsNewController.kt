/*
 * Builds a screen that shows one inflated item per string in the `whats_new_items` array and adds
 * each to `whatsNewLinearLayout`. The first item gets a 24dp top margin and later items get 16dp.
 * The continue button hands control to the activity's back handling. Each time the view is
 * attached, an animator set plays on the `astronaut` image. The presenter comes from the injected
 * component, and each new view state starts as a fresh `WhatsNewState`.
 */
package com.jalberix.wialon.presentation.whatsnew

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx

class WhatsNewController: BaseViewStateController<WhatsNewContract.ContractView, WhatsNewContract.Presenter, WhatsNewState>(), WhatsNewContract.ContractView
{
    override fun createPresenter(): WhatsNewPresenter
    {
        return component.whatsNewPresenter
    }

    override fun createViewState(): WhatsNewState
    {
        return WhatsNewState()
    }

    // Nothing extra is set up when a fresh view state is created.
    override fun onNewViewStateInstance()
    {

    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View
    {
        val view = container._inflate(R.layout.controller_whats_new)
        val listOfContents = view.resources.getStringArray(R.array.whats_new_items)
        // Counts the items added so far, so the first item can be told apart from the rest when
        // picking its margin.
        var index = 0
        listOfContents.forEach { content ->
            val itemView = inflater.inflate(R.layout.item_whats_new, null)
            itemView.findViewById<TextView>(R.id.contentsTextView).text = content
            val linearLayout = view.findViewById<LinearLayout>(R.id.whatsNewLinearLayout)
            // This must happen before the layout params are read below: `addView` gives the
            // parentless item the container's default params, which the margin cast depends on.
            linearLayout.addView(itemView)
            // The first item gets a larger top margin
            val margin = when (index)
            {
                0 ->
                {
                    dpToPx(24f)
                }

                else ->
                {
                    dpToPx(16f)
                }
            }
            val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = margin
            // The params are set back on the view so the new top margin is applied on the next
            // layout.
            itemView.layoutParams = lp

            index++
        }
        view.findViewById<Button>(R.id.continueButton).setOnClickListener {
            // When the controller has no activity, the click does nothing.
            activity?.onBackPressed()
        }
        return view
    }

    // `WhatsNewState.apply` calls this in its do-nothing mode, and the screen has nothing to redo
    // here.
    override fun onRestored()
    {

    }

    override fun onAttach(view: View)
    {
        super.onAttach(view)
        view.findViewById<ImageView>(R.id.astronaut).run {
            // This runs on every attach, so the nod animation replays whenever the view is
            // attached again.
            playAnimation(this, R.animator.nod_right_set)
        }
    }

    private fun playAnimation(targetView: View, animatorRes: Int)
    {
        // The animator resource has to inflate to an `AnimatorSet`, or the cast throws.
        val animator = AnimatorInflater.loadAnimator(activity as Context, animatorRes) as AnimatorSet
        animator.setTarget(targetView)
        animator.start()
    }
}
