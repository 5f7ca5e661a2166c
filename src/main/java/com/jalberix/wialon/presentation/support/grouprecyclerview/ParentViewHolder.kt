/*
 * Holder for a parent row that toggles its group on click: onClick chooses collapse or expand from
 * isExpanded, which the adapter sets before each bind, then reports adapterPosition to
 * expandCollapseListener and calls the overridable onExpansionToggled.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.Bindable

public open class ParentViewHolder<P: Parent<C>,C>(public open val containerView: View,private val onExpandListener: (() -> Unit)? = null): RecyclerView.ViewHolder(containerView),Bindable<P>,View.OnClickListener {
	var isExpanded: Boolean = true
	var expandCollapseListener: ExpandCollapseListener? = null
	var mExpandableAdapter: GroupRecyclerAdapter<*, *, *, *>? = null
	fun shouldItemViewClickToggleExpansion(): Boolean {
		return true
	}

	override fun onClick(v: View?) {

		if (isExpanded) {
			collapseView()
		} else {
			// Runs only before expanding, never on collapse.
			onExpandListener?.invoke()
			expandView()
		}
	}

	fun setMainItemClickToExpand() {
		itemView.setOnClickListener(this)
	}

	protected fun expandView() {
		isExpanded = true
		// adapterPosition can be NO_POSITION here; the adapter's listener ignores that value.
		expandCollapseListener?.onParentExpanded(adapterPosition)
		onExpansionToggled(true)
	}

	protected fun collapseView() {
		isExpanded = false
		expandCollapseListener?.onParentCollapsed(adapterPosition)
		onExpansionToggled(false)
	}
	open fun onExpansionToggled(expanded: Boolean) {

	}

	override fun bind(parent: P, position: Int) {

	}

}
