/*
 * Indexes cluster items by world point in a quad tree so that a rectangle search only visits nodes
 * that overlap it. add filters items by the root bounds, insert walks down by quadrant to a leaf,
 * and split turns an overfull leaf into four children. Each node holds either items or children,
 * never both.
 */
package com.jalberix.wialon.presentation.map.base.clustering

/**
 * Point quad tree over cluster items, keyed by their world point, for fast rectangle searches.
 */
class QuadTree<T : ClusterItem> private constructor(
    private val bounds: QuadTreeRect,
    private val depth: Int
) {

    constructor(minX: Double, maxX: Double, minY: Double, maxY: Double) :
            this(QuadTreeRect(minX, maxX, minY, maxY), 0)

    /**
     * Non-null exactly while this node is a leaf; split sets it to null once the items have moved
     * into the children.
     */
    private var items: MutableList<T>? = mutableListOf()
    private var children: List<QuadTree<T>>? = null

    fun add(item: T) {
        val point = item.point
        if (bounds.contains(point)) insert(point.x, point.y, item)
    }

    private fun insert(x: Double, y: Double, item: T) {
        val children = children
        if (children != null) {
            children[childIndex(x, y)].insert(x, y, item)
            return
        }
        // children is null here, so this node is a leaf and items is set.
        val items = items!!
        items.add(item)
        // At MAX_DEPTH a leaf stops splitting and keeps growing, which bounds the recursion when
        // many items share one point.
        if (items.size > MAX_ELEMENTS && depth < MAX_DEPTH) split()
    }

    /**
     * Points on a midline go to the higher half: in bounds 0..1 the point (0.5, 0.2) gets index 1.
     * The index order matches the list that split builds.
     */
    private fun childIndex(x: Double, y: Double): Int =
        if (y < bounds.midY) {
            if (x < bounds.midX) 0 else 1
        } else {
            if (x < bounds.midX) 2 else 3
        }

    private fun split() {
        children = listOf(
            QuadTree<T>(QuadTreeRect(bounds.minX, bounds.midX, bounds.minY, bounds.midY), depth + 1),
            QuadTree<T>(QuadTreeRect(bounds.midX, bounds.maxX, bounds.minY, bounds.midY), depth + 1),
            QuadTree<T>(QuadTreeRect(bounds.minX, bounds.midX, bounds.midY, bounds.maxY), depth + 1),
            QuadTree<T>(QuadTreeRect(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY), depth + 1)
        )
        val old = items!!
        items = null
        old.forEach { insert(it.point.x, it.point.y, it) }
    }

    fun clear() {
        children = null
        items = mutableListOf()
    }

    /**
     * All items whose point lies inside [searchBounds].
     */
    fun search(searchBounds: QuadTreeRect): List<T> {
        val results = mutableListOf<T>()
        search(searchBounds, results)
        return results
    }

    private fun search(searchBounds: QuadTreeRect, results: MutableList<T>) {
        // The intersects test is inclusive, so a search rectangle that only touches a node's edge
        // still visits it.
        if (!bounds.intersects(searchBounds)) return
        val children = children
        if (children != null) {
            children.forEach { it.search(searchBounds, results) }
        } else if (searchBounds.contains(bounds)) {
            results.addAll(items!!)
        } else {
            items!!.filterTo(results) { searchBounds.contains(it.point) }
        }
    }

    companion object {
        private const val MAX_ELEMENTS = 50
        private const val MAX_DEPTH = 40
    }
}
