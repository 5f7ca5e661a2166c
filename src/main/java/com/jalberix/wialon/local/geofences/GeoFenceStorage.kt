/*
 * Maps between the repository's geofence data and the three database tables through GeoFenceDao.
 * New data is merged with stored rows so that bounds a caller leaves null keep their stored
 * values. Reads join each geofences row with its details row by the (resourceId, geofenceId) pair.
 * Writes of a geofence and its details go through the DAO's transactional saveGeoFences, while
 * group rows are written and cleared separately. The visibility map is shared by
 * setGeoFenceVisibility, getPointWithGeoFence and the remove and clear calls.
 */
package com.jalberix.wialon.local.geofences

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFenceLocal
import com.jalberix.wialon.data.repository.geofence.GeoFenceVisibilityData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.geofence.isEmpty
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.local.database.geofences.GeoFenceDao
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity
import kotlin.math.cos

/**
 * Geofences and their groups, kept in the database for the session they were subscribed under.
 * How a geofence is drawn (colour, zoom range) is kept in its details row; its bounds come with
 * the list or from its shape's points. Which geofences are shown on the map is kept in memory only.
 */
class GeoFenceStorage(private val dao: GeoFenceDao) : GeoFenceLocal {

    /**
     * Set by callers; this class only resets it, in clearAllGeoFencesCache.
     */
    override var subscribedSid: String? = null

    /**
     * Keyed by geofence id alone, without the resource id. Entries are dropped by removeGeoFence
     * and clearGeoFencesCache.
     */
    private val visibility = mutableMapOf<Long, GeoFenceVisibilityData>()

    override val geoFences: List<GeoFenceData>
        get() {
            // Builds a pair-to-details map, so each geofence is matched without a query per row. A
            // geofence with no details row gets null, so its colour and zoom come out null.
            val details = dao.getGeoFencesDetails().associateBy { it.resourceId to it.geofenceId }
            return dao.getGeoFences().map { it.toData(details[it.resourceId to it.geofenceId]) }
        }

    override val geoFencesGroups: List<GeoFencesGroupData>
        get() = dao.getGeoFencesGroups().map { it.toData() }

    /**
     * Replaces everything stored with the given geofences and groups.
     */
    override fun setGeoFences(geoFences: List<GeoFenceData>, geoFencesGroups: List<GeoFencesGroupData>) {
        // The tables are emptied first, so the stored-bounds fallback in saveGeoFences finds
        // nothing here. Geofences sent without bounds are therefore saved without them.
        dao.clearAllGeoFences()
        dao.clearGeoFencesGroups()
        saveGeoFences(geoFences)
        updateGeoFencesGroups(geoFencesGroups)
    }

    /**
     * Stores the geofences, keeping the known bounds of those already stored when none are given;
     * one that carries only its ids is removed.
     */
    override fun updateGeoFences(geoFencesData: List<GeoFenceData>) {
        // Takes the geofence id first and the resource id second, the reverse of the DAO's order.
        // Each removal also drops the entry's visibility state.
        geoFencesData.filter { it.isEmpty() }.forEach { removeGeoFence(it.geoFenceId, it.resourceId) }
        saveGeoFences(geoFencesData.filter { !it.isEmpty() })
    }

    /**
     * Stores the groups; one that carries only its ids is removed.
     */
    override fun updateGeoFencesGroups(groupsData: List<GeoFencesGroupData>) {
        groupsData.filter { it.isEmpty() }.forEach { removeGeoFencesGroup(it.geoFencesGroupId, it.resourceId) }
        // Rows whose pair is already stored are replaced. If every entry was a removal, an empty
        // list is inserted and nothing is written.
        dao.insertGeoFencesGroups(groupsData.filter { !it.isEmpty() }.map { it.toEntity() })
    }

    /**
     * Same behaviour as updateGeoFencesGroups under the other name.
     */
    override fun updateGeoFenceGroups(groupsData: List<GeoFencesGroupData>) {
        updateGeoFencesGroups(groupsData)
    }

    override fun removeGeoFence(geoFenceId: Long, resourceId: Long) {
        // Deletes the geofences and details rows in one DAO transaction before the in-memory
        // visibility is dropped.
        dao.removeGeoFence(resourceId, geoFenceId)
        visibility.remove(geoFenceId)
    }

    override fun removeGeoFencesGroup(geoFencesGroupId: Long, resourceId: Long) {
        // Only the group row goes; geofences listed in it stay stored.
        dao.deleteGeoFencesGroup(resourceId, geoFencesGroupId)
    }

    override fun getGeoFence(geoFenceId: Long, resourceId: Long): GeoFenceData? {
        // Details are looked up only when the geofence row exists; otherwise the result is null.
        return dao.getGeoFence(resourceId, geoFenceId)
            ?.toData(dao.getGeoFenceDetails(resourceId, geoFenceId))
    }

    /**
     * The stored details, without the shape's points; null when none are stored.
     */
    override fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsData? {
        val details = dao.getGeoFenceDetails(resourceId, geoFenceId) ?: return null
        val geoFence = dao.getGeoFence(resourceId, geoFenceId)
        // Missing colour or zoom becomes 0. coordinateType and groupId are not stored, so they
        // come back null.
        return GeoFenceDetailsData(
            resourceId = resourceId,
            geoFenceId = geoFenceId,
            name = details.name,
            rgba = details.color ?: 0,
            coordinateType = null,
            minVisibleZoom = details.minVisibleZoom ?: 0,
            maxVisibleZoom = details.maxVisibleZoom ?: 0,
            groupId = null
        ).apply {
            // Description and type come from the geofences row, since the details table has no
            // such columns; both are null if that row is missing.
            description = geoFence?.description
            type = geoFence?.type
        }
    }

    /**
     * Stores how the geofence is drawn and, from the shape's points, its bounds and centre.
     */
    override fun setGeoFenceDetails(geoFenceDetails: GeoFenceDetailsData) {
        val resourceId = geoFenceDetails.resourceId
        val geoFenceId = geoFenceDetails.geoFenceId
        val stored = dao.getGeoFence(resourceId, geoFenceId)
        val storedDetails = dao.getGeoFenceDetails(resourceId, geoFenceId)
        // The given name wins, then the stored one, and otherwise an empty string, because the
        // name column cannot be null.
        val name = geoFenceDetails.name ?: stored?.name ?: ""
        val bounds = geoFenceDetails.bounds()
        // Each bound falls back to the stored value on its own when there are no points. The
        // centre is the midpoint of the new bounds. Example: bounds [10, 20, 12, 24] give centre
        // (11, 22). The icon is always kept from the stored row.
        val geoFence = GeoFenceEntity(
            resourceId = resourceId,
            geofenceId = geoFenceId,
            name = name,
            icon = stored?.icon,
            description = geoFenceDetails.description ?: stored?.description,
            type = geoFenceDetails.type ?: stored?.type,
            minX = bounds?.get(0) ?: stored?.minX,
            minY = bounds?.get(1) ?: stored?.minY,
            maxX = bounds?.get(2) ?: stored?.maxX,
            maxY = bounds?.get(3) ?: stored?.maxY,
            centerX = bounds?.let { (it[0] + it[2]) / 2 } ?: stored?.centerX,
            centerY = bounds?.let { (it[1] + it[3]) / 2 } ?: stored?.centerY,
            hasDetails = true
        )
        // Area and perimeter are kept from the stored details row, while colour and zoom range
        // replace the stored ones.
        val details = GeoFenceDetailsEntity(
            resourceId = resourceId,
            geofenceId = geoFenceId,
            name = name,
            color = geoFenceDetails.rgba,
            area = storedDetails?.area,
            minVisibleZoom = geoFenceDetails.minVisibleZoom,
            maxVisibleZoom = geoFenceDetails.maxVisibleZoom,
            perimeter = storedDetails?.perimeter
        )
        // Both rows are replaced in one transaction, so a failure leaves the stored pair as it
        // was.
        dao.saveGeoFences(listOf(geoFence), listOf(details))
    }

    override fun getGeoFenceVisibility(geoFenceId: Long): GeoFenceVisibilityData? = visibility[geoFenceId]

    override fun setGeoFenceVisibility(geoFenceId: Long, geoFenceData: GeoFenceData, isVisible: Boolean) {
        // Overwrites any earlier state for this geofence id.
        visibility[geoFenceId] = GeoFenceVisibilityData(geoFenceData, isVisible)
    }

    /**
     * The geofences shown on the map whose bounds contain the point.
     */
    override fun getPointWithGeoFence(latitude: Double, longitude: Double): List<GeoFenceData> {
        // The DAO takes x then y, so the longitude goes first. Geofences never given a visibility
        // entry are dropped, and each remaining match costs one details query.
        return dao.getGeoFencesAt(longitude, latitude)
            .filter { visibility[it.geofenceId]?.isVisible == true }
            .map { it.toData(dao.getGeoFenceDetails(it.resourceId, it.geofenceId)) }
    }

    override fun clearGeoFencesCache() {
        // Clears the geofences and details rows and all visibility; groups and subscribedSid are
        // kept.
        dao.clearAllGeoFences()
        visibility.clear()
    }

    override fun clearGeoFencesGroupsCache() {
        dao.clearGeoFencesGroups()
    }

    override fun clearAllGeoFencesCache() {
        clearGeoFencesCache()
        clearGeoFencesGroupsCache()
        // Resetting the sid after both clears means no subscription stays recorded for the emptied
        // tables.
        subscribedSid = null
    }

    /**
     * A details row is stored only for a geofence whose colour and zoom range are known.
     */
    private fun saveGeoFences(geoFencesData: List<GeoFenceData>) {
        // Makes one getGeoFence query per entry to find stored bounds.
        val geoFences = mutableListOf<GeoFenceEntity>()
        val details = mutableListOf<GeoFenceDetailsEntity>()
        geoFencesData.forEach { data ->
            val stored = dao.getGeoFence(data.resourceId, data.geoFenceId)
            // A details row needs all three of colour, minimum zoom and maximum zoom.
            val hasDetails = data.color != null && data.minVisibleZoom != null && data.maxVisibleZoom != null
            geoFences.add(
                GeoFenceEntity(
                    resourceId = data.resourceId,
                    geofenceId = data.geoFenceId,
                    name = data.name ?: "",
                    icon = data.iconUrl,
                    description = data.description,
                    type = data.type,
                    minX = data.minX ?: stored?.minX,
                    minY = data.minY ?: stored?.minY,
                    maxX = data.maxX ?: stored?.maxX,
                    maxY = data.maxY ?: stored?.maxY,
                    centerX = data.centerX ?: stored?.centerX,
                    centerY = data.centerY ?: stored?.centerY,
                    hasDetails = hasDetails
                )
            )
            if (hasDetails) {
                // Area and perimeter are written as null, replacing any stored in an earlier
                // details row for the pair.
                details.add(
                    GeoFenceDetailsEntity(
                        resourceId = data.resourceId,
                        geofenceId = data.geoFenceId,
                        name = data.name ?: "",
                        color = data.color,
                        area = null,
                        minVisibleZoom = data.minVisibleZoom,
                        maxVisibleZoom = data.maxVisibleZoom,
                        perimeter = null
                    )
                )
            }
        }
        // All geofence and details rows of the list commit together or not at all.
        dao.saveGeoFences(geoFences, details)
    }

    /**
     * [minX, minY, maxX, maxY] of the shape's points (x longitude, y latitude), widened by each
     * point's radius in metres; null without points.
     */
    private fun GeoFenceDetailsData.bounds(): List<Double>? {
        // Null or empty points give null, so callers fall back to stored bounds.
        val shape = points?.takeIf { it.isNotEmpty() } ?: return null
        // Starting at the extremes lets the first point set all four bounds.
        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE
        var maxX = -Double.MAX_VALUE
        var maxY = -Double.MAX_VALUE
        shape.forEach { point ->
            val dy = point.radius / METERS_PER_DEGREE
            // A degree of longitude shrinks with cos(latitude), so dx grows. At 60° the cosine is
            // 0.5, giving dx = 0.02 for dy = 0.01. The floor of 0.01 keeps the divisor above zero
            // near the poles, capping dx at 100 times dy.
            val dx = dy / cos(Math.toRadians(point.y)).coerceAtLeast(0.01)
            minX = minOf(minX, point.x - dx)
            maxX = maxOf(maxX, point.x + dx)
            minY = minOf(minY, point.y - dy)
            maxY = maxOf(maxY, point.y + dy)
        }
        return listOf(minX, minY, maxX, maxY)
    }

    /**
     * Without a details row, the colour and zoom range come out null.
     */
    private fun GeoFenceEntity.toData(details: GeoFenceDetailsEntity?) = GeoFenceData(
        geoFenceId = geofenceId,
        resourceId = resourceId,
        name = name,
        description = description,
        type = type,
        color = details?.color,
        minVisibleZoom = details?.minVisibleZoom,
        maxVisibleZoom = details?.maxVisibleZoom,
        iconUrl = icon,
        minX = minX,
        minY = minY,
        maxX = maxX,
        maxY = maxY,
        centerX = centerX,
        centerY = centerY
    )

    private fun GeoFencesGroupEntity.toData() = GeoFencesGroupData(
        geoFencesGroupId = geoFencesGroupId,
        resourceId = resourceId,
        name = name,
        description = description,
        geoFencesIds = geoFences
    )

    /**
     * A null name becomes an empty string, because the name column cannot be null, and null ids
     * become an empty list.
     */
    private fun GeoFencesGroupData.toEntity() = GeoFencesGroupEntity(
        resourceId = resourceId,
        geoFencesGroupId = geoFencesGroupId,
        name = name ?: "",
        description = description,
        geoFences = geoFencesIds ?: emptyList()
    )

    companion object {
        // Metres per degree of latitude, and per degree of longitude at the equator; bounds uses
        // it to turn a point's radius into degrees.
        private const val METERS_PER_DEGREE = 111320.0
    }
}
