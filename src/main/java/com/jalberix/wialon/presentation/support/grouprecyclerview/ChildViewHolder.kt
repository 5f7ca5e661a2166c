/*
 * Base holder for child and root rows: the adapter stores itself in mExpandableAdapter when
 * creating it, and bind and onClick do nothing unless overridden.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.Bindable

public open class ChildViewHolder<C>(public open val containerView: View) : RecyclerView.ViewHolder(containerView), Bindable<C>,View.OnClickListener{

	var mExpandableAdapter: GroupRecyclerAdapter<*, *, *, *>? = null

	override fun bind(obj: C, position: Int) {

	}

	override fun onClick(v: View?) {
	}

}
