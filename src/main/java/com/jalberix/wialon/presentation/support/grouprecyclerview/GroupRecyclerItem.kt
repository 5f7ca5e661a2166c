/*
 * Wraps one row of the flat list: a parent, a childless root parent or a child. The parent
 * constructor wraps every child at once, and equality compares only parent and child, so expansion
 * flags never change equality or the hash.
 */
package com.jalberix.wialon.presentation.support.grouprecyclerview

public class GroupRecyclerItem<P: Parent<C>, C>{
	var isExpanded :Boolean = true
	var listOfChildItem : List<GroupRecyclerItem<P,C>> = emptyList()
	var parent: P? = null
	var child: C? =null
	var isRoot: Boolean = false
		get() = field
	var isParent: Boolean  = false
		get() = field



	public constructor(parent: P, isRoot: Boolean = false) {
		this.parent = parent
		this.isRoot = isRoot
		// Made once here; the adapter later inserts and removes these same objects.
		listOfChildItem = parent.childList.map {
			return@map GroupRecyclerItem<P,C>(it)
		}
		isExpanded = false
		isParent = !isRoot
	}

	public constructor(child: C) {
		this.child = child
		isExpanded = false
		isParent = false
	}





	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GroupRecyclerItem<*, *>) return false

		if (parent != other.parent) return false
		if (child != other.child) return false

		return true
	}

	override fun hashCode(): Int {
		var result = parent.hashCode()
		result = 31 * result + (child?.hashCode() ?: 0)
		return result
	}

	public companion object {
		public const val TYPE_CHILD:Int =  1
		public const val TYPE_PARENT:Int = 0
		public const val TYPE_ROOT:Int = 2
	}

}
