/*
 * Rectangle math for the quad tree: the midpoints drive its splits, point containment drives its
 * filtering, and the rectangle tests decide whether a node is skipped, recursed into or taken
 * whole.
 */
package com.jalberix.wialon.presentation.map.base.clustering

/**
 * Axis-aligned rectangle in world coordinates; the bounds are inclusive.
 */
data class QuadTreeRect(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {

    val midX: Double get() = (minX + maxX) / 2
    val midY: Double get() = (minY + maxY) / 2

    fun contains(x: Double, y: Double): Boolean = x in minX..maxX && y in minY..maxY

    fun contains(point: WorldPoint): Boolean = contains(point.x, point.y)

    /**
     * Edges that only touch count as overlap.
     */
    fun intersects(other: QuadTreeRect): Boolean =
        minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY

    fun contains(other: QuadTreeRect): Boolean =
        other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY
}
