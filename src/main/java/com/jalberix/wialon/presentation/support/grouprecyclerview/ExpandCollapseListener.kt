/*
 * Separate callbacks per direction, each carrying only the parent's position, not the parent item.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview

/**
 * Told when a parent item is expanded or collapsed, with the parent's position.
 */
interface ExpandCollapseListener {

    fun onParentExpanded(parentPosition: Int)

    fun onParentCollapsed(parentPosition: Int)
}
