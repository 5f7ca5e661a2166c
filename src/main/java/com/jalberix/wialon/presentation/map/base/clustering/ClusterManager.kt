/*
 * Groups map items into clusters and passes the result to the renderer, with all work run in
 * main-thread coroutines. Items go into a quad tree over the unit square of world coordinates.
 * After each rebuild, cluster() waits 300 ms, computes clusters for the current zoom, and lets the
 * renderer work out which clusters to remove, add and move. At high zoom, or with clustering off,
 * each item is its own cluster. Otherwise, items near a seed point are grouped, and each item ends
 * up with its nearest seed. After destroy() the map is null, so pending jobs draw nothing.
 */
package com.jalberix.wialon.presentation.map.base.clustering

import com.jalberix.wialon.presentation.map.base.AppMap
import com.jalberix.wialon.presentation.map.base.entities.GeoRect
import com.jalberix.wialon.presentation.map.base.entities.Position
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.pow

class ClusterManager<T : ClusterItem>(map: AppMap) {

    private var map: AppMap? = map
    var useClustering = true
    private val DEFAULT_MAX_ZOOM_FOR_CLUSTERING = 15
    /**
     * Width in screen pixels of the grouping square. getClusters scales it to world units by
     * dividing by 2^zoom and by 256.
     */
    val MAX_DISTANCE_AT_ZOOM = 75 //px
    private val CLUSTER_PADDING = 100 //px

    private var clusterTasks: MutableMap<Int, Job?> = mutableMapOf()
    private var clusterTask: Job? = null
    private var quadTreeTask: Job? = null
    private var clusteringJob: Job? = null

    /**
     * Bounds 0..1 on both axes, the range that item points and the search rectangles in
     * getClusters are expressed in.
     */
    private val quadTree = QuadTree<T>(0.0, 1.0, 0.0, 1.0)
    private val renderer = ClusterRenderer(map)

    private var lastUpdate = 0L

    fun setIconGenerator(iconGenerator: IconGenerator<UnitMarker>) {
        renderer.setIconGenerator(iconGenerator)
    }

    fun setCallbacks(callbacks: Callbacks<UnitMarker>?) {
        renderer.setCallbacks(callbacks)
    }

    interface Callbacks<T : ClusterItem> {
        fun onClusterClick(cluster: Cluster<T>) : Boolean
        fun onClusterItemClick(clusterItem: T) : Boolean
    }

    fun setItems(clusterItems: List<T>) {
        lastUpdate = System.currentTimeMillis()
        buildQuadTree(clusterItems)
    }

    fun updateItems(clusterItems: List<T>) {
        buildQuadTree(clusterItems)
    }

    private fun buildQuadTree(clusterItems: List<T>) {
        quadTreeTask?.cancel()
        // The body has no suspension point, so cancel only stops a rebuild that has not started
        // yet, and the newest item list wins.
        quadTreeTask = GlobalScope.launch(Dispatchers.Main) {
            quadTree.clear()
            clusterItems.map { quadTree.add(it) }
            cluster()
            quadTreeTask = null
        }
    }

    fun cluster() {
        // While an earlier job is still active, for example inside its delay, this call is
        // dropped, and that job clusters whatever the tree holds when it wakes.
        clusteringJob?.let { if(it.isActive) return }
        clusteringJob = GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            if(map == null) return@launch
            // Cancels render jobs from the previous pass that have not run yet, so stale clusters
            // are not drawn after the new diff.
            clearClusterTasks()
            val clusters = getClusters(map!!.getZoom()).let { it as List<Cluster<UnitMarker>> }
            removeOldClustersIfNeeded(clusters)
            addClustersIfNeeded(clusters)
            moveClustersIfNeeded(clusters)
        }
    }

    private fun moveClustersIfNeeded(clusters: List<Cluster<UnitMarker>>) {
        renderer.moveClusters(renderer.getClustersToMove(clusters))
    }

    private fun addClustersIfNeeded(clusters: List<Cluster<UnitMarker>>) {
        // Each new cluster renders in its own coroutine, keyed by index, so clearClusterTasks can
        // cancel the ones still queued.
        renderer.getClustersToAdd(clusters).forEachIndexed { i, cluster->
            val job = GlobalScope.launch(Dispatchers.Main) {
                if(map != null) {
                    try {
                        renderer.renderCluster(cluster)
                    }catch (e: CancellationException){
                        throw e
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
                clusterTasks[i] = null
            }
            clusterTasks[i] = job
        }
    }

    private fun removeOldClustersIfNeeded(clusters: List<Cluster<UnitMarker>>) {
        renderer.removeClusters(renderer.getClustersToRemove(clusters))
    }

    private fun clearClusterTasks() {
        clusterTasks.values.map {  it?.cancel() }
        clusterTasks.clear()
    }

    /**
     * Moves the camera so that every item of the cluster is in view.
     */
    fun clusterCameraPosition(cluster: Cluster<T>) {
        // minOf and maxOf throw on an empty collection.
        if (cluster.items.isEmpty()) return
        map?.centerOn(
            GeoRect(
                Position(cluster.items.minOf { it.latitude }, cluster.items.minOf { it.longitude }),
                Position(cluster.items.maxOf { it.latitude }, cluster.items.maxOf { it.longitude })
            ),
            CLUSTER_PADDING
        )
    }

    fun destroy() {
        renderer.destroy()
        map = null
        quadTreeTask?.cancel()
        clusterTask?.cancel()
    }

    private fun getClusters(zoomLevel: Float): List<Cluster<T>> {
        val clusters = mutableListOf<Cluster<T>>()
        val items = quadTree.search(QuadTreeRect(0.0,1.0,0.0,1.0))
        // Zoom 15 or above, or clustering switched off, gives one cluster per item.
        if(zoomLevel >= DEFAULT_MAX_ZOOM_FOR_CLUSTERING || !useClustering) {
            items.forEach { clusteringItem->
                clusters.add(Cluster(clusteringItem.latitude, clusteringItem.longitude, mutableListOf(clusteringItem)))
            }
            return clusters
        }else {
            val as_set = mutableListOf<T>()
            items.forEach { clusteringItem ->
                as_set.add(clusteringItem)
            }

            // Search span in world coordinates (256 px per tile at zoom 0)
            val span = (MAX_DISTANCE_AT_ZOOM / 2.0.pow(zoomLevel.toInt())) / 256.0

            val seen = mutableSetOf<T>()
            val point_distance = mutableMapOf<T, Double?>()
            val marker_cluster = mutableMapOf<T, Cluster<T>>()

            as_set.forEach { point ->
                if(seen.contains(point))
                    return@forEach

                // A square of side span, centred on the point.
                val bounds = createBoundsFromSpan(point.point, span)
                val ca = quadTree.search(bounds)
                // The only hit is the point itself. Distance 0 keeps it in this single cluster
                // unless a later seed sits at exactly the same spot.
                if(ca.size == 1) {
                    clusters.add(Cluster(point.latitude, point.longitude, mutableListOf(point)))
                    seen.add(point)
                    point_distance[point] = 0.0
                    return@forEach
                }
                if(ca.isEmpty())
                    return@forEach

                // Positioned at the seed's coordinates, not at the centroid of its items.
                val cluster = Cluster<T>(point.latitude, point.longitude, mutableListOf())
                clusters.add(cluster)
                ca.forEach { c->
                    val distance = point_distance[c]
                    val d = distanceSquared(c.point, point.point)
                    // The item already belongs to an earlier cluster. It stays there if that seed
                    // is strictly closer. Otherwise it moves here: distance² 4e-8 to the old seed
                    // and 1e-8 to this one means it moves.
                    if(distance != null) {
                        if(distance < d)
                            return@forEach
                        (marker_cluster[c]?.items as? MutableList<T>)?.remove(c)
                    }
                    point_distance[c] = d
                    (cluster.items as MutableList<T>).add(c)
                    marker_cluster[c] = cluster
                }
                // Every neighbour is marked seen, so none of them seeds its own cluster, though
                // later clusters can still take them.
                seen.addAll(ca)
            }
            return clusters
        }
    }

    /**
     * Squared distance is enough, since it is only compared and never shown.
     */
    private fun distanceSquared(a: WorldPoint, b: WorldPoint) : Double {
        return (a.x - b.x)*(a.x - b.x) + (a.y - b.y)*(a.y - b.y)
    }

    private fun createBoundsFromSpan(p: WorldPoint, span: Double): QuadTreeRect {
        // Equal halves make the box a square centred on p.
        val halfHeight = span / 2
        val halfWidth = span / 2
        return QuadTreeRect(
            p.x - halfWidth,
            p.x + halfWidth,
            p.y - halfHeight,
            p.y + halfHeight,
        )
    }

}
