/*
 * Room data access for three geofence tables: shapes with bounding boxes, their drawing details
 * and their groups, each row keyed by a resource id plus a geofence or group id. The abstract
 * insert, query and delete methods each touch one table. The open methods wrap pairs of them in a
 * transaction, so a geofence and its details row are saved, removed or cleared together. Inserts
 * replace rows on a key conflict, so saving again updates them.
 */
package com.jalberix.wialon.local.database.geofences

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Geofences, their drawing details and their groups, keyed by resource and id.
 */
@Dao
abstract class GeoFenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGeoFences(geoFences: List<GeoFenceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGeoFencesDetails(details: List<GeoFenceDetailsEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertGeoFencesGroups(groups: List<GeoFencesGroupEntity>)

    @Query("SELECT * FROM geofences")
    abstract fun getGeoFences(): List<GeoFenceEntity>

    /**
     * Returns null when no row has this resource and geofence id pair.
     */
    @Query("SELECT * FROM geofences WHERE resourceId = :resourceId AND geofenceId = :geoFenceId")
    abstract fun getGeoFence(resourceId: Long, geoFenceId: Long): GeoFenceEntity?

    /**
     * Geofences whose bounds contain the point; those with unknown bounds are left out.
     */
    @Query("SELECT * FROM geofences WHERE minX <= :x AND maxX >= :x AND minY <= :y AND maxY >= :y")
    abstract fun getGeoFencesAt(x: Double, y: Double): List<GeoFenceEntity>

    @Query("SELECT * FROM geofences_details")
    abstract fun getGeoFencesDetails(): List<GeoFenceDetailsEntity>

    @Query("SELECT * FROM geofences_details WHERE resourceId = :resourceId AND geofenceId = :geoFenceId")
    abstract fun getGeoFenceDetails(resourceId: Long, geoFenceId: Long): GeoFenceDetailsEntity?

    @Query("SELECT * FROM geofences_groups")
    abstract fun getGeoFencesGroups(): List<GeoFencesGroupEntity>

    /**
     * Leaves the matching details row in place; removeGeoFence deletes both.
     */
    @Query("DELETE FROM geofences WHERE resourceId = :resourceId AND geofenceId = :geoFenceId")
    abstract fun deleteGeoFence(resourceId: Long, geoFenceId: Long)

    @Query("DELETE FROM geofences_details WHERE resourceId = :resourceId AND geofenceId = :geoFenceId")
    abstract fun deleteGeoFenceDetails(resourceId: Long, geoFenceId: Long)

    /**
     * Geofences that belonged to the group are not deleted.
     */
    @Query("DELETE FROM geofences_groups WHERE resourceId = :resourceId AND geoFencesGroupId = :groupId")
    abstract fun deleteGeoFencesGroup(resourceId: Long, groupId: Long)

    @Query("DELETE FROM geofences")
    abstract fun clearGeoFences()

    @Query("DELETE FROM geofences_details")
    abstract fun clearGeoFencesDetails()

    @Query("DELETE FROM geofences_groups")
    abstract fun clearGeoFencesGroups()

    /**
     * Stores geofences with their details rows in one transaction.
     */
    @Transaction
    open fun saveGeoFences(geoFences: List<GeoFenceEntity>, details: List<GeoFenceDetailsEntity>) {
        // Both inserts run inside one transaction, so if the details insert fails the geofence
        // rows are rolled back too.
        insertGeoFences(geoFences)
        insertGeoFencesDetails(details)
    }

    /**
     * Removes a geofence together with its details row.
     */
    @Transaction
    open fun removeGeoFence(resourceId: Long, geoFenceId: Long) {
        // Removing a geofence that does not exist deletes nothing and does not throw.
        deleteGeoFence(resourceId, geoFenceId)
        deleteGeoFenceDetails(resourceId, geoFenceId)
    }

    /**
     * Empties the geofences and their details.
     */
    @Transaction
    open fun clearAllGeoFences() {
        // Groups are kept; empty them with clearGeoFencesGroups.
        clearGeoFences()
        clearGeoFencesDetails()
    }
}
