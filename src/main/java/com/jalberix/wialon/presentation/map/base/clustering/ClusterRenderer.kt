/*
 * Keeps markers on an AppMap in step with lists of clusters, with one marker per cluster tracked
 * in clustersOnMap. A caller compares a new cluster list against what is shown using
 * getClustersToAdd, getClustersToRemove and getClustersToMove, then applies the results with
 * renderCluster, removeClusters and moveClusters. Each cluster's data holds its marker, and the
 * marker's clusterData points back to the cluster, which lets the click listener send taps to the
 * callbacks. setIconGenerator must be called before renderCluster, and destroy removes every
 * marker and detaches the listener.
 */
package com.jalberix.wialon.presentation.map.base.clustering

import android.graphics.Bitmap
import com.jalberix.wialon.presentation.map.base.AppMap
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClusterRenderer(private val map: AppMap) {

    /**
     * Clusters whose markers are currently shown. removeClusters and destroy cast each entry's
     * data to UnitMarker, so only rendered clusters may be kept here.
     */
    private val clustersOnMap: MutableList<Cluster<UnitMarker>> = mutableListOf()

    private var callbacks: ClusterManager.Callbacks<UnitMarker>? = null
    private var iconGenerator: IconGenerator<UnitMarker>? = null

    private val onMarkerClickListener = object : OnMarkerClickListener {
        override fun onMarkerClick(data: Any?) {
            // Clicks whose data is not a Cluster, and clicks made while no callbacks are set, are
            // ignored.
            if (data is Cluster<*> && callbacks != null) {
                // A moved marker hands back the cluster it was added with; the current one, in
                // clustersOnMap, holds the same marker.
                val cluster = clustersOnMap.firstOrNull { it.data === (data as Cluster<UnitMarker>).data } ?: data as Cluster<UnitMarker>
                // Two or more items go to onClusterClick and one item goes to onClusterItemClick.
                // An empty cluster reaches neither.
                if (cluster.items.size > 1) {
                    //Cluster click
                    callbacks?.onClusterClick(cluster)
                } else if (cluster.items.size == 1) {
                    //Single marker click
                    callbacks?.onClusterItemClick(cluster.items.first())
                }
            }
        }
    }

    init {
        // This replaces any listener already set on the map, and destroy sets it back to null.
        map.onMarkerClickListener = onMarkerClickListener
    }

    fun setCallbacks(listener: ClusterManager.Callbacks<UnitMarker>?) {
        this.callbacks = listener
    }

    fun setIconGenerator(iconGenerator: IconGenerator<UnitMarker>) {
        this.iconGenerator = iconGenerator
    }

    /**
     * The cluster needs at least one item, because first() is used. Only icon generation runs on
     * Dispatchers.IO; the map calls after it run on the caller's context.
     */
    suspend fun renderCluster(cluster: Cluster<UnitMarker>) {
        //Get unit marker data: a new cluster marker for a cluster, the item itself for a single item
        val marker = if (cluster.items.size > 1) {
            map.createClusterMarker(cluster.latitude, cluster.longitude)
        } else {
            cluster.items.first()
        }
        cluster.data = marker

        //Generate marker icon on background thread
        val markerIcon = withContext(Dispatchers.IO) {
            getMarkerIcon(cluster)
        }

        marker.clusterData = cluster
        //Add marker with icon on map
        map.addUnitMarker(marker, markerIcon)
        // Nothing here rejects a cluster equal to one already shown, so callers pass the output of
        // getClustersToAdd to avoid duplicates.
        clustersOnMap.add(cluster)
    }

    /**
     * Pairs each shown cluster (key) with an incoming one (value) that matches it but whose first
     * item has moved. When several match, the last match overwrites earlier ones.
     */
    fun getClustersToMove(clusters: List<Cluster<UnitMarker>>): Map<Cluster<UnitMarker>, Cluster<UnitMarker>> {
        val result: MutableMap<Cluster<UnitMarker>, Cluster<UnitMarker>> = mutableMapOf()
        for (i in clusters.indices) {
            val cluster = clusters[i]
            val markerClusterPair = findSameClusterToMove(cluster, clustersOnMap)
            if (markerClusterPair != null) {
                result[markerClusterPair.first] = markerClusterPair.second
            }
        }
        return result
    }

    /**
     * Matching ignores position, so a unit that moves from (1,1) to (2,2) with the same id, name
     * and icon is neither added nor removed, only moved.
     */
    fun getClustersToAdd(clusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        val result = mutableListOf<Cluster<UnitMarker>>()
        //Add cluster, if it in our list of clusters and it's not exists in cluster on the map
        clusters.forEach {
            val sameCluster = findSameCluster(it, clustersOnMap)
            if (sameCluster == null)
                result.add(it)
        }
        return result
    }

    fun getClustersToRemove(clusters: List<Cluster<UnitMarker>>): List<Cluster<UnitMarker>> {
        val result = mutableListOf<Cluster<UnitMarker>>()
        //Remove cluster, if it on the map and in not in our list of clusters
        clustersOnMap.forEach {
            val sameCluster = findSameCluster(it, clusters)
            if (sameCluster == null)
                result.add(it)
        }
        return result
    }

    /**
     * Entries are removed from clustersOnMap by equality, so the clusters passed in should come
     * from getClustersToRemove.
     */
    fun removeClusters(clusters: List<Cluster<UnitMarker>>) {
        clusters.forEach {
            map.removeUnitMarker(it.data as UnitMarker)
            clustersOnMap.remove(it)
        }
    }

    fun moveClusters(clusters: Map<Cluster<UnitMarker>, Cluster<UnitMarker>>) {
        clusters.entries.forEach {
            // The marker is moved to the new cluster's position, and the new cluster takes the
            // key's place in clustersOnMap, where a click on the marker finds it.
            val marker = it.key.data as UnitMarker
            map.moveUnitMarker(marker, Pair(it.value.latitude, it.value.longitude))
            it.value.data = marker
            marker.clusterData = it.value
            val key = it.key
            // The search is by identity, so a different cluster with equal content is not
            // replaced. If the key is missing, the marker still moves but the list is left as it
            // was.
            val index = clustersOnMap.indexOfFirst { onMap -> onMap === key }
            if (index >= 0) clustersOnMap[index] = it.value
        }
    }

    private fun findSameCluster(cluster: Cluster<UnitMarker>, clusters: List<Cluster<UnitMarker>>): Cluster<UnitMarker>? {
        clusters.forEach {
            if (clustersAreTheSame(it, cluster)) {
                return it
            }
        }
        return null
    }

    private fun findSameClusterToMove(cluster: Cluster<UnitMarker>, clusters: List<Cluster<UnitMarker>>): Pair<Cluster<UnitMarker>, Cluster<UnitMarker>>? {
        var result: Pair<Cluster<UnitMarker>, Cluster<UnitMarker>>? = null
        clusters.forEach {
            if (clustersToMove(it, cluster)) {
                result = Pair(it, cluster)
            }
        }
        return result
    }

    /**
     * Only the first item's coordinates are compared, even for a multi-item cluster whose marker
     * sits at the cluster's own position.
     */
    private fun clustersToMove(cluster1: Cluster<UnitMarker>, cluster2: Cluster<UnitMarker>): Boolean {
        return if (clustersAreTheSame(cluster1, cluster2)) {
            cluster1.items[0].latitude != cluster2.items[0].latitude || cluster1.items[0].longitude != cluster2.items[0].longitude
        } else {
            false
        }
    }

    /**
     * Both clusters need at least one item. For a single item, a change of icon URL, rotateIcon,
     * showDirection or isActive makes the clusters differ, so the marker is removed and
     * re-rendered with a new icon. A change of course counts only if either item shows direction
     * or the first item rotates its icon; a course of 90 against 180, with both flags false, still
     * counts as the same.
     */
    private fun clustersAreTheSame(cluster1: Cluster<UnitMarker>, cluster2: Cluster<UnitMarker>): Boolean {
        //For cluster we compare only items count and the first item's id and name
        val isCluster = cluster1.items.size > 1
        val courseChanged = cluster1.items[0].course != cluster2.items[0].course
        return cluster1.items.size == cluster2.items.size &&
                cluster1.items[0].id == cluster2.items[0].id &&
                cluster1.items[0].name == cluster2.items[0].name &&
                (isCluster || (cluster1.items[0].iconUrl == cluster2.items[0].iconUrl)) &&
                (isCluster || cluster1.items[0].rotateIcon == cluster2.items[0].rotateIcon) &&
                (isCluster || cluster1.items[0].showDirection == cluster2.items[0].showDirection) &&
                (isCluster || cluster1.items[0].isActive == cluster2.items[0].isActive) &&
                (isCluster || !courseChanged || !cluster1.items[0].showDirection && !cluster2.items[0].showDirection && !cluster1.items[0].rotateIcon)
    }

    private fun getMarkerIcon(cluster: Cluster<UnitMarker>): Bitmap {
        return if (cluster.items.size > 1) {
            // The !! throws if setIconGenerator has not been called.
            iconGenerator!!.getClusterIcon(cluster)
        } else {
            iconGenerator!!.getClusterItemIcon(cluster.items[0])
        }
    }

    /**
     * Afterwards the renderer holds no markers and the map has no marker click listener.
     */
    fun destroy() {
        clustersOnMap.forEach {
            map.removeUnitMarker(it.data as UnitMarker)
        }
        clustersOnMap.clear()
        map.onMarkerClickListener = null
    }
}
