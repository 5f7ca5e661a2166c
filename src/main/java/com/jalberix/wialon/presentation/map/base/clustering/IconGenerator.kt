/*
 * Turns a cluster of T, or a single T, into a Bitmap to place on the map. The type bound ties both
 * methods to the same ClusterItem kind.
 */
package com.jalberix.wialon.presentation.map.base.clustering

import android.graphics.Bitmap

/**
 * Draws the map icons for clusters and for single clustered items.
 */
interface IconGenerator<T : ClusterItem> {
    /**
     * Whether single items are drawn with their own icon.
     */
    var isUseIcon: Boolean

    fun getClusterIcon(cluster: Cluster<T>): Bitmap

    fun getClusterItemIcon(clusterItem: T): Bitmap
}
