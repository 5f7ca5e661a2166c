/*
 * Flattens a list of parents, each with its own child list, into one list of rows for
 * RecyclerView, and expands or collapses a group in place. setData builds allItemsList through
 * generateParentChildList. A parent holder's click calls back into the adapter, which inserts or
 * removes that group's child rows right after the parent and sends range notifications.
 * expandedStates keeps each parent's last state across setData calls.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.Bindable

abstract class GroupRecyclerAdapter<P : Parent<C>, C, PV : ParentViewHolder<P, C>, CV : ChildViewHolder<C>> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var parentList: List<P> = listOf()

    /**
     * Keyed by the parent object, so a parent from a new list matches only if it is equal to the
     * old one; entries are never removed.
     */
    private val expandedStates: MutableMap<P, Boolean> = mutableMapOf()

    /**
     * Indices are adapter positions, so every change must be paired with the matching notify call.
     */
    var allItemsList: MutableList<GroupRecyclerItem<P, C>> = mutableListOf()

    /**
     * With isSaveExpandedStates false each parent opens by its isDefaultExpanded; otherwise a
     * remembered state for an equal parent wins.
     */
    open fun setData(items: List<P>, isSaveExpandedStates: Boolean = true) {
        parentList = items
        notifyParentDataSetChanged(isSaveExpandedStates)
    }

    private var expandCollapseListener: ExpandCollapseListener? = null

    private fun notifyParentDataSetChanged(saveExpandedStates: Boolean) {
        allItemsList = generateParentChildList(parentList, if(saveExpandedStates) expandedStates else null)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = allItemsList.size

    /**
     * A child row also gets its zero-based index inside its group; a childless root row gets the
     * root type.
     */
    override fun getItemViewType(flatPosition: Int): Int {
        val expandableListItem = allItemsList[flatPosition]
        return when {
            expandableListItem.isParent -> getParentViewType(getNearestParentPosition(flatPosition))
            !expandableListItem.isRoot -> getChildViewType(getNearestParentPosition(flatPosition), getChildPosition(flatPosition))
            else -> getChildRootViewType()
        }
    }

    /**
     * Only TYPE_PARENT gets a parent holder; every other type, TYPE_ROOT included, gets a child
     * holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == GroupRecyclerItem.TYPE_PARENT) {

            val pvh = onCreateParentViewHolder(viewGroup, viewType)
            pvh.expandCollapseListener = object : ExpandCollapseListener {
                override fun onParentExpanded(parentPosition: Int) {
                    // The holder reports its adapterPosition, which is NO_POSITION while it is not
                    // laid out; such clicks are dropped.
                    if (parentPosition != RecyclerView.NO_POSITION) {
                        parentExpandedFromViewHolder(parentPosition)
                    }
                }

                override fun onParentCollapsed(parentPosition: Int) {
                    if (parentPosition != RecyclerView.NO_POSITION) {
                        parentCollapsedFromViewHolder(parentPosition)
                    }
                }
            }
            pvh.mExpandableAdapter = this
            pvh
        } else {
            val cvh = onCreateChildViewHolder(viewGroup, viewType)
            cvh.mExpandableAdapter = this
            cvh
        }
    }

    /**
     * parentPosition is a flat index into allItemsList; out-of-range values are ignored.
     */
    protected fun parentExpandedFromViewHolder(parentPosition: Int) {
        if (parentPosition < 0 || parentPosition >= allItemsList.size) {
            return
        }

        updateExpandedParent(allItemsList[parentPosition], parentPosition, true)
    }

    protected fun parentCollapsedFromViewHolder(flatParentPosition: Int) {
        if (flatParentPosition < 0 || flatParentPosition >= allItemsList.size ) {
            return
        }

        updateCollapsedParent(allItemsList[flatParentPosition], flatParentPosition,true)
    }

    /**
     * Example: a parent at flat 3 with two children inserts them at 4 and 5 and notifies 2 rows
     * from 4. An already expanded parent returns at once, so children are never inserted twice.
     */
    private fun updateExpandedParent(expandedParent: GroupRecyclerItem<P, C>, parentPosition: Int,
                                     expansionTriggeredByListItemClick: Boolean) {
        if(expandedParent.isExpanded) return
        expandedParent.isExpanded = true
        expandedStates[expandedParent.parent!!] = true
        val childItemList = expandedParent.listOfChildItem
        if(!childItemList.isNullOrEmpty()){
            childItemList.forEachIndexed { index , item ->
                allItemsList.add(index+1+parentPosition , item)
            }
            notifyItemRangeInserted(parentPosition + 1, childItemList.size)
        }
        if (expansionTriggeredByListItemClick) {
            // Passes the parent's index among parent rows, not its flat position.
            expandCollapseListener?.onParentExpanded(getNearestParentPosition(parentPosition))
        }
    }

    /**
     * Counts parent rows from 0 through flatPosition and subtracts one. Example: rows P0, c, c,
     * P1, c at flat 4 count two parents and return 1. Root rows are not counted.
     */
    private fun getNearestParentPosition(flatPosition: Int): Int {
        var parentCount = -1
        if (flatPosition == 0) {
            return 0
        } else {
            if (flatPosition >= 0) {
                for (i in 0..flatPosition) {
                    val exListItem = allItemsList[i]
                    if (exListItem.isParent) {
                        parentCount++
                    }
                    if (i == flatPosition) {
                        break
                    }
                }
            }
        }

        return parentCount
    }

    private fun updateCollapsedParent(collapsedParent: GroupRecyclerItem<P, C>, parentPosition: Int ,
                                      collapseTriggeredByListItemClick: Boolean) {
        if(!collapsedParent.isExpanded) return
        collapsedParent.isExpanded = false
        expandedStates[collapsedParent.parent!!] = false
        val childList = collapsedParent.listOfChildItem
        if(!childList.isNullOrEmpty()) {
            val childListSize = childList.size
            // Removes from the last child back to the first so indices still to remove do not
            // shift: a parent at 3 with two children drops 5, then 4.
            for (i in (childListSize - 1) downTo 0) {
                allItemsList.removeAt(parentPosition + 1 + i)
            }
            notifyItemRangeRemoved(parentPosition + 1, childListSize)
        }

        if (collapseTriggeredByListItemClick) {
            expandCollapseListener?.onParentCollapsed(getNearestParentPosition(parentPosition))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is Bindable<*>) {
            if(position > allItemsList.size) throw IllegalStateException("Trying to bind item out of bounds")
            val item = allItemsList[position]
            if (item.isParent) {
                val parentViewHolder = holder as PV
                if (parentViewHolder.shouldItemViewClickToggleExpansion()) parentViewHolder.setMainItemClickToExpand()

                // Copies the row's state to the recycled holder, since its onClick chooses
                // collapse or expand from this flag.
                parentViewHolder.isExpanded = item.isExpanded

                (holder as Bindable<P>).bind(item.parent!!,position)

            } else if(item.isRoot) {
                (holder as Bindable<P>).bind(item.parent!!,position)
            } else {
                (holder as Bindable<C>).bind(item.child!!,position)
            }
        }
    }

    /**
     * Child rows follow their parent only when the group starts expanded; they are the same
     * objects kept in the parent item's listOfChildItem, which later expand and collapse reinsert
     * and remove.
     */
    private fun generateParentChildList(parentList: List<P>, savedExpandedStates: Map<P, Boolean>?): MutableList<GroupRecyclerItem<P, C>> {
        val filtered = mutableListOf<GroupRecyclerItem<P, C>>()
        val parentBreakerList = mutableListOf<GroupRecyclerItem<P, C>>()
        var item: GroupRecyclerItem<P, C>
        var defaultExpanded:Boolean
        // Parents without children are collected separately and appended at the end
        for (entry in parentList) {
            defaultExpanded = entry.isDefaultExpanded

            val isRoot = entry.childList.isNullOrEmpty()
            item = GroupRecyclerItem(entry,isRoot)
            if (!isRoot){
                filtered.add(item)
            }else{
                parentBreakerList.add(item)
            }

            // A saved entry for an equal parent overrides isDefaultExpanded; a missing entry keeps
            // the default.
            if (!savedExpandedStates.isNullOrEmpty()) savedExpandedStates[entry]?.let { defaultExpanded = it }
            if (defaultExpanded) {
                item.isExpanded = true
                item.listOfChildItem.forEach { filtered.add(it) }
            }
        }
        filtered.addAll(parentBreakerList)
        return filtered
    }

    /**
     * Counts rows since the last parent before flatPosition. Example: rows P0, c, c at flat 2
     * count one child row and return 1.
     */
    private fun getChildPosition(flatPosition: Int): Int {
        if (flatPosition == 0) {
            return 0
        } else {
            var childCount = 0
            for (i in 0 until flatPosition) {
                val exListItem = allItemsList[i]
                if (exListItem.isParent) {
                    childCount = 0
                } else {
                    childCount++
                }
            }

            return childCount
        }
    }

    open fun isParentViewType(viewType: Int): Boolean {
        return viewType == GroupRecyclerItem.TYPE_PARENT
    }

    open fun getParentViewType(parentPosition: Int): Int {
        return GroupRecyclerItem.TYPE_PARENT
    }

    open fun getChildViewType(parentPosition: Int, childPosition: Int): Int {
        return GroupRecyclerItem.TYPE_CHILD
    }

    open fun getChildRootViewType(): Int {
        return GroupRecyclerItem.TYPE_ROOT
    }

    public abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): CV

    public abstract fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int ): PV

    companion object {
        private val EXPANDED_STATES = "group_recycler_adapter_expanded_states"
    }
}
