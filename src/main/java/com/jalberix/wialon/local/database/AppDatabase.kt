/*
 * Defines the Room database schema at version 31 over thirteen entity tables, exposes eight DAO
 * accessors, and carries the SQL steps that upgrade an on-device database from version 26 to 31.
 * Room generates the implementation of the abstract class and its DAO getters. The migration
 * objects are plain values and take effect only when registered with the database builder. Each
 * migration runs its statements in order during Room's upgrade. The resulting tables must match
 * the entity definitions, or Room rejects the database when it opens it.
 */
package com.jalberix.wialon.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jalberix.wialon.local.command.CommandDao
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.database.converter.IdsListToStringConverter
import com.jalberix.wialon.local.database.converter.UnitPropertyToStringConverter
import com.jalberix.wialon.local.database.geofences.GeoFenceDao
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.ItemDao
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.notifications.NotificationMessageDao
import com.jalberix.wialon.local.notifications.NotificationMessageEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.sensor.SensorsDao
import com.jalberix.wialon.local.session.MonitoringDao
import com.jalberix.wialon.local.session.MonitoringEntity
import com.jalberix.wialon.local.unitstate.UnitStateDao
import com.jalberix.wialon.local.unitstate.UnitStateEntity
import com.jalberix.wialon.local.usermessages.UserMessageEntity
import com.jalberix.wialon.local.usermessages.UserMessagesDao

/**
 * Raising the version needs a matching Migration on the builder, and the chain below starts at 26,
 * so only databases at version 26 or later have an upgrade path here.
 */
@Database(
    entities = [
        UnitEntity::class, GroupEntity::class, PositionEntity::class, CommandEntity::class,
        ProfileFieldEntity::class, SensorEntity::class, UnitStateEntity::class, MonitoringEntity::class,
        NotificationMessageEntity::class, UserMessageEntity::class, GeoFenceEntity::class,
        GeoFenceDetailsEntity::class, GeoFencesGroupEntity::class
    ],
    version = 31
)
/**
 * Registers the converters for the whole database, so every entity and DAO can use the field types
 * they handle.
 */
@TypeConverters(IdsListToStringConverter::class, UnitPropertyToStringConverter::class)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates each DAO, and all of them work on this one database instance.
     */
    abstract fun itemDao(): ItemDao
    abstract fun unitStateDao(): UnitStateDao
    abstract fun monitoringDao(): MonitoringDao
    abstract fun commandDao(): CommandDao
    abstract fun userMessagesDao(): UserMessagesDao
    abstract fun notificationMessageDao(): NotificationMessageDao
    abstract fun geoFenceDao(): GeoFenceDao
    abstract fun sensorDao(): SensorsDao

    /**
     * Room chains migrations by their start and end versions, so a database at 28 runs 28→29, then
     * 29→30, then 30→31.
     */
    companion object {

        val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // These added columns are nullable with no default, so rows that existed before
                // the upgrade read back null for them.
                database.execSQL("ALTER TABLE units ADD COLUMN gprsCounter INTEGER")
                database.execSQL("ALTER TABLE units ADD COLUMN unitConnectionStatus INTEGER")
                database.execSQL("ALTER TABLE positions ADD COLUMN flag INTEGER")
                database.execSQL("ALTER TABLE commands ADD COLUMN connection_type TEXT")
                // Column names, types and NOT NULL flags must equal what Room derives from the
                // geofence entity, because Room compares the migrated table with its expected
                // schema on open.
                database.execSQL(
                    "CREATE TABLE geofences (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`resourceId` INTEGER NOT NULL, " +
                            "`geofenceId` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`icon` TEXT, " +
                            "`description` TEXT, " +
                            "`type` INTEGER, " +
                            "`minX` REAL, " +
                            "`minY` REAL, " +
                            "`maxX` REAL, " +
                            "`maxY` REAL, " +
                            "`centerX` REAL, " +
                            "`centerY` REAL, " +
                            "`hasDetails` INTEGER NOT NULL" +
                            ")"
                )
                // The name follows Room's index_<table>_<columns> pattern, which its schema check
                // expects, and the unique pair allows only one row per resource and geofence.
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_resourceId_geofenceId` ON `geofences` (`resourceId`, `geofenceId`)")
                database.execSQL(
                    "CREATE TABLE `geofences_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`resourceId` INTEGER NOT NULL, " +
                            "`geofenceId` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`color` INTEGER, " +
                            "`area` REAL, " +
                            "`minVisibleZoom` INTEGER, " +
                            "`maxVisibleZoom` INTEGER, " +
                            "`perimeter` REAL" +
                            ")"
                )
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_details_resourceId_geofenceId` ON `geofences_details` (`resourceId`, `geofenceId`)")
            }
        }

        val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is added as nullable first, because SQLite rejects ADD COLUMN with
                // NOT NULL unless a default is given.
                database.execSQL("ALTER TABLE notificationMessages ADD COLUMN isRemoved INTEGER")
                // Fills every existing row, so messages stored before the upgrade read as 0
                // instead of null.
                database.execSQL("UPDATE notificationMessages SET isRemoved = 0")
            }
        }

        val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The default is what makes NOT NULL legal on an added column, and it sets every
                // existing row to 0 in the same statement.
                database.execSQL("ALTER TABLE monitoring ADD COLUMN is_unit_update INTEGER DEFAULT 0 NOT NULL")
            }
        }

        val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table starts empty, and its columns must match the profile field entity
                // exactly.
                database.execSQL(
                "CREATE TABLE `profileFields` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`unitId` INTEGER NOT NULL, " +
                    "`fieldId` INTEGER NOT NULL, " +
                    "`name` TEXT, " +
                    "`value` TEXT" +
                ")" )
                // Uniqueness on unit and field means a unit holds at most one row per field id.
                database.execSQL("CREATE UNIQUE INDEX `index_profileFields_unitId_fieldId` ON `profileFields` (`unitId`, `fieldId`)")
            }
        }

        val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The geoFences column is NOT NULL text, so every inserted group row must supply a
                // string for it.
                database.execSQL(
                    "CREATE TABLE geofences_groups (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`resourceId` INTEGER NOT NULL, " +
                            "`geoFencesGroupId` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`description` TEXT, " +
                            "`geoFences` TEXT NOT NULL" +
                            ")"
                )
                // Like the geofence tables, uniqueness is per resource, giving one row per group
                // id within a resource.
                database.execSQL("CREATE UNIQUE INDEX `index_geofences_groups_resourceId_geoFencesGroupId` ON `geofences_groups` (`resourceId`, `geoFencesGroupId`)")
            }
        }

    }

}
