/*
 * Implements MonitoringDao on Room. Writes go through prepared statements kept for reuse, and
 * reads map cursors to id lists or MonitoringEntity objects. initSession and updateIds wrap the
 * inherited clear-then-insert logic in a transaction, and the clear and insert calls they make
 * begin nested transactions inside it. The SQL here repeats the queries of the abstract class, so
 * a change to one has to be made in the other.
 */
package com.jalberix.wialon.local.session;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO over the `monitoring` table. Every write runs in its own transaction, or joins the
 * caller's one; booleans are stored as 1 or 0.
 */
public final class MonitoringDao_Impl extends MonitoringDao {

    private final RoomDatabase db;

    /**
     * Binds one entity per execution of the insert statement; insert uses it for the whole list.
     */
    private final EntityInsertionAdapter<MonitoringEntity> monitoringInsertionAdapter;

    /**
     * Each delete is a SharedSQLiteStatement, prepared once, handed out by acquire and given back
     * by release.
     */
    private final SharedSQLiteStatement clearStatement;

    private final SharedSQLiteStatement clearUnitsStatement;

    private final SharedSQLiteStatement clearGroupsStatement;

    public MonitoringDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        monitoringInsertionAdapter = new EntityInsertionAdapter<MonitoringEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final MonitoringEntity entity) {
                // Bind indexes follow the column order of createQuery: unit_id, is_hosting,
                // group_id, is_unit_update, id.
                statement.bindLong(1, entity.getUnitId());
                statement.bindLong(2, entity.isHosting() ? 1L : 0L);
                // A null group id becomes SQL NULL, which is what the IS NULL filters use to tell
                // units-tab rows from group rows.
                if (entity.getGroupId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getGroupId());
                }
                statement.bindLong(4, entity.isUnitUpdate() ? 1L : 0L);
                // The id goes to the fifth parameter, the one wrapped in nullif.
                statement.bindLong(5, entity.getId());
            }

            @Override
            public String createQuery() {
                // A zero id is written as NULL through nullif, so SQLite assigns the next row id.
                return "INSERT OR ABORT INTO `monitoring` (`unit_id`,`is_hosting`,`group_id`,`is_unit_update`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        clearStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM monitoring";
            }
        };
        clearUnitsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM monitoring WHERE is_hosting = ? AND group_id IS NULL AND is_unit_update = ?";
            }
        };
        clearGroupsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM monitoring WHERE is_hosting = ? AND group_id IS NOT NULL";
            }
        };
    }

    @Override
    public void insert(final List<MonitoringEntity> entities) {
        // Fails at once when called from a coroutine context inherited from a suspending
        // transaction without being inside that transaction.
        this.db.assertNotSuspendingTransaction();
        // All rows of the list go in under one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        this.db.beginTransaction();
        try {
            this.monitoringInsertionAdapter.insert(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The clear and the insert of the inherited logic commit together.
     */
    @Override
    public void initSession(final List<MonitoringEntity> entities) {
        // There is no assertNotSuspendingTransaction here; the clear and insert called inside each
        // run their own check.
        this.db.beginTransaction();
        try {
            super.initSession(entities);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The delete and the insert of the inherited logic commit together.
     */
    @Override
    public void updateIds(final List<MonitoringEntity> entities, final boolean isHosting,
            final boolean isUnitsTab, final boolean withUpdates) {
        this.db.beginTransaction();
        try {
            // An exception from the inherited logic skips setTransactionSuccessful, so the delete
            // is rolled back along with the failed insert and the old ids stay.
            super.updateIds(entities, isHosting, isUnitsTab, withUpdates);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void clear() {
        this.db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the shared statement is
        // given back even when the delete throws.
        final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.db.beginTransaction();
        try {
            // The count of deleted rows is not used.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearStatement.release(_stmt);
        }
    }

    @Override
    public void clearUnits(final boolean isHosting, final boolean isUnitUpdate) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearUnitsStatement.acquire();
        // Booleans are bound as 1 or 0 in the order of the placeholders: is_hosting, then
        // is_unit_update.
        _stmt.bindLong(1, isHosting ? 1L : 0L);
        _stmt.bindLong(2, isUnitUpdate ? 1L : 0L);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearUnitsStatement.release(_stmt);
        }
    }

    @Override
    public void clearGroups(final boolean isHosting) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearGroupsStatement.acquire();
        _stmt.bindLong(1, isHosting ? 1L : 0L);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.clearGroupsStatement.release(_stmt);
        }
    }

    @Override
    public List<Long> getGroupsIds(final boolean isHosting) {
        // Each of these reads hands its SQL to queryIds; where the query has a hosting flag, it
        // becomes the only parameter.
        return queryIds("SELECT DISTINCT group_id FROM monitoring WHERE is_hosting = ? AND group_id IS NOT NULL", isHosting);
    }

    @Override
    public List<Long> getUnitsTabIds(final boolean isHosting) {
        return queryIds("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = ? AND group_id IS NULL", isHosting);
    }

    @Override
    public List<Long> getUnitsTabIdsWithoutUpdates() {
        // null tells queryIds the query has no parameter to bind.
        return queryIds("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = 0 AND group_id IS NULL AND is_unit_update = 0", null);
    }

    @Override
    public List<Long> getGroupsTabIds(final boolean isHosting) {
        return queryIds("SELECT DISTINCT unit_id FROM monitoring WHERE is_hosting = ? AND group_id IS NOT NULL AND unit_id != -1", isHosting);
    }

    @Override
    public List<MonitoringEntity> getHostingUpdatedUnitsIds() {
        // Whole rows are read through queryEntities.
        return queryEntities("SELECT * FROM monitoring WHERE is_hosting = 1 AND group_id IS NULL AND is_unit_update = 1");
    }

    @Override
    public List<MonitoringEntity> getMobileUpdatedUnitsIds() {
        return queryEntities("SELECT * FROM monitoring WHERE is_hosting = 0 AND group_id IS NULL AND is_unit_update = 1");
    }

    /**
     * Reads the first column of each row as an id. The hosting flag, when given, is bound as the
     * one parameter of the query.
     */
    private List<Long> queryIds(final String sql, final Boolean isHosting) {
        // The argument count given to acquire must match the placeholders: 1 with a hosting flag,
        // 0 without.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, isHosting == null ? 0 : 1);
        if (isHosting != null) {
            _statement.bindLong(1, isHosting ? 1L : 0L);
        }
        this.db.assertNotSuspendingTransaction();
        // Queried without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // getCount sizes the list up front.
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL in the column is added to the list as null rather than skipped.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    private List<MonitoringEntity> queryEntities(final String sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Columns are found by name, since SELECT * does not fix their order; a missing column
            // throws.
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
            final int _cursorIndexOfIsHosting = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hosting");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfIsUnitUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_unit_update");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<MonitoringEntity> _result = new ArrayList<MonitoringEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
                // Integer flags read back as true for any nonzero value.
                final boolean _tmpIsHosting = _cursor.getInt(_cursorIndexOfIsHosting) != 0;
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                final boolean _tmpIsUnitUpdate = _cursor.getInt(_cursorIndexOfIsUnitUpdate) != 0;
                final MonitoringEntity _item = new MonitoringEntity(_tmpUnitId, _tmpIsHosting, _tmpGroupId, _tmpIsUnitUpdate);
                // The id is set after construction, because the constructor takes only the four
                // data columns.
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
     * Empty: no column of this table needs a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
