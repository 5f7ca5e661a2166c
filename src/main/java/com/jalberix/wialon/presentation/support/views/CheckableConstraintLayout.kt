/*
 * The click listener set in init toggles the state and then reports it; setChecked pushes every
 * real change to the direct Checkable children and refreshes the drawable state, which
 * onCreateDrawableState extends with state_checked.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A row that a click checks and unchecks. The checked state is passed on to the checkable
 * children (such as a check box) and to the drawable state, so selectors show it.
 */
class CheckableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    private var onCheckableClickListener: OnCheckableClickListener? = null

    init {
        // This is the view's only click listener; a later setOnClickListener replaces it and
        // clicks stop toggling.
        setOnClickListener {
            toggle()
            onCheckableClickListener?.onCheckableClick(this, checked)
        }
    }

    fun setOnCheckableClickListener(listener: OnCheckableClickListener?) {
        onCheckableClickListener = listener
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        // Setting the current value does nothing, not even a push to the children.
        if (this.checked == checked) return
        this.checked = checked
        // Only direct children are updated; a check box nested in another group is not.
        for (i in 0 until childCount) {
            (getChildAt(i) as? Checkable)?.isChecked = checked
        }
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) View.mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    companion object {
        private val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
