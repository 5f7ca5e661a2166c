/*
 * Stores and reads units, groups, positions, commands, profile fields and sensors in a Room
 * database, turning entity objects into bound SQL parameters and cursor rows back into entities.
 * The constructor builds one insertion or update adapter per entity type and one reusable compiled
 * statement per fixed DELETE or UPDATE. Most write methods borrow one of these, run it inside a
 * database transaction and hand it back in a finally block; the IN-list deletes compile a fresh
 * statement for each call instead. Read methods take a pooled query, bind its arguments, walk the
 * cursor and assemble entities or composites such as a unit with its group and position.
 * Multi-step operations inherited from the superclass are wrapped here in one transaction, so the
 * writes they make commit or roll back together.
 */
package com.jalberix.wialon.local.item;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalberix.wialon.data.model.item.UnitPropertyData;
import com.jalberix.wialon.local.command.CommandEntity;
import com.jalberix.wialon.local.composite.FullUnitWithGroup;
import com.jalberix.wialon.local.composite.UnitWithPosition;
import com.jalberix.wialon.local.database.converter.IdsListToStringConverter;
import com.jalberix.wialon.local.database.converter.UnitPropertyToStringConverter;
import com.jalberix.wialon.local.sensor.ProfileFieldEntity;
import com.jalberix.wialon.local.sensor.SensorEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Concrete data access object for the item tables. The transactional overrides further down call
 * the superclass bodies through super, so the logic of those multi-step operations lives in
 * ItemDao, while this class supplies the transaction boundary and the single-statement work.
 */
public final class ItemDao_Impl extends ItemDao {

    /**
     * Database that every adapter and shared statement was built against. It owns the transaction
     * state used by each write method and the connection used by each read and by the compiled
     * IN-list deletes.
     */
    private final RoomDatabase db;

    /**
     * Writes units with INSERT OR REPLACE. A unit that collides with a stored row on a unique key
     * replaces that row instead of failing, so saving the same unit twice leaves one row holding
     * the latest values.
     */
    private final EntityInsertionAdapter<UnitEntity> unitInsertionAdapter;

    /**
     * Writes groups with INSERT OR REPLACE into the columns prefixed with g_, plus the converted
     * list of member unit ids.
     */
    private final EntityInsertionAdapter<GroupEntity> groupInsertionAdapter;

    /**
     * Shared by insertPosition, insertPositions and updatePositions. All three therefore insert
     * with OR REPLACE, and none of them issues a plain UPDATE.
     */
    private final EntityInsertionAdapter<PositionEntity> positionInsertionAdapter;

    /**
     * Uses INSERT OR ABORT, unlike the other insertion adapters. A key conflict throws here, and
     * it does not replace the stored row.
     */
    private final EntityInsertionAdapter<CommandEntity> commandInsertionAdapter;

    /**
     * Writes profile fields with OR REPLACE. An id of 0 is turned into NULL inside the SQL itself,
     * through nullif.
     */
    private final EntityInsertionAdapter<ProfileFieldEntity> profileFieldInsertionAdapter;

    /**
     * Writes sensors with OR REPLACE. As with profile fields, an id of 0 reaches the table as NULL
     * through nullif.
     */
    private final EntityInsertionAdapter<SensorEntity> sensorInsertionAdapter;

    /**
     * Rewrites all fifteen unit columns of the row whose id equals the entity's own id. No other
     * column is used to locate the row.
     */
    private final EntityDeletionOrUpdateAdapter<UnitEntity> unitUpdateAdapter;

    /**
     * Each SharedSQLiteStatement below compiles its SQL on first use and lends it out through
     * acquire. Every caller gives it back with release in a finally block, so the next call can
     * reuse the compiled form.
     */
    private final SharedSQLiteStatement clearGroupsStatement;

    /**
     * Removes every unit row. The SQL names no other table.
     */
    private final SharedSQLiteStatement clearUnitsStatement;

    private final SharedSQLiteStatement clearProfileFieldsStatement;

    private final SharedSQLiteStatement clearPositionsStatement;

    private final SharedSQLiteStatement clearCommandsStatement;

    /**
     * Takes one unit id at index 1. The position and sensor statements that follow work the same
     * way.
     */
    private final SharedSQLiteStatement clearCommandsByUnitStatement;

    /**
     * Positions are matched on the column unitId, while commands use unit_id. The per-unit
     * statements are therefore not interchangeable between the two tables.
     */
    private final SharedSQLiteStatement clearPositionByUnitStatement;

    private final SharedSQLiteStatement clearSensorsByUnitStatement;

    /**
     * Unfiltered delete of the sensors table, as opposed to the per-unit form just above.
     */
    private final SharedSQLiteStatement clearAllSensorsStatement;

    /**
     * Empties the trips table. No other table is touched by this statement.
     */
    private final SharedSQLiteStatement clearStatesStatement;

    /**
     * Binds the new name at index 1 and the unit id at index 2, in that order.
     */
    private final SharedSQLiteStatement updateUnitNameStatement;

    /**
     * Only builds the adapters and statements; no SQL is compiled or run here. Each adapter's
     * query text is compiled when the adapter is first acquired by a write method.
     */
    public ItemDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        unitInsertionAdapter = new EntityInsertionAdapter<UnitEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final UnitEntity entity) {
                // Parameter positions follow the column list in createQuery below: id is index 1
                // and gprsCounter is index 15. Adding or moving a column means changing both
                // places together.
                statement.bindLong(1, entity.getId());
                // Optional fields bind SQL NULL explicitly, because the bindString and bindLong
                // calls take non-null values. The same check guards each nullable unit column
                // below.
                if (entity.getUid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUid());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getHardware() == null) {
                    statement.bindNull(4);
                } else {
                    // Hardware is a boxed number. It is unboxed into bindLong only after the null
                    // check, so a missing value becomes NULL rather than throwing on unboxing.
                    statement.bindLong(4, entity.getHardware());
                }
                if (entity.getFirstPhoneNumber() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFirstPhoneNumber());
                }
                if (entity.getSecondPhoneNumber() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getSecondPhoneNumber());
                }
                if (entity.getIconUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getIconUrl());
                }
                if (entity.getChangeIconCounter() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getChangeIconCounter());
                }
                if (entity.getUserAccessLevel() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getUserAccessLevel());
                }
                if (entity.getMeasureSystem() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getMeasureSystem());
                }
                // The property object is flattened to a single text value by the converter. When
                // the converter yields null, the column is stored as NULL.
                final String _tmp = UnitPropertyToStringConverter.convert(entity.getProperty());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                if (entity.getMileageCounter() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getMileageCounter());
                }
                if (entity.getEngineHoursCounter() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getEngineHoursCounter());
                }
                if (entity.getUnitConnectionStatus() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getUnitConnectionStatus());
                }
                if (entity.getGprsCounter() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, entity.getGprsCounter());
                }
            }

            // Supplies the SQL that the shared statement compiles once and then reuses for each
            // unit in a batch.
            @Override
            public String createQuery() {
                // Fifteen placeholders, in the same order as the bind calls above. If the order
                // drifted, values would land in the wrong columns without any error, since most of
                // them share the text or integer types.
                return "INSERT OR REPLACE INTO `units` (`id`,`uid`,`name`,`hardware`,`firstPhoneNumber`,`secondPhoneNumber`,`iconUrl`,`changeIconCounter`,`userAccessLevel`,`measureSystem`,`property`,`mileageCounter`,`engineHoursCounter`,`unitConnectionStatus`,`gprsCounter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Group rows carry only the id, name, icon and a packed list of member unit ids.
        groupInsertionAdapter = new EntityInsertionAdapter<GroupEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final GroupEntity entity) {
                // The group id is a primitive and is bound on every call. Name and icon bind NULL
                // when absent.
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getIconUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getIconUrl());
                }
                // The member unit ids go into one text column through the converter. If the
                // converter returns null, the column is stored as NULL.
                final String _tmp = IdsListToStringConverter.convert(entity.getUnitIds());
                if (_tmp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp);
                }
            }

            @Override
            public String createQuery() {
                // The g_ prefix on the group column names keeps them apart from the unit columns
                // id, name and iconUrl. getGroupedUnits relies on this when it selects units.* and
                // groups.* in one row.
                return "INSERT OR REPLACE INTO `groups` (`g_id`,`g_name`,`g_icon_url`,`unit_ids`) VALUES (?,?,?,?)";
            }
        };
        // Positions mix primitive and boxed fields, so only the optional flag needs a null check.
        positionInsertionAdapter = new EntityInsertionAdapter<PositionEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final PositionEntity entity) {
                // The unit id is the first column. Through it, the joins in the read methods
                // attach a position to its unit.
                statement.bindLong(1, entity.getUnitId());
                // Latitude, longitude and altitude are bound as doubles, so their fractional parts
                // are kept as they are.
                statement.bindDouble(2, entity.getLatitude());
                statement.bindDouble(3, entity.getLongitude());
                statement.bindDouble(4, entity.getAltitude());
                // Speed, course and satellite count are read back with getInt. They are written
                // through bindLong, which widens the int values without loss.
                statement.bindLong(5, entity.getSpeed());
                statement.bindLong(6, entity.getCourse());
                statement.bindLong(7, entity.getSatellitesCount());
                statement.bindLong(8, entity.getTime());
                // Flag is the only nullable position field. A missing flag is stored as NULL,
                // while every other position column always receives a number.
                if (entity.getFlag() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getFlag());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a position that conflicts with a stored one on a unique key
                // takes its place. Writing a position again for the same key therefore updates it
                // in effect.
                return "INSERT OR REPLACE INTO `positions` (`unitId`,`latitude`,`longitude`,`altitude`,`speed`,`course`,`satellitesCount`,`time`,`flag`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Commands bind their text fields first and their keys last, matching the column list in
        // createQuery.
        commandInsertionAdapter = new EntityInsertionAdapter<CommandEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final CommandEntity entity) {
                if (entity.getName() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getName());
                }
                if (entity.getCommandType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getCommandType());
                }
                if (entity.getParams() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getParams());
                }
                // Access level is a primitive and is bound without a null check.
                statement.bindLong(4, entity.getAccessLevel());
                if (entity.getConnectionType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getConnectionType());
                }
                // The id is bound at index 6 to match its place in the column list. In the SQL it
                // passes through nullif, so the value 0 never reaches the column.
                statement.bindLong(6, entity.getId());
                // The owning unit id goes in unit_id. clearCommands(long) deletes by that same
                // column.
                statement.bindLong(7, entity.getUnitId());
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL for an id of 0. If id is an integer primary key, a new
                // command therefore gets a fresh key from the database. OR ABORT makes any
                // constraint conflict throw. Example: inserting a command whose id 12 is already
                // stored raises an error, and inside insertCommands that error rolls back the
                // whole batch.
                return "INSERT OR ABORT INTO `commands` (`name`,`command_type`,`params`,`access_level`,`connection_type`,`id`,`unit_id`) VALUES (?,?,?,?,?,nullif(?, 0),?)";
            }
        };
        // Profile fields store the unit id, field id, name and value, with the row id last.
        profileFieldInsertionAdapter = new EntityInsertionAdapter<ProfileFieldEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final ProfileFieldEntity entity) {
                // Unit id and field id are primitives and are bound directly. deleteProfileFields
                // later matches rows on this same pair of columns.
                statement.bindLong(1, entity.getUnitId());
                statement.bindLong(2, entity.getFieldId());
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getValue());
                }
                // The row id is bound last at index 5. There nullif maps 0 to NULL, so an entity
                // built without a stored id is inserted as a new row.
                statement.bindLong(5, entity.getId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE combined with nullif: an id of 0 inserts a new row, while a known id
                // that conflicts replaces the stored row that has it. Example: a field read back
                // through getProfileFields keeps its stored id, so writing it again overwrites
                // rather than duplicates.
                return "INSERT OR REPLACE INTO `profileFields` (`unitId`,`fieldId`,`name`,`value`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        // Sensors carry seven descriptive columns between their two keys and their row id.
        sensorInsertionAdapter = new EntityInsertionAdapter<SensorEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final SensorEntity entity) {
                // Unit id and sensor id come first. deleteSensors matches rows on this same pair.
                statement.bindLong(1, entity.getUnitId());
                statement.bindLong(2, entity.getSensorId());
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getType());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDescription());
                }
                if (entity.getMetrics() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getMetrics());
                }
                // sensorFlags is a boxed integer. It is null-checked before unboxing into
                // bindLong.
                if (entity.getSensorFlags() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getSensorFlags());
                }
                if (entity.getParameter() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getParameter());
                }
                if (entity.getConfiguration() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getConfiguration());
                }
                // The row id is bound at index 10 and mapped through nullif in the SQL, the same
                // as for profile fields.
                statement.bindLong(10, entity.getId());
            }

            @Override
            public String createQuery() {
                // Ten columns and ten placeholders; the last placeholder is the nullif-wrapped id.
                return "INSERT OR REPLACE INTO `sensors` (`unitId`,`sensorId`,`name`,`type`,`description`,`metrics`,`sensorFlags`,`parameter`,`configuration`,`id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Update adapter for units. It binds the full row and locates that row by id.
        unitUpdateAdapter = new EntityDeletionOrUpdateAdapter<UnitEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final UnitEntity entity) {
                // Indexes 1 to 15 fill the SET list exactly as the insertion adapter fills its
                // columns. Index 16 is the key in the WHERE clause.
                statement.bindLong(1, entity.getId());
                if (entity.getUid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getUid());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getHardware() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getHardware());
                }
                if (entity.getFirstPhoneNumber() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFirstPhoneNumber());
                }
                if (entity.getSecondPhoneNumber() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getSecondPhoneNumber());
                }
                if (entity.getIconUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getIconUrl());
                }
                if (entity.getChangeIconCounter() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.getChangeIconCounter());
                }
                if (entity.getUserAccessLevel() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, entity.getUserAccessLevel());
                }
                if (entity.getMeasureSystem() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.getMeasureSystem());
                }
                // The property is converted to text the same way as on insert, so the two adapters
                // always store the same representation.
                final String _tmp = UnitPropertyToStringConverter.convert(entity.getProperty());
                if (_tmp == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp);
                }
                if (entity.getMileageCounter() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.getMileageCounter());
                }
                if (entity.getEngineHoursCounter() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, entity.getEngineHoursCounter());
                }
                if (entity.getUnitConnectionStatus() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, entity.getUnitConnectionStatus());
                }
                if (entity.getGprsCounter() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindLong(15, entity.getGprsCounter());
                }
                // The id is bound a second time, for the WHERE clause, so the row is found by the
                // entity's own id. Example: an entity with id 42 produces SET id = 42, … WHERE id
                // = 42. If no row 42 exists, nothing changes and nothing is inserted.
                statement.bindLong(16, entity.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw and undoes this statement. In
                // updateUnits that exception also rolls back the enclosing transaction.
                return "UPDATE OR ABORT `units` SET `id` = ?,`uid` = ?,`name` = ?,`hardware` = ?,`firstPhoneNumber` = ?,`secondPhoneNumber` = ?,`iconUrl` = ?,`changeIconCounter` = ?,`userAccessLevel` = ?,`measureSystem` = ?,`property` = ?,`mileageCounter` = ?,`engineHoursCounter` = ?,`unitConnectionStatus` = ?,`gprsCounter` = ? WHERE `id` = ?";
            }
        };
        // Plain DELETE without a WHERE clause, so every group row goes. It takes no parameters and
        // can be reused without binding.
        clearGroupsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM groups";
                return _query;
            }
        };
        clearUnitsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM units";
                return _query;
            }
        };
        clearProfileFieldsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM profileFields";
                return _query;
            }
        };
        clearPositionsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM positions";
                return _query;
            }
        };
        clearCommandsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM commands";
                return _query;
            }
        };
        // Used by clearCommands(long); its single placeholder receives the unit id.
        clearCommandsByUnitStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM commands WHERE unit_id = ?";
                return _query;
            }
        };
        // Used by clearPosition(long). It removes the positions whose unitId matches and leaves
        // other units' positions alone.
        clearPositionByUnitStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM positions WHERE unitId = ?";
                return _query;
            }
        };
        // Used by clearSensors(long). It deletes the sensors of one unit only.
        clearSensorsByUnitStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM sensors WHERE unitId = ?";
                return _query;
            }
        };
        // Used by clearSensors() with no argument. It removes the sensor rows of every unit.
        clearAllSensorsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM sensors ";
                return _query;
            }
        };
        // Used by clearStates. It empties the trips table in one statement.
        clearStatesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM trips ";
                return _query;
            }
        };
        // Changes only the name column. The other unit fields keep their stored values.
        updateUnitNameStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE units SET name = ? WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Inserts every unit in one transaction. The adapter runs one statement per entity, and if any
     * of them throws, setTransactionSuccessful is skipped and endTransaction rolls back the rows
     * already written in this call. An empty list opens and commits an empty transaction.
     */
    @Override
    public void insertUnits(final List<UnitEntity> units) {
        // This guard throws when the call is made while a suspending transaction holds the
        // database. A blocking call from another thread could otherwise stall waiting for the
        // connection.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.unitInsertionAdapter.insert(units);
            // Success is marked as the last step inside try, so only a run that reached this line
            // commits.
            this.db.setTransactionSuccessful();
        } finally {
            // endTransaction in finally commits when success was marked and rolls back otherwise.
            // Without it the transaction would stay open on the connection after an exception.
            this.db.endTransaction();
        }
    }

    /**
     * Inserts or replaces each group in the list under one transaction. A failing group rolls back
     * the ones before it.
     */
    @Override
    public void insertGroups(final List<GroupEntity> entities) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.groupInsertionAdapter.insert(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Single-position form. It goes through the same OR REPLACE adapter as the list form, so a
     * stored position that conflicts on a key is replaced.
     */
    @Override
    public void insertPosition(final PositionEntity position) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.positionInsertionAdapter.insert(position);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Batch form of insertPosition. All positions commit together or not at all.
     */
    @Override
    public void insertPositions(final List<PositionEntity> positions) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.positionInsertionAdapter.insert(positions);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Despite the update name, this inserts through the OR REPLACE adapter. A position whose key
     * is already stored replaces the old row, and one not yet stored is added rather than skipped.
     */
    @Override
    public void updatePositions(final List<PositionEntity> position) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.positionInsertionAdapter.insert(position);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * A key conflict on any command throws. Because the exception escapes before
     * setTransactionSuccessful, the commands inserted earlier from the same list are rolled back
     * too. Example: for [id 0, id 0, stored id 5], the first two rows are undone when the third
     * aborts.
     */
    @Override
    public void insertCommands(final List<CommandEntity> commands) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.commandInsertionAdapter.insert(commands);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Inserts or replaces profile fields under one transaction. An id of 0 on an entity produces a
     * new row.
     */
    @Override
    public void insertProfileFields(final List<ProfileFieldEntity> sensors) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.profileFieldInsertionAdapter.insert(sensors);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Inserts or replaces sensors under one transaction, with the same id-of-0 rule as profile
     * fields.
     */
    @Override
    public void insertSensors(final List<SensorEntity> sensors) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.sensorInsertionAdapter.insert(sensors);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Updates one stored unit, matched by its id. A unit not yet in the table is not inserted.
     * handle returns the number of changed rows, which is discarded here.
     */
    @Override
    public void updateUnits(final UnitEntity items) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.unitUpdateAdapter.handle(items);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Runs the superclass's multi-step save inside one outer transaction. Any transactional method
     * of this class that it calls nests inside that transaction. In Android's SQLite, a nested
     * transaction that ends without success makes the outer one roll back as well, so a failure
     * anywhere undoes the whole save.
     */
    @Override
    public void saveUnits(final List<UnitWithPosition> composites) {
        this.db.beginTransaction();
        try {
            super.saveUnits(composites);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The superclass removal runs under one transaction. An exception escaping it skips
     * setTransactionSuccessful, so every row removed during the call is restored.
     */
    @Override
    public void removeUnits(final List<Long> deletedUnits) {
        this.db.beginTransaction();
        try {
            super.removeUnits(deletedUnits);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Groups and units are removed under the same transaction. Neither list's removal can commit
     * without the other.
     */
    @Override
    public void removeGroups(final List<Long> deletedGroups, final List<Long> deletedUnits) {
        this.db.beginTransaction();
        try {
            super.removeGroups(deletedGroups, deletedUnits);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * List form of updateUnits, taking unit-and-position composites. The superclass body runs
     * atomically; the single-entity overload above performs only one UPDATE.
     */
    @Override
    public void updateUnits(final List<UnitWithPosition> updatedUnits) {
        this.db.beginTransaction();
        try {
            super.updateUnits(updatedUnits);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Applies the superclass's group update atomically. A partial failure leaves the stored groups
     * as they were before the call.
     */
    @Override
    public void updateGroups(final List<GroupEntity> updatedGroups) {
        this.db.beginTransaction();
        try {
            super.updateGroups(updatedGroups);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Wraps the superclass's per-unit position update in one transaction, so any
     * delete-then-insert steps it performs for the unit cannot be seen half done.
     */
    @Override
    public void updatePosition(final long unitId, final PositionEntity position) {
        this.db.beginTransaction();
        try {
            super.updatePosition(unitId, position);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Per-unit profile field update, run atomically. Any removals and insertions the superclass
     * performs for that unit commit together.
     */
    @Override
    public void updateProfileFields(final long unitId,
            final List<ProfileFieldEntity> updatedProfileFields) {
        this.db.beginTransaction();
        try {
            super.updateProfileFields(unitId, updatedProfileFields);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Per-unit sensor update with the same all-or-nothing rule as the profile field variant.
     */
    @Override
    public void updateSensors(final long unitId, final List<SensorEntity> updatedSensors) {
        this.db.beginTransaction();
        try {
            super.updateSensors(unitId, updatedSensors);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Adds and removes session units in one transaction. The added list and the removed ids are
     * applied as a unit of work.
     */
    @Override
    public void updateSessionUnits(final List<UnitWithPosition> addUnits,
            final List<Long> removeUnitIds) {
        this.db.beginTransaction();
        try {
            super.updateSessionUnits(addUnits, removeUnitIds);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Group counterpart of updateSessionUnits. The additions and removals commit together.
     */
    @Override
    public void updateSessionGroups(final List<GroupEntity> addGroups,
            final List<Long> removeGroupIds) {
        this.db.beginTransaction();
        try {
            super.updateSessionGroups(addGroups, removeGroupIds);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Broadest wrapper. Positions, sensors, profile fields, the raw unit queries, command clearing
     * for the given unit id set, and new commands are all applied by the superclass under this one
     * transaction. An exception in any part skips setTransactionSuccessful, which undoes
     * everything written during the call.
     */
    @Override
    public void updatedItemFields(final List<PositionEntity> addPositions,
            final List<SensorEntity> addSensors, final List<ProfileFieldEntity> addProfileFields,
            final List<? extends SupportSQLiteQuery> unitsRawQuery, final Set<Long> clearCommnads,
            final List<CommandEntity> addCommands) {
        this.db.beginTransaction();
        try {
            super.updatedItemFields(addPositions, addSensors, addProfileFields, unitsRawQuery, clearCommnads, addCommands);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The shared statement is acquired before the transaction opens and released only after it
     * ends. The finally block therefore returns the statement to its holder even when the delete
     * throws.
     */
    @Override
    public void clearGroups() {
        this.db.assertNotSuspendingTransaction();
        // acquire hands back the cached compiled statement when no other caller holds it;
        // otherwise it hands back a newly compiled one.
        final SupportSQLiteStatement _stmt = this.clearGroupsStatement.acquire();
        this.db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows, which every clear method
            // here discards.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Releasing after endTransaction keeps the statement out of reuse until the delete has
            // fully finished.
            this.clearGroupsStatement.release(_stmt);
        }
    }

    /**
     * Deletes every unit row with one statement. Only the units table is named in the SQL.
     */
    @Override
    public void clearUnits() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearUnitsStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearUnitsStatement.release(_stmt);
        }
    }

    /**
     * Empties the profileFields table for all units at once.
     */
    @Override
    public void clearProfileFields() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearProfileFieldsStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearProfileFieldsStatement.release(_stmt);
        }
    }

    /**
     * Empties the positions table. Afterwards, every unit read through the left-joined queries
     * comes back with a null position.
     */
    @Override
    public void clearPositions() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearPositionsStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearPositionsStatement.release(_stmt);
        }
    }

    /**
     * No-argument overload: removes the commands of every unit.
     */
    @Override
    public void clearCommands() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearCommandsStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearCommandsStatement.release(_stmt);
        }
    }

    /**
     * Per-unit overload. The unit id is bound before the transaction begins, and binding only sets
     * a parameter without touching the database. Example: clearCommands(9) runs DELETE FROM
     * commands WHERE unit_id = 9 and leaves other units' commands in place.
     */
    @Override
    public void clearCommands(final long unitId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearCommandsByUnitStatement.acquire();
        _stmt.bindLong(1, unitId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearCommandsByUnitStatement.release(_stmt);
        }
    }

    /**
     * Deletes the stored position of one unit. That unit then reads back with a null position from
     * the joined queries.
     */
    @Override
    public void clearPosition(final long unitId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearPositionByUnitStatement.acquire();
        _stmt.bindLong(1, unitId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearPositionByUnitStatement.release(_stmt);
        }
    }

    /**
     * Per-unit sensor delete. The all-units form below uses a separate statement with no
     * parameter.
     */
    @Override
    public void clearSensors(final long unitId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearSensorsByUnitStatement.acquire();
        _stmt.bindLong(1, unitId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearSensorsByUnitStatement.release(_stmt);
        }
    }

    /**
     * Removes the sensors of every unit. Any sensor rows written before the call are gone once it
     * commits.
     */
    @Override
    public void clearSensors() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearAllSensorsStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearAllSensorsStatement.release(_stmt);
        }
    }

    /**
     * Clears the trips table in one statement, inside a transaction.
     */
    @Override
    public void clearStates() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearStatesStatement.acquire();
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearStatesStatement.release(_stmt);
        }
    }

    /**
     * Renames one unit in place. Example: updateUnitName(7, "Truck") runs UPDATE units SET name =
     * 'Truck' WHERE id = 7. If no unit 7 exists, no row changes and no error is raised.
     */
    @Override
    public void updateUnitName(final long id, final String name) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateUnitNameStatement.acquire();
        // A null name binds SQL NULL, which clears the stored name instead of throwing.
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        _stmt.bindLong(2, id);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.updateUnitNameStatement.release(_stmt);
        }
    }

    /**
     * Returns one row per unit and group membership for the chosen hosting flag. The inner joins
     * with monitoring and groups drop units that belong to no group, while the left join keeps
     * units without a stored position. Example: a unit listed under two groups appears twice, once
     * under each group. Results are sorted by group name and then unit name.
     */
    @Override
    public List<FullUnitWithGroup> getGroupedUnits(final boolean isHosting) {
        final String _sql = "SELECT units.*, groups.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id JOIN groups ON monitoring.group_id = groups.g_id LEFT OUTER JOIN positions ON positions.unitId = units.id WHERE is_hosting = ? ORDER BY groups.g_name, units.name";
        // Takes a pooled query object sized for one argument. It must be released in finally,
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The boolean is bound as 1 or 0, the integer form in which the hosting flag is compared
        // in the SQL.
        _statement.bindLong(_argIndex, isHosting ? 1L : 0L);
        this.db.assertNotSuspendingTransaction();
        // false returns the cursor as it comes from the query instead of a copied one, and null
        // means no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the joined result lacks a column, for example after a column is renamed.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            // These lookups resolve to the group columns. Their names appear in no other selected
            // table, so they cannot resolve to a unit column.
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
            final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "g_name");
            final int _cursorIndexOfIconUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "g_icon_url");
            final int _cursorIndexOfUnitIds = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_ids");
            // Positions link to units through unitId, a name distinct from the units id column, so
            // the two stay separate in the joined row.
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfSatellitesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "satellitesCount");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            // Sizing the list with getCount makes the cursor count all of its rows before the
            // first one is read.
            final List<FullUnitWithGroup> _result = new ArrayList<FullUnitWithGroup>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FullUnitWithGroup _item;
                final UnitEntity _tmpUnit;
                // A unit is left null only when all fifteen unit columns are NULL. A row with just
                // an id still yields a unit whose remaining fields are null.
                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfHardware) && _cursor.isNull(_cursorIndexOfFirstPhoneNumber) && _cursor.isNull(_cursorIndexOfSecondPhoneNumber) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfChangeIconCounter) && _cursor.isNull(_cursorIndexOfUserAccessLevel) && _cursor.isNull(_cursorIndexOfMeasureSystem) && _cursor.isNull(_cursorIndexOfProperty) && _cursor.isNull(_cursorIndexOfMileageCounter) && _cursor.isNull(_cursorIndexOfEngineHoursCounter) && _cursor.isNull(_cursorIndexOfUnitConnectionStatus) && _cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpUnit = null;
                } else {
                    final long _tmpId;
                    // The unit id is read as a primitive without a null check. This is reached
                    // only when at least one unit column is non-null.
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final Long _tmpHardware;
                    if (_cursor.isNull(_cursorIndexOfHardware)) {
                        _tmpHardware = null;
                    } else {
                        _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                    }
                    final String _tmpFirstPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                        _tmpFirstPhoneNumber = null;
                    } else {
                        _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                    }
                    final String _tmpSecondPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                        _tmpSecondPhoneNumber = null;
                    } else {
                        _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                    }
                    final String _tmpIconUrl;
                    if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                        _tmpIconUrl = null;
                    } else {
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                    }
                    final Integer _tmpChangeIconCounter;
                    if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                        _tmpChangeIconCounter = null;
                    } else {
                        // changeIconCounter, measureSystem and unitConnectionStatus are read with
                        // getInt into boxed Integers. The three counters and the access level use
                        // getLong.
                        _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                    }
                    final Long _tmpUserAccessLevel;
                    if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                        _tmpUserAccessLevel = null;
                    } else {
                        _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                    }
                    final Integer _tmpMeasureSystem;
                    if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                        _tmpMeasureSystem = null;
                    } else {
                        _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                    }
                    final UnitPropertyData _tmpProperty;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfProperty)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfProperty);
                    }
                    // The converter receives null when the column is NULL. What it returns for
                    // null is decided inside the converter.
                    _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                    final Long _tmpMileageCounter;
                    if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                        _tmpMileageCounter = null;
                    } else {
                        _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                    }
                    final Long _tmpEngineHoursCounter;
                    if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                        _tmpEngineHoursCounter = null;
                    } else {
                        _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                    }
                    final Integer _tmpUnitConnectionStatus;
                    if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                        _tmpUnitConnectionStatus = null;
                    } else {
                        _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                    }
                    final Long _tmpGprsCounter;
                    if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                        _tmpGprsCounter = null;
                    } else {
                        _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                    }
                    _tmpUnit = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
                }
                final GroupEntity _tmpGroup;
                // The group is left null only when its four columns are all NULL. Under the inner
                // join on groups, every result row comes from a stored group.
                if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfIconUrl_1) && _cursor.isNull(_cursorIndexOfUnitIds)) {
                    _tmpGroup = null;
                } else {
                    final long _tmpId_1;
                    _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
                    final String _tmpName_1;
                    if (_cursor.isNull(_cursorIndexOfName_1)) {
                        _tmpName_1 = null;
                    } else {
                        _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
                    }
                    final String _tmpIconUrl_1;
                    if (_cursor.isNull(_cursorIndexOfIconUrl_1)) {
                        _tmpIconUrl_1 = null;
                    } else {
                        _tmpIconUrl_1 = _cursor.getString(_cursorIndexOfIconUrl_1);
                    }
                    final List<Long> _tmpUnitIds;
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfUnitIds)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfUnitIds);
                    }
                    // The member ids are rebuilt from their packed text by the converter, the
                    // inverse of what the group insertion adapter stores.
                    _tmpUnitIds = IdsListToStringConverter.convert(_tmp_1);
                    _tmpGroup = new GroupEntity(_tmpId_1, _tmpName_1, _tmpIconUrl_1, _tmpUnitIds);
                }
                final PositionEntity _tmpPosition;
                // When the left join finds no position for a unit, all nine position columns are
                // NULL and the position stays null. Otherwise the primitive fields are read
                // directly, and only flag is null-checked.
                if (_cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfCourse) && _cursor.isNull(_cursorIndexOfSatellitesCount) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfFlag)) {
                    _tmpPosition = null;
                } else {
                    final long _tmpUnitId;
                    _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpAltitude;
                    _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    final int _tmpSpeed;
                    _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                    final int _tmpCourse;
                    _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
                    final int _tmpSatellitesCount;
                    _tmpSatellitesCount = _cursor.getInt(_cursorIndexOfSatellitesCount);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final Long _tmpFlag;
                    if (_cursor.isNull(_cursorIndexOfFlag)) {
                        _tmpFlag = null;
                    } else {
                        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
                    }
                    _tmpPosition = new PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed, _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag);
                }
                // The constructor takes unit, position and group in that order, which differs from
                // the SELECT order of units, groups and positions.
                _item = new FullUnitWithGroup(_tmpUnit, _tmpPosition, _tmpGroup);
                _result.add(_item);
            }
            // The list is created before the loop, so a query that matches nothing returns an
            // empty list rather than null.
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, so the query object is not
            // handed out again while its cursor is still open.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every stored group, with no filter or sort, so the order is whatever the database
     * yields. SELECT * relies on the table exposing the four column names looked up below.
     */
    @Override
    public List<GroupEntity> getGroups() {
        final String _sql = "SELECT * FROM groups";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "g_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "g_name");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "g_icon_url");
            final int _cursorIndexOfUnitIds = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_ids");
            final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupEntity _item;
                final long _tmpId;
                // g_id is read as a primitive without a null check. Name, icon and member ids are
                // nullable.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIconUrl;
                if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                    _tmpIconUrl = null;
                } else {
                    _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                }
                final List<Long> _tmpUnitIds;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfUnitIds)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfUnitIds);
                }
                // Each group's unit id list is rebuilt from its stored text; a NULL column is
                // passed to the converter as null.
                _tmpUnitIds = IdsListToStringConverter.convert(_tmp);
                _item = new GroupEntity(_tmpId, _tmpName, _tmpIconUrl, _tmpUnitIds);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the units that have a monitoring row with no group for the given hosting flag, each
     * paired with its position or null, sorted by unit name.
     */
    @Override
    public List<UnitWithPosition> getUnits(final boolean isHosting) {
        // DISTINCT compares whole rows, and no monitoring columns are selected. A unit with two
        // monitoring rows that both match the filter therefore collapses to a single result row.
        final String _sql = "SELECT DISTINCT units.id, units.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id  LEFT OUTER JOIN positions ON positions.unitId = units.id  WHERE monitoring.group_id IS NULL AND monitoring.is_hosting = ? ORDER BY units.name";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, isHosting ? 1L : 0L);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfSatellitesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "satellitesCount");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final List<UnitWithPosition> _result = new ArrayList<UnitWithPosition>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UnitWithPosition _item;
                final UnitEntity _tmpUnit;
                // Same all-NULL rule as in getGroupedUnits: the unit is null only when every
                // selected unit column is NULL.
                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfHardware) && _cursor.isNull(_cursorIndexOfFirstPhoneNumber) && _cursor.isNull(_cursorIndexOfSecondPhoneNumber) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfChangeIconCounter) && _cursor.isNull(_cursorIndexOfUserAccessLevel) && _cursor.isNull(_cursorIndexOfMeasureSystem) && _cursor.isNull(_cursorIndexOfProperty) && _cursor.isNull(_cursorIndexOfMileageCounter) && _cursor.isNull(_cursorIndexOfEngineHoursCounter) && _cursor.isNull(_cursorIndexOfUnitConnectionStatus) && _cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpUnit = null;
                } else {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final long _tmpId_1;
                    _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final Long _tmpHardware;
                    if (_cursor.isNull(_cursorIndexOfHardware)) {
                        _tmpHardware = null;
                    } else {
                        _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                    }
                    final String _tmpFirstPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                        _tmpFirstPhoneNumber = null;
                    } else {
                        _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                    }
                    final String _tmpSecondPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                        _tmpSecondPhoneNumber = null;
                    } else {
                        _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                    }
                    final String _tmpIconUrl;
                    if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                        _tmpIconUrl = null;
                    } else {
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                    }
                    final Integer _tmpChangeIconCounter;
                    if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                        _tmpChangeIconCounter = null;
                    } else {
                        _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                    }
                    final Long _tmpUserAccessLevel;
                    if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                        _tmpUserAccessLevel = null;
                    } else {
                        _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                    }
                    final Integer _tmpMeasureSystem;
                    if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                        _tmpMeasureSystem = null;
                    } else {
                        _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                    }
                    final UnitPropertyData _tmpProperty;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfProperty)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfProperty);
                    }
                    _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                    final Long _tmpMileageCounter;
                    if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                        _tmpMileageCounter = null;
                    } else {
                        _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                    }
                    final Long _tmpEngineHoursCounter;
                    if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                        _tmpEngineHoursCounter = null;
                    } else {
                        _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                    }
                    final Integer _tmpUnitConnectionStatus;
                    if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                        _tmpUnitConnectionStatus = null;
                    } else {
                        _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                    }
                    final Long _tmpGprsCounter;
                    if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                        _tmpGprsCounter = null;
                    } else {
                        _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                    }
                    _tmpUnit = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
                }
                final PositionEntity _tmpPosition;
                // With no matching position row, the left join leaves every position column NULL,
                // and the composite carries a null position.
                if (_cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfCourse) && _cursor.isNull(_cursorIndexOfSatellitesCount) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfFlag)) {
                    _tmpPosition = null;
                } else {
                    final long _tmpUnitId;
                    _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpAltitude;
                    _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    final int _tmpSpeed;
                    _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                    final int _tmpCourse;
                    _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
                    final int _tmpSatellitesCount;
                    _tmpSatellitesCount = _cursor.getInt(_cursorIndexOfSatellitesCount);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final Long _tmpFlag;
                    if (_cursor.isNull(_cursorIndexOfFlag)) {
                        _tmpFlag = null;
                    } else {
                        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
                    }
                    _tmpPosition = new PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed, _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag);
                }
                // Unit and position are combined per row. A unit without a stored position is
                // still returned.
                _item = new UnitWithPosition(_tmpUnit, _tmpPosition);
                _result.add(_item);
            }
            // An empty result gives an empty list, never null, because the list is always created.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same filter as getUnits, plus monitoring.is_unit_update = 0, but without DISTINCT. A unit
     * with two matching monitoring rows is returned twice. Results are sorted by unit name.
     */
    @Override
    public List<UnitWithPosition> getUnitsWithoutUpdated(final boolean isHosting) {
        // Only the ungrouped monitoring rows of the chosen hosting flag whose update flag is 0 are
        // kept. A unit whose matching rows all have a non-zero update flag is left out.
        final String _sql = "SELECT units.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id  LEFT OUTER JOIN positions ON positions.unitId = units.id  WHERE monitoring.group_id IS NULL AND monitoring.is_hosting = ? AND monitoring.is_unit_update = 0 ORDER BY units.name";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, isHosting ? 1L : 0L);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfSatellitesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "satellitesCount");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final List<UnitWithPosition> _result = new ArrayList<UnitWithPosition>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UnitWithPosition _item;
                final UnitEntity _tmpUnit;
                // A unit is built from each row unless all fifteen unit columns are NULL.
                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfHardware) && _cursor.isNull(_cursorIndexOfFirstPhoneNumber) && _cursor.isNull(_cursorIndexOfSecondPhoneNumber) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfChangeIconCounter) && _cursor.isNull(_cursorIndexOfUserAccessLevel) && _cursor.isNull(_cursorIndexOfMeasureSystem) && _cursor.isNull(_cursorIndexOfProperty) && _cursor.isNull(_cursorIndexOfMileageCounter) && _cursor.isNull(_cursorIndexOfEngineHoursCounter) && _cursor.isNull(_cursorIndexOfUnitConnectionStatus) && _cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpUnit = null;
                } else {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final Long _tmpHardware;
                    if (_cursor.isNull(_cursorIndexOfHardware)) {
                        _tmpHardware = null;
                    } else {
                        _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                    }
                    final String _tmpFirstPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                        _tmpFirstPhoneNumber = null;
                    } else {
                        _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                    }
                    final String _tmpSecondPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                        _tmpSecondPhoneNumber = null;
                    } else {
                        _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                    }
                    final String _tmpIconUrl;
                    if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                        _tmpIconUrl = null;
                    } else {
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                    }
                    final Integer _tmpChangeIconCounter;
                    if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                        _tmpChangeIconCounter = null;
                    } else {
                        _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                    }
                    final Long _tmpUserAccessLevel;
                    if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                        _tmpUserAccessLevel = null;
                    } else {
                        _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                    }
                    final Integer _tmpMeasureSystem;
                    if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                        _tmpMeasureSystem = null;
                    } else {
                        _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                    }
                    final UnitPropertyData _tmpProperty;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfProperty)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfProperty);
                    }
                    _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                    final Long _tmpMileageCounter;
                    if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                        _tmpMileageCounter = null;
                    } else {
                        _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                    }
                    final Long _tmpEngineHoursCounter;
                    if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                        _tmpEngineHoursCounter = null;
                    } else {
                        _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                    }
                    final Integer _tmpUnitConnectionStatus;
                    if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                        _tmpUnitConnectionStatus = null;
                    } else {
                        _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                    }
                    final Long _tmpGprsCounter;
                    if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                        _tmpGprsCounter = null;
                    } else {
                        _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                    }
                    _tmpUnit = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
                }
                final PositionEntity _tmpPosition;
                // Position fields are read only when at least one position column is non-null;
                // otherwise the unit gets a null position.
                if (_cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfCourse) && _cursor.isNull(_cursorIndexOfSatellitesCount) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfFlag)) {
                    _tmpPosition = null;
                } else {
                    final long _tmpUnitId;
                    _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpAltitude;
                    _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    final int _tmpSpeed;
                    _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                    final int _tmpCourse;
                    _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
                    final int _tmpSatellitesCount;
                    _tmpSatellitesCount = _cursor.getInt(_cursorIndexOfSatellitesCount);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final Long _tmpFlag;
                    if (_cursor.isNull(_cursorIndexOfFlag)) {
                        _tmpFlag = null;
                    } else {
                        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
                    }
                    _tmpPosition = new PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed, _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag);
                }
                _item = new UnitWithPosition(_tmpUnit, _tmpPosition);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every unit in the table, regardless of monitoring or hosting, each paired with its
     * position or null, sorted by name.
     */
    @Override
    public List<UnitWithPosition> getAllUnits() {
        // Units drive the rows. A position whose unitId matches no unit is not returned, and a
        // unit matched by two position rows would appear once for each.
        final String _sql = "SELECT units.*, positions.* FROM units LEFT OUTER JOIN positions ON positions.unitId = units.id  ORDER BY units.name";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfSatellitesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "satellitesCount");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final List<UnitWithPosition> _result = new ArrayList<UnitWithPosition>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UnitWithPosition _item;
                final UnitEntity _tmpUnit;
                // The same all-NULL check decides between a built unit and null.
                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfHardware) && _cursor.isNull(_cursorIndexOfFirstPhoneNumber) && _cursor.isNull(_cursorIndexOfSecondPhoneNumber) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfChangeIconCounter) && _cursor.isNull(_cursorIndexOfUserAccessLevel) && _cursor.isNull(_cursorIndexOfMeasureSystem) && _cursor.isNull(_cursorIndexOfProperty) && _cursor.isNull(_cursorIndexOfMileageCounter) && _cursor.isNull(_cursorIndexOfEngineHoursCounter) && _cursor.isNull(_cursorIndexOfUnitConnectionStatus) && _cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpUnit = null;
                } else {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final Long _tmpHardware;
                    if (_cursor.isNull(_cursorIndexOfHardware)) {
                        _tmpHardware = null;
                    } else {
                        _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                    }
                    final String _tmpFirstPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                        _tmpFirstPhoneNumber = null;
                    } else {
                        _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                    }
                    final String _tmpSecondPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                        _tmpSecondPhoneNumber = null;
                    } else {
                        _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                    }
                    final String _tmpIconUrl;
                    if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                        _tmpIconUrl = null;
                    } else {
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                    }
                    final Integer _tmpChangeIconCounter;
                    if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                        _tmpChangeIconCounter = null;
                    } else {
                        _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                    }
                    final Long _tmpUserAccessLevel;
                    if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                        _tmpUserAccessLevel = null;
                    } else {
                        _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                    }
                    final Integer _tmpMeasureSystem;
                    if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                        _tmpMeasureSystem = null;
                    } else {
                        _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                    }
                    final UnitPropertyData _tmpProperty;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfProperty)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfProperty);
                    }
                    _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                    final Long _tmpMileageCounter;
                    if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                        _tmpMileageCounter = null;
                    } else {
                        _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                    }
                    final Long _tmpEngineHoursCounter;
                    if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                        _tmpEngineHoursCounter = null;
                    } else {
                        _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                    }
                    final Integer _tmpUnitConnectionStatus;
                    if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                        _tmpUnitConnectionStatus = null;
                    } else {
                        _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                    }
                    final Long _tmpGprsCounter;
                    if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                        _tmpGprsCounter = null;
                    } else {
                        _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                    }
                    _tmpUnit = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
                }
                final PositionEntity _tmpPosition;
                // A unit with no position row yields a composite whose position is null.
                if (_cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfCourse) && _cursor.isNull(_cursorIndexOfSatellitesCount) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfFlag)) {
                    _tmpPosition = null;
                } else {
                    final long _tmpUnitId;
                    _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpAltitude;
                    _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    final int _tmpSpeed;
                    _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                    final int _tmpCourse;
                    _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
                    final int _tmpSatellitesCount;
                    _tmpSatellitesCount = _cursor.getInt(_cursorIndexOfSatellitesCount);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final Long _tmpFlag;
                    if (_cursor.isNull(_cursorIndexOfFlag)) {
                        _tmpFlag = null;
                    } else {
                        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
                    }
                    _tmpPosition = new PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed, _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag);
                }
                _item = new UnitWithPosition(_tmpUnit, _tmpPosition);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads at most one unit. No match returns null rather than throwing.
     */
    @Override
    public UnitEntity getUnit(final long id) {
        // SELECT * maps straight onto the fifteen unit columns, with no joins, so every name below
        // refers to the units table.
        final String _sql = "SELECT * FROM units WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            final UnitEntity _result;
            // moveToFirst reads only the first row. Any further rows with the same id would be
            // ignored.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final Long _tmpHardware;
                if (_cursor.isNull(_cursorIndexOfHardware)) {
                    _tmpHardware = null;
                } else {
                    _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                }
                final String _tmpFirstPhoneNumber;
                if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                    _tmpFirstPhoneNumber = null;
                } else {
                    _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                }
                final String _tmpSecondPhoneNumber;
                if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                    _tmpSecondPhoneNumber = null;
                } else {
                    _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                }
                final String _tmpIconUrl;
                if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                    _tmpIconUrl = null;
                } else {
                    _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                }
                final Integer _tmpChangeIconCounter;
                if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                    _tmpChangeIconCounter = null;
                } else {
                    _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                }
                final Long _tmpUserAccessLevel;
                if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                    _tmpUserAccessLevel = null;
                } else {
                    _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                }
                final Integer _tmpMeasureSystem;
                if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                    _tmpMeasureSystem = null;
                } else {
                    _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                }
                final UnitPropertyData _tmpProperty;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfProperty)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfProperty);
                }
                _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                final Long _tmpMileageCounter;
                if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                    _tmpMileageCounter = null;
                } else {
                    _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                }
                final Long _tmpEngineHoursCounter;
                if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                    _tmpEngineHoursCounter = null;
                } else {
                    _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                }
                final Integer _tmpUnitConnectionStatus;
                if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                    _tmpUnitConnectionStatus = null;
                } else {
                    _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                }
                final Long _tmpGprsCounter;
                if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpGprsCounter = null;
                } else {
                    _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                }
                _result = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
            } else {
                // No row for the id leaves the result null. Callers must handle a missing unit.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one unit with its position. It returns null when no row matches the id, and a unit
     * without a stored position comes back with a null position.
     */
    @Override
    public UnitWithPosition getUnitWithPosition(final long id) {
        // The left join keeps the unit even when it has no position. Only the first row is read
        // below, so if several positions matched the unit, only one would be used.
        final String _sql = "SELECT units.*, positions.* FROM units LEFT OUTER JOIN positions ON positions.unitId = units.id WHERE id = ? ORDER BY units.name";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware");
            final int _cursorIndexOfFirstPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "firstPhoneNumber");
            final int _cursorIndexOfSecondPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "secondPhoneNumber");
            final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
            final int _cursorIndexOfChangeIconCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "changeIconCounter");
            final int _cursorIndexOfUserAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "userAccessLevel");
            final int _cursorIndexOfMeasureSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "measureSystem");
            final int _cursorIndexOfProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "property");
            final int _cursorIndexOfMileageCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "mileageCounter");
            final int _cursorIndexOfEngineHoursCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "engineHoursCounter");
            final int _cursorIndexOfUnitConnectionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "unitConnectionStatus");
            final int _cursorIndexOfGprsCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "gprsCounter");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
            final int _cursorIndexOfSatellitesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "satellitesCount");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
            final UnitWithPosition _result;
            // An empty cursor leads straight to the null result below, without building a
            // composite.
            if (_cursor.moveToFirst()) {
                final UnitEntity _tmpUnit;
                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfHardware) && _cursor.isNull(_cursorIndexOfFirstPhoneNumber) && _cursor.isNull(_cursorIndexOfSecondPhoneNumber) && _cursor.isNull(_cursorIndexOfIconUrl) && _cursor.isNull(_cursorIndexOfChangeIconCounter) && _cursor.isNull(_cursorIndexOfUserAccessLevel) && _cursor.isNull(_cursorIndexOfMeasureSystem) && _cursor.isNull(_cursorIndexOfProperty) && _cursor.isNull(_cursorIndexOfMileageCounter) && _cursor.isNull(_cursorIndexOfEngineHoursCounter) && _cursor.isNull(_cursorIndexOfUnitConnectionStatus) && _cursor.isNull(_cursorIndexOfGprsCounter)) {
                    _tmpUnit = null;
                } else {
                    final long _tmpId;
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                        _tmpUid = null;
                    } else {
                        _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final String _tmpName;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final Long _tmpHardware;
                    if (_cursor.isNull(_cursorIndexOfHardware)) {
                        _tmpHardware = null;
                    } else {
                        _tmpHardware = _cursor.getLong(_cursorIndexOfHardware);
                    }
                    final String _tmpFirstPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfFirstPhoneNumber)) {
                        _tmpFirstPhoneNumber = null;
                    } else {
                        _tmpFirstPhoneNumber = _cursor.getString(_cursorIndexOfFirstPhoneNumber);
                    }
                    final String _tmpSecondPhoneNumber;
                    if (_cursor.isNull(_cursorIndexOfSecondPhoneNumber)) {
                        _tmpSecondPhoneNumber = null;
                    } else {
                        _tmpSecondPhoneNumber = _cursor.getString(_cursorIndexOfSecondPhoneNumber);
                    }
                    final String _tmpIconUrl;
                    if (_cursor.isNull(_cursorIndexOfIconUrl)) {
                        _tmpIconUrl = null;
                    } else {
                        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                    }
                    final Integer _tmpChangeIconCounter;
                    if (_cursor.isNull(_cursorIndexOfChangeIconCounter)) {
                        _tmpChangeIconCounter = null;
                    } else {
                        _tmpChangeIconCounter = _cursor.getInt(_cursorIndexOfChangeIconCounter);
                    }
                    final Long _tmpUserAccessLevel;
                    if (_cursor.isNull(_cursorIndexOfUserAccessLevel)) {
                        _tmpUserAccessLevel = null;
                    } else {
                        _tmpUserAccessLevel = _cursor.getLong(_cursorIndexOfUserAccessLevel);
                    }
                    final Integer _tmpMeasureSystem;
                    if (_cursor.isNull(_cursorIndexOfMeasureSystem)) {
                        _tmpMeasureSystem = null;
                    } else {
                        _tmpMeasureSystem = _cursor.getInt(_cursorIndexOfMeasureSystem);
                    }
                    final UnitPropertyData _tmpProperty;
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfProperty)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfProperty);
                    }
                    _tmpProperty = UnitPropertyToStringConverter.convert(_tmp);
                    final Long _tmpMileageCounter;
                    if (_cursor.isNull(_cursorIndexOfMileageCounter)) {
                        _tmpMileageCounter = null;
                    } else {
                        _tmpMileageCounter = _cursor.getLong(_cursorIndexOfMileageCounter);
                    }
                    final Long _tmpEngineHoursCounter;
                    if (_cursor.isNull(_cursorIndexOfEngineHoursCounter)) {
                        _tmpEngineHoursCounter = null;
                    } else {
                        _tmpEngineHoursCounter = _cursor.getLong(_cursorIndexOfEngineHoursCounter);
                    }
                    final Integer _tmpUnitConnectionStatus;
                    if (_cursor.isNull(_cursorIndexOfUnitConnectionStatus)) {
                        _tmpUnitConnectionStatus = null;
                    } else {
                        _tmpUnitConnectionStatus = _cursor.getInt(_cursorIndexOfUnitConnectionStatus);
                    }
                    final Long _tmpGprsCounter;
                    if (_cursor.isNull(_cursorIndexOfGprsCounter)) {
                        _tmpGprsCounter = null;
                    } else {
                        _tmpGprsCounter = _cursor.getLong(_cursorIndexOfGprsCounter);
                    }
                    _tmpUnit = new UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware, _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter, _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter, _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter);
                }
                final PositionEntity _tmpPosition;
                if (_cursor.isNull(_cursorIndexOfUnitId) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfSpeed) && _cursor.isNull(_cursorIndexOfCourse) && _cursor.isNull(_cursorIndexOfSatellitesCount) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfFlag)) {
                    _tmpPosition = null;
                } else {
                    final long _tmpUnitId;
                    _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                    final double _tmpLatitude;
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                    final double _tmpLongitude;
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                    final double _tmpAltitude;
                    _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                    final int _tmpSpeed;
                    _tmpSpeed = _cursor.getInt(_cursorIndexOfSpeed);
                    final int _tmpCourse;
                    _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
                    final int _tmpSatellitesCount;
                    _tmpSatellitesCount = _cursor.getInt(_cursorIndexOfSatellitesCount);
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final Long _tmpFlag;
                    if (_cursor.isNull(_cursorIndexOfFlag)) {
                        _tmpFlag = null;
                    } else {
                        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
                    }
                    _tmpPosition = new PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed, _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag);
                }
                // The composite pairs the unit read from this row with its position, or with null
                // when the position columns were all NULL.
                _result = new UnitWithPosition(_tmpUnit, _tmpPosition);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all sensors of one unit. An unknown unit id gives an empty list, and the order is
     * not specified by the query.
     */
    @Override
    public List<SensorEntity> getSensors(final long unitId) {
        final String _sql = "SELECT * FROM sensors WHERE unitId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, unitId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
            final int _cursorIndexOfSensorFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorFlags");
            final int _cursorIndexOfParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "parameter");
            final int _cursorIndexOfConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration");
            // The id column here is the sensor row's own id, read separately because the
            // constructor does not take it.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<SensorEntity> _result = new ArrayList<SensorEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SensorEntity _item;
                final long _tmpUnitId;
                _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                final long _tmpSensorId;
                _tmpSensorId = _cursor.getLong(_cursorIndexOfSensorId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final String _tmpMetrics;
                if (_cursor.isNull(_cursorIndexOfMetrics)) {
                    _tmpMetrics = null;
                } else {
                    _tmpMetrics = _cursor.getString(_cursorIndexOfMetrics);
                }
                final Integer _tmpSensorFlags;
                if (_cursor.isNull(_cursorIndexOfSensorFlags)) {
                    _tmpSensorFlags = null;
                } else {
                    _tmpSensorFlags = _cursor.getInt(_cursorIndexOfSensorFlags);
                }
                final String _tmpParameter;
                if (_cursor.isNull(_cursorIndexOfParameter)) {
                    _tmpParameter = null;
                } else {
                    _tmpParameter = _cursor.getString(_cursorIndexOfParameter);
                }
                final String _tmpConfiguration;
                if (_cursor.isNull(_cursorIndexOfConfiguration)) {
                    _tmpConfiguration = null;
                } else {
                    _tmpConfiguration = _cursor.getString(_cursorIndexOfConfiguration);
                }
                // The constructor covers nine fields but not the row id.
                _item = new SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription, _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration);
                // Setting the id from the row makes the returned entity carry the stored row id.
                // That id is what a later insert through the sensor adapter binds, in place of the
                // value that nullif maps to NULL.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all profile fields of one unit. A unit with none gives an empty list.
     */
    @Override
    public List<ProfileFieldEntity> getProfileFields(final long unitId) {
        final String _sql = "SELECT * FROM profileFields WHERE unitId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, unitId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<ProfileFieldEntity> _result = new ArrayList<ProfileFieldEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ProfileFieldEntity _item;
                final long _tmpUnitId;
                _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                final long _tmpFieldId;
                _tmpFieldId = _cursor.getLong(_cursorIndexOfFieldId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                // The row id is not a constructor argument, so it is applied on the next line.
                _item = new ProfileFieldEntity(_tmpUnitId, _tmpFieldId, _tmpName, _tmpValue);
                // Copying the stored id onto the entity lets an unchanged field written back
                // through insertProfileFields target the same row under OR REPLACE.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same mapping as getSensors, but without the unit filter, so sensors of every unit are
     * returned in one list.
     */
    @Override
    public List<SensorEntity> getSensorsAll() {
        final String _sql = "SELECT * FROM sensors";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfSensorId = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "metrics");
            final int _cursorIndexOfSensorFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "sensorFlags");
            final int _cursorIndexOfParameter = CursorUtil.getColumnIndexOrThrow(_cursor, "parameter");
            final int _cursorIndexOfConfiguration = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<SensorEntity> _result = new ArrayList<SensorEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SensorEntity _item;
                final long _tmpUnitId;
                _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                final long _tmpSensorId;
                _tmpSensorId = _cursor.getLong(_cursorIndexOfSensorId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                final String _tmpMetrics;
                if (_cursor.isNull(_cursorIndexOfMetrics)) {
                    _tmpMetrics = null;
                } else {
                    _tmpMetrics = _cursor.getString(_cursorIndexOfMetrics);
                }
                final Integer _tmpSensorFlags;
                if (_cursor.isNull(_cursorIndexOfSensorFlags)) {
                    _tmpSensorFlags = null;
                } else {
                    _tmpSensorFlags = _cursor.getInt(_cursorIndexOfSensorFlags);
                }
                final String _tmpParameter;
                if (_cursor.isNull(_cursorIndexOfParameter)) {
                    _tmpParameter = null;
                } else {
                    _tmpParameter = _cursor.getString(_cursorIndexOfParameter);
                }
                final String _tmpConfiguration;
                if (_cursor.isNull(_cursorIndexOfConfiguration)) {
                    _tmpConfiguration = null;
                } else {
                    _tmpConfiguration = _cursor.getString(_cursorIndexOfConfiguration);
                }
                _item = new SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription, _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration);
                // As in getSensors, the stored row id is copied onto each entity after
                // construction.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Builds the SQL on every call, because the IN list needs one placeholder per id, so the
     * statement is compiled fresh rather than shared. Example: ids [4, 9] give DELETE FROM
     * positions WHERE unitId IN (?,?), with 4 bound at index 1 and 9 at index 2.
     */
    @Override
    public void deletePositions(final List<Long> itemIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM positions WHERE unitId IN (");
        final int _inputSize = itemIds.size();
        // appendPlaceholders writes the given number of comma-separated question marks. Its count
        // must equal the number of values bound below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The compiled statement is used for this single call only. It is not part of the shared
        // statements created in the constructor.
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : itemIds) {
            // A null id binds SQL NULL. In SQL a NULL never compares equal inside IN, so that
            // entry matches no row.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Only execution sits inside the transaction. Building the SQL, compiling it and binding
        // the values all happen before it starts.
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes the units whose ids are listed, one placeholder per id. Positions, sensors and other
     * rows keyed by those units are not named in this statement.
     */
    @Override
    public void deleteUnits(final List<Long> deletedUnitIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM units WHERE id IN (");
        final int _inputSize = deletedUnitIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : deletedUnitIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes groups by g_id. The placeholder list grows with the input exactly as in
     * deletePositions.
     */
    @Override
    public void deleteGroups(final List<Long> deletedGroupIds) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM groups WHERE g_id IN (");
        final int _inputSize = deletedGroupIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : deletedGroupIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The unit id takes placeholder 1 and the field ids follow from index 2. Example: unitId 5
     * with fields [3, 8] gives DELETE FROM profileFields WHERE unitId = ? AND fieldId IN (?,?),
     * bound as 5, 3 and 8. Fields of other units with the same field ids are kept.
     */
    @Override
    public void deleteProfileFields(final long unitId, final List<Long> deletedProfileFields) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM profileFields WHERE unitId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND fieldId IN (");
        final int _inputSize = deletedProfileFields.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, unitId);
        // The list values must start after the single unit id, so the index jumps to 2 before the
        // loop.
        _argIndex = 2;
        for (Long _item : deletedProfileFields) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Same layout as deleteProfileFields, matched on sensorId. Example: unitId 2 with sensors [11]
     * removes only sensor 11 of unit 2.
     */
    @Override
    public void deleteSensors(final long unitId, final List<Long> deletedSensors) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM sensors WHERE unitId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND sensorId IN (");
        final int _inputSize = deletedSensors.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, unitId);
        _argIndex = 2;
        for (Long _item : deletedSensors) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Runs a caller-supplied raw query through the cursor path and reads the first column of the
     * first row. Non-zero gives Boolean true, zero gives false, and an empty result gives null.
     * Example: a result of 1 yields true. The return type is Object, so callers must cast it.
     */
    @Override
    public Object updateUnits(final SupportSQLiteQuery updateUnitsQuery) {
        this.db.assertNotSuspendingTransaction();
        // The query is run as given, with whatever arguments it already carries. Nothing is bound
        // here.
        final Cursor _cursor = DBUtil.query(this.db, updateUnitsQuery, false, null);
        try {
            final Object _result;
            if (_cursor.moveToFirst()) {
                // Only column 0 is read. Any other columns or rows in the result are ignored.
                _result = (_cursor.getInt(0) != 0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Only the cursor is closed here. The query object belongs to the caller and is not
            // released.
            _cursor.close();
        }
    }

    /**
     * Returns an empty list. The converters used in this class are called through static methods,
     * so no converter instances have to be supplied to the database for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
