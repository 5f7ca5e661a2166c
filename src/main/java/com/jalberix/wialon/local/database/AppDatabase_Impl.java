/*
 * Room database for the app's monitoring data. Its thirteen tables cover units, groups, positions,
 * commands, profile fields, sensors, trips, monitoring rows, notification and user messages, and
 * geofences with their details and groups. createOpenHelper wires a callback that creates,
 * migrates and checks the schema, and the invalidation tracker watches the same tables.
 * clearAllTables empties them, and each DAO getter builds its DAO on first use and hands the same
 * one to every caller. All of these paths name the same table list, so a table added to one has to
 * be added to the others.
 */
package com.jalberix.wialon.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalberix.wialon.local.command.CommandDao;
import com.jalberix.wialon.local.command.CommandDao_Impl;
import com.jalberix.wialon.local.database.geofences.GeoFenceDao;
import com.jalberix.wialon.local.database.geofences.GeoFenceDao_Impl;
import com.jalberix.wialon.local.item.ItemDao;
import com.jalberix.wialon.local.item.ItemDao_Impl;
import com.jalberix.wialon.local.notifications.NotificationMessageDao;
import com.jalberix.wialon.local.notifications.NotificationMessageDao_Impl;
import com.jalberix.wialon.local.sensor.SensorsDao;
import com.jalberix.wialon.local.sensor.SensorsDao_Impl;
import com.jalberix.wialon.local.session.MonitoringDao;
import com.jalberix.wialon.local.session.MonitoringDao_Impl;
import com.jalberix.wialon.local.unitstate.UnitStateDao;
import com.jalberix.wialon.local.unitstate.UnitStateDao_Impl;
import com.jalberix.wialon.local.usermessages.UserMessagesDao;
import com.jalberix.wialon.local.usermessages.UserMessagesDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation, schema version 31. A new database gets every table at once; an
 * older one is brought up by the migrations of AppDatabase, after which each table is checked
 * against the schema the entities describe. The DAOs are made on first use and shared.
 */
public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Null until itemDao first runs. It is volatile so that a DAO built under the lock is seen
     * whole by threads that read it without the lock.
     */
    private volatile ItemDao _itemDao;

    /**
     * Cache for unitStateDao, filled on the first call and then shared.
     */
    private volatile UnitStateDao _unitStateDao;

    /**
     * Cache for monitoringDao, under the same lazy rule.
     */
    private volatile MonitoringDao _monitoringDao;

    /**
     * Cache for commandDao; it holds the one CommandDao_Impl that every caller gets.
     */
    private volatile CommandDao _commandDao;

    /**
     * Cache for userMessagesDao, filled on the first call.
     */
    private volatile UserMessagesDao _userMessagesDao;

    /**
     * Cache for notificationMessageDao, filled on the first call.
     */
    private volatile NotificationMessageDao _notificationMessageDao;

    /**
     * Cache for geoFenceDao, filled on the first call.
     */
    private volatile GeoFenceDao _geoFenceDao;

    /**
     * Cache behind sensorDao, holding the single SensorsDao_Impl.
     */
    private volatile SensorsDao _sensorsDao;

    /**
     * Builds the file helper. The callback below decides what happens on create, upgrade and open,
     * and the factory from the configuration makes the helper that uses it. The file itself is not
     * opened here.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // 31 is the schema version written into the file. Opening a file at a lower version runs
        // the configured migrations up to it.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(31) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Units keep the caller's id as their key, with no AUTOINCREMENT, so inserting an
                // id a second time is a key conflict that the DAO's conflict rule decides. Every
                // other column may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `units` (`id` INTEGER NOT NULL, `uid` TEXT, `name` TEXT, `hardware` INTEGER, `firstPhoneNumber` TEXT, `secondPhoneNumber` TEXT, `iconUrl` TEXT, `changeIconCounter` INTEGER, `userAccessLevel` INTEGER, `measureSystem` INTEGER, `property` TEXT, `mileageCounter` INTEGER, `engineHoursCounter` INTEGER, `unitConnectionStatus` INTEGER, `gprsCounter` INTEGER, PRIMARY KEY(`id`))");
                // Groups keep their unit list in the single TEXT column unit_ids, which may not be
                // NULL; the name is required too.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`g_id` INTEGER NOT NULL, `g_name` TEXT NOT NULL, `g_icon_url` TEXT, `unit_ids` TEXT NOT NULL, PRIMARY KEY(`g_id`))");
                // Keyed by unitId, so the table holds at most one position per unit. Every field
                // except flag is required.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `positions` (`unitId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` INTEGER NOT NULL, `course` INTEGER NOT NULL, `satellitesCount` INTEGER NOT NULL, `time` INTEGER NOT NULL, `flag` INTEGER, PRIMARY KEY(`unitId`))");
                // Commands get their own AUTOINCREMENT id, so ids are never reused after a
                // deletion. unit_id has no index, so a per-unit read or delete scans the whole
                // table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `commands` (`name` TEXT, `command_type` TEXT, `params` TEXT, `access_level` INTEGER NOT NULL, `connection_type` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unit_id` INTEGER NOT NULL)");
                // Profile fields get an AUTOINCREMENT id and nullable name and value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `profileFields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unitId` INTEGER NOT NULL, `fieldId` INTEGER NOT NULL, `name` TEXT, `value` TEXT)");
                // The unique index on (unitId, fieldId) lets a unit hold each profile field only
                // once; a second row with the same pair violates it.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_profileFields_unitId_fieldId` ON `profileFields` (`unitId`, `fieldId`)");
                // Sensors use an AUTOINCREMENT id, and apart from the two ids every descriptive
                // column may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sensors` (`unitId` INTEGER NOT NULL, `sensorId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `description` TEXT, `metrics` TEXT, `sensorFlags` INTEGER, `parameter` TEXT, `configuration` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Unique per (unitId, sensorId): unit 3 may have sensor 1 once, while unit 4 has
                // its own sensor 1.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sensors_unitId_sensorId` ON `sensors` (`unitId`, `sensorId`)");
                // One trip row per unit, keyed by unit_id. Every other column, including both end
                // points, may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`unit_id` INTEGER NOT NULL, `from_t` INTEGER, `from_x` REAL, `from_y` REAL, `to_t` INTEGER, `to_x` REAL, `to_y` REAL, `state` INTEGER, `ignition` INTEGER, `max_speed` INTEGER, `curr_speed` INTEGER, `avg_speed` INTEGER, `avg_speed_with_metrics` TEXT, `distance` INTEGER, `distance_with_metrics` TEXT, `odometer` INTEGER, `course` INTEGER, `altitude` INTEGER, PRIMARY KEY(`unit_id`))");
                // The key is a separate AUTOINCREMENT id, so the schema itself lets a unit appear
                // in several rows. group_id may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `monitoring` (`unit_id` INTEGER NOT NULL, `is_hosting` INTEGER NOT NULL, `group_id` INTEGER, `is_unit_update` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Message rows get an AUTOINCREMENT id. isRead is a required INTEGER, and
                // isRemoved, the coordinates and unitId may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notificationMessages` (`time` INTEGER NOT NULL, `text` TEXT, `notificationName` TEXT, `unitId` INTEGER, `userId` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `serverHash` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isRemoved` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Duplicates are kept out by this unique index. unitId may be NULL, though, and
                // SQLite treats NULLs as distinct, so two rows with the same time, user and hash
                // but no unit both fit.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_notificationMessages_time_unitId_userId_serverHash` ON `notificationMessages` (`time`, `unitId`, `userId`, `serverHash`)");
                // The composite key (id, userId) lets the same message id be stored once per user:
                // message 10 for users 1 and 2 makes two rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `userMessages` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `body` TEXT, `header` TEXT NOT NULL, `type` TEXT NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`, `userId`))");
                // Geofences get an AUTOINCREMENT id; name and hasDetails are required, and the
                // bounds and centre may be NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `geofences` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `description` TEXT, `type` INTEGER, `minX` REAL, `minY` REAL, `maxX` REAL, `maxY` REAL, `centerX` REAL, `centerY` REAL, `hasDetails` INTEGER NOT NULL)");
                // Unique per (resourceId, geofenceId), so the same geofence id under two resources
                // gives two rows.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_resourceId_geofenceId` ON `geofences` (`resourceId`, `geofenceId`)");
                // Details carry the same kind of (resourceId, geofenceId) pair as geofences. With
                // no foreign key, a details row can exist without its geofence row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `geofences_details` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geofenceId` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` INTEGER, `area` REAL, `minVisibleZoom` INTEGER, `maxVisibleZoom` INTEGER, `perimeter` REAL)");
                // At most one details row per (resourceId, geofenceId).
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_details_resourceId_geofenceId` ON `geofences_details` (`resourceId`, `geofenceId`)");
                // Geofence groups keep their member list in the required TEXT column geoFences.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `geofences_groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resourceId` INTEGER NOT NULL, `geoFencesGroupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `geoFences` TEXT NOT NULL)");
                // At most one group row per (resourceId, geoFencesGroupId).
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geofences_groups_resourceId_geoFencesGroupId` ON `geofences_groups` (`resourceId`, `geoFencesGroupId`)");
                // Room's bookkeeping table, holding one row with the schema's identity hash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE rewrites the single row under its fixed key, so running this
                // again still leaves one row. On later opens the stored hash is compared with the
                // expected one, and a mismatch stops the open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '90e917831e8369fe8e60cceedf8d1a5f')");
            }

            // Drops all thirteen tables. It is used when Room recreates the database instead of
            // migrating, after which createAllTables builds the tables again.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                // No table has foreign keys, so the drop order does not matter.
                _db.execSQL("DROP TABLE IF EXISTS `units`");
                _db.execSQL("DROP TABLE IF EXISTS `groups`");
                _db.execSQL("DROP TABLE IF EXISTS `positions`");
                _db.execSQL("DROP TABLE IF EXISTS `commands`");
                _db.execSQL("DROP TABLE IF EXISTS `profileFields`");
                _db.execSQL("DROP TABLE IF EXISTS `sensors`");
                _db.execSQL("DROP TABLE IF EXISTS `trips`");
                _db.execSQL("DROP TABLE IF EXISTS `monitoring`");
                _db.execSQL("DROP TABLE IF EXISTS `notificationMessages`");
                _db.execSQL("DROP TABLE IF EXISTS `userMessages`");
                _db.execSQL("DROP TABLE IF EXISTS `geofences`");
                _db.execSQL("DROP TABLE IF EXISTS `geofences_details`");
                _db.execSQL("DROP TABLE IF EXISTS `geofences_groups`");
                // Callbacks learn of the wipe only after every table is gone. The list is null
                // when no callbacks were registered.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    // Callbacks run in registration order, and each gets this same connection.
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a new file, so callbacks see the full, empty schema
            // and can fill it.
            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, once creation or migration is done.
            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // The connection is stored first so the tracker and the callbacks that follow work
                // on this database.
                AppDatabase_Impl.this.mDatabase = _db;
                // Sets up Room's change tracking on this connection so later writes reach the
                // observers of each table.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                // User callbacks run last, after the tracker, in registration order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                // Drops any FTS sync triggers Room keeps, before the migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Empty, because no FTS tables need their triggers rebuilt after migrating.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }

            /**
             * Compares each table as found in the database with the table its entity describes:
             * column names, types, nullability, primary key and indices.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                // The expected units columns. Each Column gives the name, the type affinity, NOT
                // NULL, the position in the primary key (0 if none), the default value (none) and
                // its origin. The map size 15 matches the column count.
                final HashMap<String, TableInfo.Column> _columnsUnits = new HashMap<String, TableInfo.Column>(15);
                // id is INTEGER, NOT NULL and the first and only key column, matching PRIMARY
                // KEY(`id`) in the create statement.
                _columnsUnits.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // Nullable columns carry false and key position 0; a migration that declared one
                // NOT NULL would fail this check.
                _columnsUnits.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("hardware", new TableInfo.Column("hardware", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("firstPhoneNumber", new TableInfo.Column("firstPhoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("secondPhoneNumber", new TableInfo.Column("secondPhoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("changeIconCounter", new TableInfo.Column("changeIconCounter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("userAccessLevel", new TableInfo.Column("userAccessLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("measureSystem", new TableInfo.Column("measureSystem", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("property", new TableInfo.Column("property", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("mileageCounter", new TableInfo.Column("mileageCounter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("engineHoursCounter", new TableInfo.Column("engineHoursCounter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("unitConnectionStatus", new TableInfo.Column("unitConnectionStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUnits.put("gprsCounter", new TableInfo.Column("gprsCounter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty: units has no foreign keys or indices, so an index added to
                // it by a migration makes the comparison fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysUnits = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUnits = new HashSet<TableInfo.Index>(0);
                // The expected table is built from the entity's columns, foreign keys and indices
                // under the table's name.
                final TableInfo _infoUnits = new TableInfo("units", _columnsUnits, _foreignKeysUnits, _indicesUnits);
                // Reads the table as it actually is in the file: its columns, foreign keys and
                // indices.
                final TableInfo _existingUnits = TableInfo.read(_db, "units");
                // The first table that does not match ends validation; the tables after it are not
                // checked.
                if (!_infoUnits.equals(_existingUnits)) {
                    // The message shows the expected and found tables side by side. RoomOpenHelper
                    // turns an invalid result into an exception, so the database does not open.
                    return new RoomOpenHelper.ValidationResult(false, "units(entity).\n Expected:\n" + _infoUnits + "\n Found:\n" + _existingUnits);
                }
                // groups has four columns with g_id as the key; g_name and unit_ids must be NOT
                // NULL here, as in the create statement.
                final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(4);
                _columnsGroups.put("g_id", new TableInfo.Column("g_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroups.put("g_name", new TableInfo.Column("g_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroups.put("g_icon_url", new TableInfo.Column("g_icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGroups.put("unit_ids", new TableInfo.Column("unit_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // groups has no foreign keys or indices, so any found in the file fail the check.
                final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
                final TableInfo _existingGroups = TableInfo.read(_db, "groups");
                if (!_infoGroups.equals(_existingGroups)) {
                    return new RoomOpenHelper.ValidationResult(false, "groups(entity).\n Expected:\n" + _infoGroups + "\n Found:\n" + _existingGroups);
                }
                // positions: unitId is key position 1, and every column but flag is NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsPositions = new HashMap<String, TableInfo.Column>(9);
                _columnsPositions.put("unitId", new TableInfo.Column("unitId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("course", new TableInfo.Column("course", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("satellitesCount", new TableInfo.Column("satellitesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPositions.put("flag", new TableInfo.Column("flag", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPositions = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPositions = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPositions = new TableInfo("positions", _columnsPositions, _foreignKeysPositions, _indicesPositions);
                // Read from the file and compared as a whole, like every other table.
                final TableInfo _existingPositions = TableInfo.read(_db, "positions");
                if (!_infoPositions.equals(_existingPositions)) {
                    return new RoomOpenHelper.ValidationResult(false, "positions(entity).\n Expected:\n" + _infoPositions + "\n Found:\n" + _existingPositions);
                }
                // commands: id is key position 1 even though it is the sixth column, because the
                // position counts within the key, not within the table.
                final HashMap<String, TableInfo.Column> _columnsCommands = new HashMap<String, TableInfo.Column>(7);
                _columnsCommands.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommands.put("command_type", new TableInfo.Column("command_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommands.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommands.put("access_level", new TableInfo.Column("access_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommands.put("connection_type", new TableInfo.Column("connection_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCommands.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // unit_id is NOT NULL but not part of the key, so its position is 0.
                _columnsCommands.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCommands = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCommands = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCommands = new TableInfo("commands", _columnsCommands, _foreignKeysCommands, _indicesCommands);
                final TableInfo _existingCommands = TableInfo.read(_db, "commands");
                if (!_infoCommands.equals(_existingCommands)) {
                    return new RoomOpenHelper.ValidationResult(false, "commands(entity).\n Expected:\n" + _infoCommands + "\n Found:\n" + _existingCommands);
                }
                // profileFields: besides the columns, the unique index must exist with the same
                // name, column order and ASC sort.
                final HashMap<String, TableInfo.Column> _columnsProfileFields = new HashMap<String, TableInfo.Column>(5);
                _columnsProfileFields.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileFields.put("unitId", new TableInfo.Column("unitId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileFields.put("fieldId", new TableInfo.Column("fieldId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileFields.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProfileFields.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProfileFields = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProfileFields = new HashSet<TableInfo.Index>(1);
                // The index arguments are the name, the unique flag, the columns in key order and
                // the sort order of each column; an index on (fieldId, unitId) would not match.
                _indicesProfileFields.add(new TableInfo.Index("index_profileFields_unitId_fieldId", true, Arrays.asList("unitId", "fieldId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoProfileFields = new TableInfo("profileFields", _columnsProfileFields, _foreignKeysProfileFields, _indicesProfileFields);
                final TableInfo _existingProfileFields = TableInfo.read(_db, "profileFields");
                if (!_infoProfileFields.equals(_existingProfileFields)) {
                    return new RoomOpenHelper.ValidationResult(false, "profileFields(entity).\n Expected:\n" + _infoProfileFields + "\n Found:\n" + _existingProfileFields);
                }
                // sensors follows the same pattern, with its unique (unitId, sensorId) index
                // checked below.
                final HashMap<String, TableInfo.Column> _columnsSensors = new HashMap<String, TableInfo.Column>(10);
                _columnsSensors.put("unitId", new TableInfo.Column("unitId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("sensorId", new TableInfo.Column("sensorId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("metrics", new TableInfo.Column("metrics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("sensorFlags", new TableInfo.Column("sensorFlags", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("parameter", new TableInfo.Column("parameter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("configuration", new TableInfo.Column("configuration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSensors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSensors = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSensors = new HashSet<TableInfo.Index>(1);
                // The sensors index is unique over unitId then sensorId, both ascending.
                _indicesSensors.add(new TableInfo.Index("index_sensors_unitId_sensorId", true, Arrays.asList("unitId", "sensorId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoSensors = new TableInfo("sensors", _columnsSensors, _foreignKeysSensors, _indicesSensors);
                final TableInfo _existingSensors = TableInfo.read(_db, "sensors");
                if (!_infoSensors.equals(_existingSensors)) {
                    return new RoomOpenHelper.ValidationResult(false, "sensors(entity).\n Expected:\n" + _infoSensors + "\n Found:\n" + _existingSensors);
                }
                // trips has 18 columns; only unit_id, the key, is NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsTrips = new HashMap<String, TableInfo.Column>(18);
                // unit_id alone is the key, at position 1.
                _columnsTrips.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("from_t", new TableInfo.Column("from_t", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("from_x", new TableInfo.Column("from_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("from_y", new TableInfo.Column("from_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("to_t", new TableInfo.Column("to_t", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("to_x", new TableInfo.Column("to_x", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("to_y", new TableInfo.Column("to_y", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("state", new TableInfo.Column("state", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("ignition", new TableInfo.Column("ignition", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("max_speed", new TableInfo.Column("max_speed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("curr_speed", new TableInfo.Column("curr_speed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("avg_speed", new TableInfo.Column("avg_speed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("avg_speed_with_metrics", new TableInfo.Column("avg_speed_with_metrics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("distance", new TableInfo.Column("distance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("distance_with_metrics", new TableInfo.Column("distance_with_metrics", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("odometer", new TableInfo.Column("odometer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("course", new TableInfo.Column("course", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrips.put("altitude", new TableInfo.Column("altitude", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrips = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrips = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrips = new TableInfo("trips", _columnsTrips, _foreignKeysTrips, _indicesTrips);
                final TableInfo _existingTrips = TableInfo.read(_db, "trips");
                if (!_infoTrips.equals(_existingTrips)) {
                    return new RoomOpenHelper.ValidationResult(false, "trips(entity).\n Expected:\n" + _infoTrips + "\n Found:\n" + _existingTrips);
                }
                // monitoring: unit_id, is_hosting and is_unit_update must be NOT NULL, and
                // group_id is nullable.
                final HashMap<String, TableInfo.Column> _columnsMonitoring = new HashMap<String, TableInfo.Column>(5);
                _columnsMonitoring.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMonitoring.put("is_hosting", new TableInfo.Column("is_hosting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMonitoring.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMonitoring.put("is_unit_update", new TableInfo.Column("is_unit_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id is the only key column even though unit_id comes first in the table.
                _columnsMonitoring.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMonitoring = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMonitoring = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMonitoring = new TableInfo("monitoring", _columnsMonitoring, _foreignKeysMonitoring, _indicesMonitoring);
                final TableInfo _existingMonitoring = TableInfo.read(_db, "monitoring");
                if (!_infoMonitoring.equals(_existingMonitoring)) {
                    return new RoomOpenHelper.ValidationResult(false, "monitoring(entity).\n Expected:\n" + _infoMonitoring + "\n Found:\n" + _existingMonitoring);
                }
                // notificationMessages: text, notificationName, unitId, latitude, longitude and
                // isRemoved are the nullable columns.
                final HashMap<String, TableInfo.Column> _columnsNotificationMessages = new HashMap<String, TableInfo.Column>(11);
                _columnsNotificationMessages.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("notificationName", new TableInfo.Column("notificationName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("unitId", new TableInfo.Column("unitId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // serverHash is NOT NULL; a migration that made it nullable would fail here.
                _columnsNotificationMessages.put("serverHash", new TableInfo.Column("serverHash", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsNotificationMessages.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // id is the sole key column, at position 1.
                _columnsNotificationMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotificationMessages = new HashSet<TableInfo.Index>(1);
                // A four-column unique index in the order time, unitId, userId, serverHash, each
                // ascending.
                _indicesNotificationMessages.add(new TableInfo.Index("index_notificationMessages_time_unitId_userId_serverHash", true, Arrays.asList("time", "unitId", "userId", "serverHash"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
                final TableInfo _infoNotificationMessages = new TableInfo("notificationMessages", _columnsNotificationMessages, _foreignKeysNotificationMessages, _indicesNotificationMessages);
                final TableInfo _existingNotificationMessages = TableInfo.read(_db, "notificationMessages");
                if (!_infoNotificationMessages.equals(_existingNotificationMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "notificationMessages(entity).\n Expected:\n" + _infoNotificationMessages + "\n Found:\n" + _existingNotificationMessages);
                }
                // userMessages has a two-column key, so the positions 1 and 2 below must follow
                // PRIMARY KEY(`id`, `userId`).
                final HashMap<String, TableInfo.Column> _columnsUserMessages = new HashMap<String, TableInfo.Column>(7);
                _columnsUserMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                // userId is key position 2. A table keyed (userId, id) would fail even with the
                // same columns.
                _columnsUserMessages.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserMessages.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserMessages.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // header and type are NOT NULL, while body may be NULL.
                _columnsUserMessages.put("header", new TableInfo.Column("header", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserMessages.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserMessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserMessages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserMessages = new TableInfo("userMessages", _columnsUserMessages, _foreignKeysUserMessages, _indicesUserMessages);
                final TableInfo _existingUserMessages = TableInfo.read(_db, "userMessages");
                if (!_infoUserMessages.equals(_existingUserMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "userMessages(entity).\n Expected:\n" + _infoUserMessages + "\n Found:\n" + _existingUserMessages);
                }
                // geofences has 14 columns; only id, resourceId, geofenceId, name and hasDetails
                // are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsGeofences = new HashMap<String, TableInfo.Column>(14);
                _columnsGeofences.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("geofenceId", new TableInfo.Column("geofenceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("minX", new TableInfo.Column("minX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("minY", new TableInfo.Column("minY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("maxX", new TableInfo.Column("maxX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("maxY", new TableInfo.Column("maxY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("centerX", new TableInfo.Column("centerX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("centerY", new TableInfo.Column("centerY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofences.put("hasDetails", new TableInfo.Column("hasDetails", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeofences = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeofences = new HashSet<TableInfo.Index>(1);
                // The unique (resourceId, geofenceId) index, both columns ascending.
                _indicesGeofences.add(new TableInfo.Index("index_geofences_resourceId_geofenceId", true, Arrays.asList("resourceId", "geofenceId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoGeofences = new TableInfo("geofences", _columnsGeofences, _foreignKeysGeofences, _indicesGeofences);
                final TableInfo _existingGeofences = TableInfo.read(_db, "geofences");
                if (!_infoGeofences.equals(_existingGeofences)) {
                    return new RoomOpenHelper.ValidationResult(false, "geofences(entity).\n Expected:\n" + _infoGeofences + "\n Found:\n" + _existingGeofences);
                }
                // geofences_details has 9 columns, and only the key, the two ids and name are NOT
                // NULL.
                final HashMap<String, TableInfo.Column> _columnsGeofencesDetails = new HashMap<String, TableInfo.Column>(9);
                _columnsGeofencesDetails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("geofenceId", new TableInfo.Column("geofenceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("color", new TableInfo.Column("color", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("area", new TableInfo.Column("area", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("minVisibleZoom", new TableInfo.Column("minVisibleZoom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("maxVisibleZoom", new TableInfo.Column("maxVisibleZoom", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesDetails.put("perimeter", new TableInfo.Column("perimeter", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeofencesDetails = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeofencesDetails = new HashSet<TableInfo.Index>(1);
                // The details index has its own name, and the name is part of the comparison.
                _indicesGeofencesDetails.add(new TableInfo.Index("index_geofences_details_resourceId_geofenceId", true, Arrays.asList("resourceId", "geofenceId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoGeofencesDetails = new TableInfo("geofences_details", _columnsGeofencesDetails, _foreignKeysGeofencesDetails, _indicesGeofencesDetails);
                final TableInfo _existingGeofencesDetails = TableInfo.read(_db, "geofences_details");
                if (!_infoGeofencesDetails.equals(_existingGeofencesDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "geofences_details(entity).\n Expected:\n" + _infoGeofencesDetails + "\n Found:\n" + _existingGeofencesDetails);
                }
                // geofences_groups: geoFences holds the members and must be NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsGeofencesGroups = new HashMap<String, TableInfo.Column>(6);
                _columnsGeofencesGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesGroups.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesGroups.put("geoFencesGroupId", new TableInfo.Column("geoFencesGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesGroups.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeofencesGroups.put("geoFences", new TableInfo.Column("geoFences", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeofencesGroups = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeofencesGroups = new HashSet<TableInfo.Index>(1);
                // Unique over resourceId then geoFencesGroupId, both ascending.
                _indicesGeofencesGroups.add(new TableInfo.Index("index_geofences_groups_resourceId_geoFencesGroupId", true, Arrays.asList("resourceId", "geoFencesGroupId"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoGeofencesGroups = new TableInfo("geofences_groups", _columnsGeofencesGroups, _foreignKeysGeofencesGroups, _indicesGeofencesGroups);
                final TableInfo _existingGeofencesGroups = TableInfo.read(_db, "geofences_groups");
                if (!_infoGeofencesGroups.equals(_existingGeofencesGroups)) {
                    return new RoomOpenHelper.ValidationResult(false, "geofences_groups(entity).\n Expected:\n" + _infoGeofencesGroups + "\n Found:\n" + _existingGeofencesGroups);
                }
                // Reached only when all thirteen tables matched, so no message is needed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "90e917831e8369fe8e60cceedf8d1a5f", "90e917831e8369fe8e60cceedf8d1a5f");
        // The helper takes the configured database name; a null name gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The configured factory builds the helper around the callback. The file opens on the
        // first read or write.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Tells Room which tables to watch: a write to a listed table notifies the observers of
     * queries that read it. There are no FTS shadow tables or views, so both maps are empty.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The list must name every table created above; a table left out would never notify its
        // observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "units", "groups", "positions", "commands", "profileFields", "sensors", "trips", "monitoring", "notificationMessages", "userMessages", "geofences", "geofences_details", "geofences_groups");
    }

    /**
     * Deletes every row of every table but keeps the schema and the stored version.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All the deletes share one transaction, so if any fails, none is kept.
            super.beginTransaction();
            // With no foreign keys, the order of the deletes does not affect the result.
            _db.execSQL("DELETE FROM `units`");
            _db.execSQL("DELETE FROM `groups`");
            _db.execSQL("DELETE FROM `positions`");
            _db.execSQL("DELETE FROM `commands`");
            _db.execSQL("DELETE FROM `profileFields`");
            _db.execSQL("DELETE FROM `sensors`");
            _db.execSQL("DELETE FROM `trips`");
            _db.execSQL("DELETE FROM `monitoring`");
            _db.execSQL("DELETE FROM `notificationMessages`");
            _db.execSQL("DELETE FROM `userMessages`");
            _db.execSQL("DELETE FROM `geofences`");
            _db.execSQL("DELETE FROM `geofences_details`");
            _db.execSQL("DELETE FROM `geofences_groups`");
            // Marks the deletes for commit; endTransaction in finally commits them or rolls them
            // back.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the log back into the main file. The returned cursor is
            // closed at once, because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller already had one open,
            // endTransaction left it open, and the file is not compacted.
            if (!_db.inTransaction()) {
                // Rebuilds the file so the space the deletes freed is given back.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO to the type converter classes it needs, so Room can check that they were
     * supplied; CommandDao needs none.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // One entry per DAO getter below, eight in all.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(UnitStateDao.class, UnitStateDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MonitoringDao.class, MonitoringDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CommandDao.class, CommandDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(UserMessagesDao.class, UserMessagesDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(NotificationMessageDao.class, NotificationMessageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(GeoFenceDao.class, GeoFenceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SensorsDao.class, SensorsDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto migrations: the list is empty, so no upgrade steps come from this side.
        return new ArrayList<Migration>();
    }

    /**
     * Double-checked lazy creation. The fast path reads the volatile field without locking, and
     * only the first callers take the lock, where the field is checked again, so a single
     * ItemDao_Impl is ever made.
     */
    @Override
    public ItemDao itemDao() {
        // Once the field is set, every call returns the same instance without locking.
        if (_itemDao != null) {
            return _itemDao;
        } else {
            // The lock is the database object, shared by all the DAO getters, so two different
            // DAOs created at the same moment wait for each other.
            synchronized (this) {
                if (_itemDao == null) {
                    _itemDao = new ItemDao_Impl(this);
                }
                return _itemDao;
            }
        }
    }

    /**
     * Same pattern as itemDao, for UnitStateDao_Impl.
     */
    @Override
    public UnitStateDao unitStateDao() {
        if (_unitStateDao != null) {
            return _unitStateDao;
        } else {
            synchronized (this) {
                if (_unitStateDao == null) {
                    _unitStateDao = new UnitStateDao_Impl(this);
                }
                return _unitStateDao;
            }
        }
    }

    /**
     * Same lazy pattern, for MonitoringDao_Impl.
     */
    @Override
    public MonitoringDao monitoringDao() {
        if (_monitoringDao != null) {
            return _monitoringDao;
        } else {
            synchronized (this) {
                if (_monitoringDao == null) {
                    _monitoringDao = new MonitoringDao_Impl(this);
                }
                return _monitoringDao;
            }
        }
    }

    /**
     * Same lazy pattern; every caller gets the single CommandDao_Impl, whose insertion adapter and
     * DELETE statement are then shared.
     */
    @Override
    public CommandDao commandDao() {
        if (_commandDao != null) {
            return _commandDao;
        } else {
            synchronized (this) {
                if (_commandDao == null) {
                    _commandDao = new CommandDao_Impl(this);
                }
                return _commandDao;
            }
        }
    }

    /**
     * Same lazy pattern, for UserMessagesDao_Impl.
     */
    @Override
    public UserMessagesDao userMessagesDao() {
        if (_userMessagesDao != null) {
            return _userMessagesDao;
        } else {
            synchronized (this) {
                if (_userMessagesDao == null) {
                    _userMessagesDao = new UserMessagesDao_Impl(this);
                }
                return _userMessagesDao;
            }
        }
    }

    /**
     * Same lazy pattern, for NotificationMessageDao_Impl.
     */
    @Override
    public NotificationMessageDao notificationMessageDao() {
        if (_notificationMessageDao != null) {
            return _notificationMessageDao;
        } else {
            synchronized (this) {
                if (_notificationMessageDao == null) {
                    _notificationMessageDao = new NotificationMessageDao_Impl(this);
                }
                return _notificationMessageDao;
            }
        }
    }

    /**
     * Same lazy pattern, for GeoFenceDao_Impl.
     */
    @Override
    public GeoFenceDao geoFenceDao() {
        if (_geoFenceDao != null) {
            return _geoFenceDao;
        } else {
            synchronized (this) {
                if (_geoFenceDao == null) {
                    _geoFenceDao = new GeoFenceDao_Impl(this);
                }
                return _geoFenceDao;
            }
        }
    }

    /**
     * Same lazy pattern, for SensorsDao_Impl kept in _sensorsDao.
     */
    @Override
    public SensorsDao sensorDao() {
        if (_sensorsDao != null) {
            return _sensorsDao;
        } else {
            synchronized (this) {
                if (_sensorsDao == null) {
                    _sensorsDao = new SensorsDao_Impl(this);
                }
                return _sensorsDao;
            }
        }
    }
}
