/*
 * Implements the abstract GeoFenceDao over a RoomDatabase with SQL it binds itself. Three
 * insertion adapters write the three tables, six shared statements delete single rows or whole
 * tables, and two cursor readers plus an inline one turn rows back into entities. Every path binds
 * values by 1-based position, so each bind order must match the column list of its query string.
 * Reads and deletes go through queryGeoFences, queryDetails and executeDelete, which also close
 * cursors and return pooled statements. The three multi-step operations inherited from GeoFenceDao
 * run inside an outer transaction that the nested writes join.
 */
package com.jalberix.wialon.local.database.geofences;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalberix.wialon.local.database.converter.IdsListToStringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over the `geofences`, `geofences_details` and `geofences_groups` tables. Every write
 * runs in its own transaction, or joins the caller's one. Rows are replaced on their
 * (resourceId, id) pair, each table having a unique index on it.
 */
public final class GeoFenceDao_Impl extends GeoFenceDao {

    /**
     * Shared by every adapter and statement below; all transactions begin and end on it.
     */
    private final RoomDatabase db;

    /**
     * Each adapter holds one compiled INSERT and reuses it for every entity of a list.
     */
    private final EntityInsertionAdapter<GeoFenceEntity> geoFenceInsertionAdapter;

    private final EntityInsertionAdapter<GeoFenceDetailsEntity> detailsInsertionAdapter;

    private final EntityInsertionAdapter<GeoFencesGroupEntity> groupInsertionAdapter;

    /**
     * Handed out and given back in executeDelete. The three delete statements take two ids, and
     * the three clear statements take none.
     */
    private final SharedSQLiteStatement deleteGeoFenceStatement;

    private final SharedSQLiteStatement deleteGeoFenceDetailsStatement;

    private final SharedSQLiteStatement deleteGeoFencesGroupStatement;

    private final SharedSQLiteStatement clearGeoFencesStatement;

    private final SharedSQLiteStatement clearGeoFencesDetailsStatement;

    private final SharedSQLiteStatement clearGeoFencesGroupsStatement;

    /**
     * Only builds the adapters and statements; no SQL runs until a method is called.
     */
    public GeoFenceDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        geoFenceInsertionAdapter = new EntityInsertionAdapter<GeoFenceEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final GeoFenceEntity entity) {
                // Indexes 1 to 14 follow the column list in createQuery. A column added to one
                // must be added at the same position in the other.
                statement.bindLong(1, entity.getResourceId());
                statement.bindLong(2, entity.getGeofenceId());
                statement.bindString(3, entity.getName());
                // Nullable columns bind NULL explicitly, because bindString and bindLong cannot
                // carry a null.
                if (entity.getIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcon());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getDescription());
                }
                if (entity.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getType());
                }
                // Bounds and centre are nullable, and bindDouble writes NULL for unknown ones, so
                // getGeoFencesAt skips those rows.
                bindDouble(statement, 7, entity.getMinX());
                bindDouble(statement, 8, entity.getMinY());
                bindDouble(statement, 9, entity.getMaxX());
                bindDouble(statement, 10, entity.getMaxY());
                bindDouble(statement, 11, entity.getCenterX());
                bindDouble(statement, 12, entity.getCenterY());
                // SQLite has no boolean type, so true is stored as 1 and false as 0;
                // queryGeoFences reads any non-zero value as true.
                statement.bindLong(13, entity.getHasDetails() ? 1L : 0L);
                // Bound last because only the final placeholder is wrapped in nullif. Example:
                // saving a new entity (id 0) for a pair already stored under id 5 deletes that row
                // and inserts one under a new id, so ids do not survive a replace.
                statement.bindLong(14, entity.getId());
            }

            @Override
            public String createQuery() {
                // A zero id is written as NULL through nullif; a row with the same resource and
                // geofence id is replaced.
                return "INSERT OR REPLACE INTO `geofences` (`resourceId`,`geofenceId`,`name`,`icon`,`description`,`type`,`minX`,`minY`,`maxX`,`maxY`,`centerX`,`centerY`,`hasDetails`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Same scheme for geofences_details: indexes 1 to 9 follow the query's column list, and
        // the final id goes through nullif.
        detailsInsertionAdapter = new EntityInsertionAdapter<GeoFenceDetailsEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final GeoFenceDetailsEntity entity) {
                statement.bindLong(1, entity.getResourceId());
                statement.bindLong(2, entity.getGeofenceId());
                statement.bindString(3, entity.getName());
                if (entity.getColor() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getColor());
                }
                // Area and perimeter may be unknown and then bind NULL.
                bindDouble(statement, 5, entity.getArea());
                if (entity.getMinVisibleZoom() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getMinVisibleZoom());
                }
                if (entity.getMaxVisibleZoom() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getMaxVisibleZoom());
                }
                bindDouble(statement, 8, entity.getPerimeter());
                statement.bindLong(9, entity.getId());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `geofences_details` (`resourceId`,`geofenceId`,`name`,`color`,`area`,`minVisibleZoom`,`maxVisibleZoom`,`perimeter`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Same scheme for geofences_groups, with the member list turned into text before binding.
        groupInsertionAdapter = new EntityInsertionAdapter<GeoFencesGroupEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final GeoFencesGroupEntity entity) {
                statement.bindLong(1, entity.getResourceId());
                statement.bindLong(2, entity.getGeoFencesGroupId());
                statement.bindString(3, entity.getName());
                if (entity.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getDescription());
                }
                // The member ids are stored as the one string the converter makes of them.
                final String _tmp = IdsListToStringConverter.convert(entity.getGeoFences());
                // A null result from the converter is stored as NULL rather than passed to
                // bindString.
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                statement.bindLong(6, entity.getId());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `geofences_groups` (`resourceId`,`geoFencesGroupId`,`name`,`description`,`geoFences`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }
        };
        // Placeholders are the resource id, then the geofence id; executeDelete binds its ids in
        // that order.
        deleteGeoFenceStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences WHERE resourceId = ? AND geofenceId = ?";
            }
        };
        deleteGeoFenceDetailsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences_details WHERE resourceId = ? AND geofenceId = ?";
            }
        };
        // Matches on geoFencesGroupId, the group table's own id column, after the resource id.
        deleteGeoFencesGroupStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences_groups WHERE resourceId = ? AND geoFencesGroupId = ?";
            }
        };
        // The clear statements have no placeholders and delete every row of their table, whatever
        // its resource.
        clearGeoFencesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences";
            }
        };
        clearGeoFencesDetailsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences_details";
            }
        };
        clearGeoFencesGroupsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM geofences_groups";
            }
        };
    }

    /**
     * Used by the adapters for every nullable Double column: NULL when absent, otherwise the
     * unboxed value.
     */
    private static void bindDouble(final SupportSQLiteStatement statement, final int index,
            final Double value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindDouble(index, value);
        }
    }

    @Override
    public void insertGeoFences(final List<GeoFenceEntity> geoFences) {
        // Refuses to run while a suspending transaction is active, as Room requires of blocking
        // calls.
        this.db.assertNotSuspendingTransaction();
        // Opens a transaction, or joins the caller's if one is already open, so the whole list
        // commits or fails as one.
        this.db.beginTransaction();
        try {
            // Binds and executes the compiled statement once per entity. An empty list inserts
            // nothing and still commits.
            this.geoFenceInsertionAdapter.insert(geoFences);
            // Reached only after every row went in. If an insert throws, this is skipped and
            // endTransaction rolls back all rows of the list.
            this.db.setTransactionSuccessful();
        } finally {
            // Runs in every case, committing or rolling back. When nested, a rollback here also
            // fails the caller's transaction.
            this.db.endTransaction();
        }
    }

    @Override
    public void insertGeoFencesDetails(final List<GeoFenceDetailsEntity> details) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Same transaction pattern as insertGeoFences, for details rows.
            this.detailsInsertionAdapter.insert(details);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insertGeoFencesGroups(final List<GeoFencesGroupEntity> groups) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Same transaction pattern as insertGeoFences, for group rows.
            this.groupInsertionAdapter.insert(groups);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<GeoFenceEntity> getGeoFences() {
        // Pooled query with no arguments; queryGeoFences releases it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences", 0);
        return queryGeoFences(_statement);
    }

    @Override
    public GeoFenceEntity getGeoFence(final long resourceId, final long geoFenceId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences WHERE resourceId = ? AND geofenceId = ?", 2);
        // Binding order follows the placeholders: the resource id, then the geofence id.
        _statement.bindLong(1, resourceId);
        _statement.bindLong(2, geoFenceId);
        final List<GeoFenceEntity> _result = queryGeoFences(_statement);
        // The unique index on the pair leaves at most one row; no row gives null.
        return _result.isEmpty() ? null : _result.get(0);
    }

    /**
     * NULL bounds never compare true, so geofences with unknown bounds are not returned.
     */
    @Override
    public List<GeoFenceEntity> getGeoFencesAt(final double x, final double y) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences WHERE minX <= ? AND maxX >= ? AND minY <= ? AND maxY >= ?", 4);
        // x is checked against minX and maxX, and y against minY and maxY. Example: a fence with
        // minX 10, maxX 12, minY 20 and maxY 24 is returned for (11, 22) but not for (13, 22).
        _statement.bindDouble(1, x);
        _statement.bindDouble(2, x);
        _statement.bindDouble(3, y);
        _statement.bindDouble(4, y);
        return queryGeoFences(_statement);
    }

    @Override
    public List<GeoFenceDetailsEntity> getGeoFencesDetails() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences_details", 0);
        // queryDetails closes the cursor and releases this query.
        return queryDetails(_statement);
    }

    @Override
    public GeoFenceDetailsEntity getGeoFenceDetails(final long resourceId, final long geoFenceId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences_details WHERE resourceId = ? AND geofenceId = ?", 2);
        _statement.bindLong(1, resourceId);
        _statement.bindLong(2, geoFenceId);
        final List<GeoFenceDetailsEntity> _result = queryDetails(_statement);
        // As in getGeoFence, the unique index allows at most one row.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<GeoFencesGroupEntity> getGeoFencesGroups() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofences_groups", 0);
        this.db.assertNotSuspendingTransaction();
        // Runs without copying the cursor and without a cancellation signal; the finally block
        // must close the cursor.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up once by name, so table column order does not matter.
            // A missing column throws before any row is read.
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
            final int _cursorIndexOfGeoFencesGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "geoFencesGroupId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfGeoFences = CursorUtil.getColumnIndexOrThrow(_cursor, "geoFences");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Sized from the row count. An empty table yields an empty list, never null.
            final List<GeoFencesGroupEntity> _result = new ArrayList<GeoFencesGroupEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
                final long _tmpGeoFencesGroupId = _cursor.getLong(_cursorIndexOfGeoFencesGroupId);
                final String _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                // Turns the stored text back into the member ids, using the same converter the
                // group adapter wrote it with.
                final List<Long> _tmpGeoFences = IdsListToStringConverter.convert(_cursor.getString(_cursorIndexOfGeoFences));
                final GeoFencesGroupEntity _item = new GeoFencesGroupEntity(_tmpResourceId, _tmpGeoFencesGroupId, _tmpName, _tmpDescription, _tmpGeoFences);
                // The id is not a constructor parameter, so it is set after construction;
                // otherwise the entity would hold 0.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed and released even when mapping a row throws. After release the pooled query
            // may go to another caller, so it must not be used again.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteGeoFence(final long resourceId, final long geoFenceId) {
        // Deleting a pair that is not stored changes no rows and is not an error.
        executeDelete(this.deleteGeoFenceStatement, resourceId, geoFenceId);
    }

    @Override
    public void deleteGeoFenceDetails(final long resourceId, final long geoFenceId) {
        executeDelete(this.deleteGeoFenceDetailsStatement, resourceId, geoFenceId);
    }

    @Override
    public void deleteGeoFencesGroup(final long resourceId, final long groupId) {
        executeDelete(this.deleteGeoFencesGroupStatement, resourceId, groupId);
    }

    @Override
    public void clearGeoFences() {
        // Passes no ids, so executeDelete binds nothing.
        executeDelete(this.clearGeoFencesStatement);
    }

    @Override
    public void clearGeoFencesDetails() {
        executeDelete(this.clearGeoFencesDetailsStatement);
    }

    @Override
    public void clearGeoFencesGroups() {
        executeDelete(this.clearGeoFencesGroupsStatement);
    }

    /**
     * The geofence and details inserts of the inherited logic commit together.
     */
    @Override
    public void saveGeoFences(final List<GeoFenceEntity> geoFences,
            final List<GeoFenceDetailsEntity> details) {
        this.db.beginTransaction();
        try {
            super.saveGeoFences(geoFences, details);
            // If the inherited logic throws, this is skipped and endTransaction rolls back
            // whatever it had written.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Both deletes of the inherited logic commit together.
     */
    @Override
    public void removeGeoFence(final long resourceId, final long geoFenceId) {
        this.db.beginTransaction();
        try {
            super.removeGeoFence(resourceId, geoFenceId);
            // Reached only when the inherited removal returned without throwing.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Both deletes of the inherited logic commit together.
     */
    @Override
    public void clearAllGeoFences() {
        this.db.beginTransaction();
        try {
            super.clearAllGeoFences();
            // Reached only when the inherited clearing returned without throwing; otherwise
            // neither table is emptied.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Binds the ids to the statement's placeholders in order, runs it in a transaction and
     * returns the shared statement afterwards.
     */
    private void executeDelete(final SharedSQLiteStatement sharedStatement, final long... ids) {
        this.db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a fresh one while that is in use;
        // release in the finally block gives it back.
        final SupportSQLiteStatement _stmt = sharedStatement.acquire();
        // Placeholders are 1-based, so the i-th id fills placeholder i + 1. With no ids the loop
        // does not run.
        for (int i = 0; i < ids.length; i++) {
            _stmt.bindLong(i + 1, ids[i]);
        }
        this.db.beginTransaction();
        try {
            // The count of deleted rows is ignored.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Released after the transaction ends, so the statement goes back even when the delete
            // throws.
            sharedStatement.release(_stmt);
        }
    }

    /**
     * Serves getGeoFences, getGeoFence and getGeoFencesAt. It takes ownership of the passed query
     * and releases it.
     */
    private List<GeoFenceEntity> queryGeoFences(final RoomSQLiteQuery _statement) {
        this.db.assertNotSuspendingTransaction();
        // Same cursor handling as getGeoFencesGroups: no copy, no cancellation, closed in finally.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
            final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfMinX = CursorUtil.getColumnIndexOrThrow(_cursor, "minX");
            final int _cursorIndexOfMinY = CursorUtil.getColumnIndexOrThrow(_cursor, "minY");
            final int _cursorIndexOfMaxX = CursorUtil.getColumnIndexOrThrow(_cursor, "maxX");
            final int _cursorIndexOfMaxY = CursorUtil.getColumnIndexOrThrow(_cursor, "maxY");
            final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "centerX");
            final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "centerY");
            final int _cursorIndexOfHasDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDetails");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<GeoFenceEntity> _result = new ArrayList<GeoFenceEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
                final long _tmpGeofenceId = _cursor.getLong(_cursorIndexOfGeofenceId);
                final String _tmpName = _cursor.getString(_cursorIndexOfName);
                // Nullable columns are checked with isNull first, because getInt and getDouble
                // give 0 for NULL, which could not be told from a real zero.
                final String _tmpIcon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
                final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
                final Integer _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getInt(_cursorIndexOfType);
                final Double _tmpMinX = _cursor.isNull(_cursorIndexOfMinX) ? null : _cursor.getDouble(_cursorIndexOfMinX);
                final Double _tmpMinY = _cursor.isNull(_cursorIndexOfMinY) ? null : _cursor.getDouble(_cursorIndexOfMinY);
                final Double _tmpMaxX = _cursor.isNull(_cursorIndexOfMaxX) ? null : _cursor.getDouble(_cursorIndexOfMaxX);
                final Double _tmpMaxY = _cursor.isNull(_cursorIndexOfMaxY) ? null : _cursor.getDouble(_cursorIndexOfMaxY);
                final Double _tmpCenterX = _cursor.isNull(_cursorIndexOfCenterX) ? null : _cursor.getDouble(_cursorIndexOfCenterX);
                final Double _tmpCenterY = _cursor.isNull(_cursorIndexOfCenterY) ? null : _cursor.getDouble(_cursorIndexOfCenterY);
                // Reads back the 1 or 0 the adapter wrote for hasDetails.
                final boolean _tmpHasDetails = _cursor.getInt(_cursorIndexOfHasDetails) != 0;
                final GeoFenceEntity _item = new GeoFenceEntity(_tmpResourceId, _tmpGeofenceId, _tmpName, _tmpIcon, _tmpDescription, _tmpType, _tmpMinX, _tmpMinY, _tmpMaxX, _tmpMaxY, _tmpCenterX, _tmpCenterY, _tmpHasDetails);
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
     * Serves getGeoFencesDetails and getGeoFenceDetails, with the same ownership of the query as
     * queryGeoFences.
     */
    private List<GeoFenceDetailsEntity> queryDetails(final RoomSQLiteQuery _statement) {
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceId");
            final int _cursorIndexOfGeofenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "geofenceId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
            final int _cursorIndexOfMinVisibleZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "minVisibleZoom");
            final int _cursorIndexOfMaxVisibleZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "maxVisibleZoom");
            final int _cursorIndexOfPerimeter = CursorUtil.getColumnIndexOrThrow(_cursor, "perimeter");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<GeoFenceDetailsEntity> _result = new ArrayList<GeoFenceDetailsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpResourceId = _cursor.getLong(_cursorIndexOfResourceId);
                final long _tmpGeofenceId = _cursor.getLong(_cursorIndexOfGeofenceId);
                final String _tmpName = _cursor.getString(_cursorIndexOfName);
                // Colour and zoom levels stay null when NULL is stored, instead of the 0 getInt
                // would give.
                final Integer _tmpColor = _cursor.isNull(_cursorIndexOfColor) ? null : _cursor.getInt(_cursorIndexOfColor);
                final Double _tmpArea = _cursor.isNull(_cursorIndexOfArea) ? null : _cursor.getDouble(_cursorIndexOfArea);
                final Integer _tmpMinVisibleZoom = _cursor.isNull(_cursorIndexOfMinVisibleZoom) ? null : _cursor.getInt(_cursorIndexOfMinVisibleZoom);
                final Integer _tmpMaxVisibleZoom = _cursor.isNull(_cursorIndexOfMaxVisibleZoom) ? null : _cursor.getInt(_cursorIndexOfMaxVisibleZoom);
                final Double _tmpPerimeter = _cursor.isNull(_cursorIndexOfPerimeter) ? null : _cursor.getDouble(_cursorIndexOfPerimeter);
                final GeoFenceDetailsEntity _item = new GeoFenceDetailsEntity(_tmpResourceId, _tmpGeofenceId, _tmpName, _tmpColor, _tmpArea, _tmpMinVisibleZoom, _tmpMaxVisibleZoom, _tmpPerimeter);
                // The id is set after construction, as in the other readers.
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
     * No converter instance is required: the ids converter is called as a static method.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
