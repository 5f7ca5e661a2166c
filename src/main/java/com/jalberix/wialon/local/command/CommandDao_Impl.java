/*
 * Carries out the commands DAO on SQLite. An insertion adapter binds each entity to a prepared
 * INSERT, a shared DELETE statement clears one unit, and a pooled query reads one unit's rows back
 * into entities. insertCommands wraps the inherited clear-then-insert in an outer transaction, and
 * the transactions opened by clearCommands and insert nest inside it. The other three methods
 * first run Room's check against blocking use inside a suspending transaction of this database.
 */
package com.jalberix.wialon.local.command;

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
 * Room DAO over the `commands` table. The insert runs in its own transaction, or joins the
 * caller's one.
 */
public final class CommandDao_Impl extends CommandDao {

    /**
     * The database whose transactions every method here opens or joins.
     */
    private final RoomDatabase db;

    /**
     * Binds one entity per row of the prepared INSERT. The parameter order in bind must match the
     * column list in createQuery.
     */
    private final EntityInsertionAdapter<CommandEntity> commandInsertionAdapter;

    /**
     * One compiled DELETE reused across calls; acquire and release bracket each use.
     */
    private final SharedSQLiteStatement clearCommandsByUnitStatement;

    public CommandDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        commandInsertionAdapter = new EntityInsertionAdapter<CommandEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final CommandEntity entity) {
                // bindString refuses null, so a null text field is bound as NULL in a separate
                // branch.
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
                // access_level is NOT NULL and is always bound as a number.
                statement.bindLong(4, entity.getAccessLevel());
                if (entity.getConnectionType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getConnectionType());
                }
                statement.bindLong(6, entity.getId());
                // Binds the owning unit, which is 0 if the entity's unitId was never set.
                statement.bindLong(7, entity.getUnitId());
            }

            @Override
            public String createQuery() {
                // A zero id is written as NULL through nullif, so new rows get the next row id.
                return "INSERT OR ABORT INTO `commands` (`name`,`command_type`,`params`,`access_level`,`connection_type`,`id`,`unit_id`) VALUES (?,?,?,?,?,nullif(?, 0),?)";
            }
        };
        clearCommandsByUnitStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM commands WHERE unit_id = ?";
            }
        };
    }

    /**
     * Inserts the whole list in one transaction. If one row aborts, for example because its id is
     * already in the table, none of the list is kept.
     */
    @Override
    public void insert(final List<CommandEntity> commands) {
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
     * The clearing and the insert of the inherited logic commit together.
     */
    @Override
    public void insertCommands(final List<CommandEntity> commands) {
        // The outer transaction makes the inherited clears and insert nest inside it. The call
        // commits only if none of them failed.
        this.db.beginTransaction();
        try {
            super.insertCommands(commands);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes every row of one unit; for a unit with no rows it deletes nothing.
     */
    @Override
    public void clearCommands(final long unitId) {
        this.db.assertNotSuspendingTransaction();
        // Takes the shared statement. The release in finally returns it even when the delete
        // throws.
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
     * All commands of one unit, in no guaranteed order.
     */
    @Override
    public List<CommandEntity> getCommands(final long unitId) {
        // The query and its one bound argument come from Room's pool and are released after
        // reading.
        final String _sql = "SELECT * FROM commands WHERE unit_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, unitId);
        this.db.assertNotSuspendingTransaction();
        // The cursor is not copied and no cancellation signal is passed; the cursor is read and
        // closed here.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column indices are looked up by name once. A missing column throws before any row is
            // read.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "command_type");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfAccessLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "access_level");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
            // Sized to the row count. No rows gives an empty list, never null.
            final List<CommandEntity> _result = new ArrayList<CommandEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCommandType;
                if (_cursor.isNull(_cursorIndexOfCommandType)) {
                    _tmpCommandType = null;
                } else {
                    _tmpCommandType = _cursor.getString(_cursorIndexOfCommandType);
                }
                final String _tmpParams;
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmpParams = null;
                } else {
                    _tmpParams = _cursor.getString(_cursorIndexOfParams);
                }
                // access_level is NOT NULL, so it is read without a null check.
                final long _tmpAccessLevel = _cursor.getLong(_cursorIndexOfAccessLevel);
                final String _tmpConnectionType;
                if (_cursor.isNull(_cursorIndexOfConnectionType)) {
                    _tmpConnectionType = null;
                } else {
                    _tmpConnectionType = _cursor.getString(_cursorIndexOfConnectionType);
                }
                final CommandEntity _item = new CommandEntity(_tmpName, _tmpCommandType, _tmpParams, _tmpAccessLevel, _tmpConnectionType);
                // The row id and the unit are not constructor arguments; they are set afterwards.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setUnitId(_cursor.getLong(_cursorIndexOfUnitId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released whether reading succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column maps to a String or a long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
