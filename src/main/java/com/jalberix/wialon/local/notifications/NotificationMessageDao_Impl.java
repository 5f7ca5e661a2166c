/*
 * Implements NotificationMessageDao with SQL assembled in this class. queryMessages and queryNames
 * run the reads and map the cursors, update runs every UPDATE and DELETE inside its own
 * transaction, and bindArgs binds the varargs of all three to the placeholders in order. Inserts
 * go through one insertion adapter whose statement fills eleven columns. The two transactional
 * overrides open an outer transaction and call the inherited Kotlin code, whose nested calls to
 * update join it, so either every row changes or none does.
 */
package com.jalberix.wialon.local.notifications;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * Room DAO over the `notificationMessages` table. Every write runs in its own transaction, or
 * joins the caller's one; booleans are stored as 1 or 0.
 */
public final class NotificationMessageDao_Impl extends NotificationMessageDao {

    /**
     * Appended to every read, so rows whose isRemoved is NULL or 0 stay visible; the updates do
     * not use it.
     */
    private static final String NOT_REMOVED = " AND (isRemoved IS NULL OR isRemoved = 0)";

    private final RoomDatabase db;

    /**
     * One adapter serves both insert methods; bind fills its eleven placeholders in the column
     * order of createQuery.
     */
    private final EntityInsertionAdapter<NotificationMessageEntity> messageInsertionAdapter;

    public NotificationMessageDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        messageInsertionAdapter = new EntityInsertionAdapter<NotificationMessageEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final NotificationMessageEntity entity) {
                // Placeholder numbers follow the column list in createQuery, from time at 1 to id
                // at 11.
                statement.bindLong(1, entity.getTime());
                if (entity.getText() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getText());
                }
                if (entity.getNotificationName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getNotificationName());
                }
                if (entity.getUnitId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getUnitId());
                }
                statement.bindLong(5, entity.getUserId());
                if (entity.getLatitude() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getLatitude());
                }
                if (entity.getLongitude() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindDouble(7, entity.getLongitude());
                }
                statement.bindLong(8, entity.getServerHash());
                // isRead is stored as 1 or 0, while isRemoved can also hold NULL, which reads
                // treat as not removed.
                statement.bindLong(9, entity.isRead() ? 1L : 0L);
                if (entity.isRemoved() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, entity.isRemoved() ? 1L : 0L);
                }
                // id is bound last. nullif turns 0 into NULL, so an entity that was never stored
                // gets a new id from SQLite, while a nonzero id is inserted as given.
                statement.bindLong(11, entity.getId());
            }

            // SQLite treats NULLs in a unique index as distinct, so a message whose unitId is null
            // is never ignored as a duplicate.
            @Override
            public String createQuery() {
                // OR IGNORE skips a message already stored (same time, unit, user and server);
                // the single insert then reports -1 as its row id.
                return "INSERT OR IGNORE INTO `notificationMessages` (`time`,`text`,`notificationName`,`unitId`,`userId`,`latitude`,`longitude`,`serverHash`,`isRead`,`isRemoved`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
    }

    @Override
    public long insert(final NotificationMessageEntity message) {
        // Fails fast while a suspending transaction is in progress; the blocking insert then runs
        // in its own transaction, or joins one the caller already opened.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            final long _result = this.messageInsertionAdapter.insertAndReturnId(message);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insert(final List<NotificationMessageEntity> messages) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole list is written in one transaction. A duplicate is skipped without
            // stopping the rest, and an exception rolls back every row because
            // setTransactionSuccessful is never reached.
            this.messageInsertionAdapter.insert(messages);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<NotificationMessageEntity> getMessages(final long userId, final int serverHash,
            final int skip, final int limit) {
        // Arguments follow the placeholder order, so limit comes before skip: skip 0 with limit 10
        // binds LIMIT 10 OFFSET 0.
        return queryMessages("SELECT * FROM notificationMessages WHERE userId = ? AND serverHash = ?" + NOT_REMOVED + " ORDER BY time DESC LIMIT ? OFFSET ?",
                userId, serverHash, limit, skip);
    }

    @Override
    public List<NotificationMessageEntity> getMessages(final long userId, final String name,
            final int serverHash, final int skip, final int limit) {
        return queryMessages("SELECT * FROM notificationMessages WHERE userId = ? AND notificationName = ? AND serverHash = ?" + NOT_REMOVED + " ORDER BY time DESC LIMIT ? OFFSET ?",
                userId, name, serverHash, limit, skip);
    }

    @Override
    public List<NotificationMessageEntity> getUnreadMessages(final long userId, final int serverHash,
            final int limit) {
        // Unlike getMessages there is no OFFSET, so only three arguments are bound.
        return queryMessages("SELECT * FROM notificationMessages WHERE userId = ? AND serverHash = ? AND isRead = 0" + NOT_REMOVED + " ORDER BY time DESC LIMIT ?",
                userId, serverHash, limit);
    }

    @Override
    public List<String> getNotificationsNames(final long userId, final int serverHash) {
        return queryNames("SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = ? AND serverHash = ? AND notificationName IS NOT NULL" + NOT_REMOVED,
                userId, serverHash);
    }

    @Override
    public List<String> getUnreadNotificationNames(final long userId, final int serverHash) {
        return queryNames("SELECT DISTINCT notificationName FROM notificationMessages WHERE userId = ? AND serverHash = ? AND notificationName IS NOT NULL AND isRead = 0" + NOT_REMOVED,
                userId, serverHash);
    }

    @Override
    public void markAllAsRead(final long userId, final int serverHash) {
        update("UPDATE notificationMessages SET isRead = 1 WHERE userId = ? AND serverHash = ?",
                userId, serverHash);
    }

    @Override
    public void markAsReadByName(final long userId, final String name, final int serverHash) {
        update("UPDATE notificationMessages SET isRead = 1 WHERE userId = ? AND notificationName = ? AND serverHash = ?",
                userId, name, serverHash);
    }

    @Override
    public void markAsRemoved(final long userId, final int serverHash, final long time,
            final long unitId) {
        // Matches time and unitId together, the same key the unique index uses for this user and
        // server, so at most one row changes.
        update("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = ? AND serverHash = ? AND time = ? AND unitId = ?",
                userId, serverHash, time, unitId);
    }

    @Override
    public void markAsRemovedById(final long id) {
        // Used by markAsRemovedExcept, which already has the ids of the rows it read.
        update("UPDATE notificationMessages SET isRemoved = 1 WHERE id = ?", id);
    }

    @Override
    public void markAllAsRemoved(final long userId, final int serverHash) {
        update("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = ? AND serverHash = ?",
                userId, serverHash);
    }

    @Override
    public void markAsRemovedByName(final long userId, final String name, final int serverHash) {
        update("UPDATE notificationMessages SET isRemoved = 1 WHERE userId = ? AND notificationName = ? AND serverHash = ?",
                userId, name, serverHash);
    }

    /**
     * Rows are deleted in one statement; the inner select picks the newest rows to keep.
     */
    @Override
    public void limitNotificationsRows(final long userId, final int serverHash, final int limit) {
        // The user and server are bound twice, once for the outer DELETE and once for the inner
        // SELECT, and removed rows count toward the limit. Example: with 150 rows and a limit of
        // 100, the 50 oldest are deleted. A limit of 0 leaves the inner set empty, so NOT IN holds
        // for every row and all of them are deleted.
        update("DELETE FROM notificationMessages WHERE userId = ? AND serverHash = ? AND id NOT IN (SELECT id FROM notificationMessages WHERE userId = ? AND serverHash = ? ORDER BY time DESC LIMIT ?)",
                userId, serverHash, userId, serverHash, limit);
    }

    /**
     * The inherited steps commit together.
     */
    @Override
    public void markAsRemoved(final long userId, final int serverHash,
            final List<Pair<Long, Long>> messages) {
        // The inner update calls nest inside this transaction, so an exception on any pair rolls
        // back the pairs already marked.
        this.db.beginTransaction();
        try {
            super.markAsRemoved(userId, serverHash, messages);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The inherited read and updates commit together.
     */
    @Override
    public void markAsRemovedExcept(final long userId, final int serverHash, final String name,
            final List<Pair<Long, Long>> keep) {
        // If any update throws, endTransaction runs without success, and every mark made in this
        // call is undone together with the read.
        this.db.beginTransaction();
        try {
            super.markAsRemovedExcept(userId, serverHash, name, keep);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Binds each argument to the placeholder of the same position: numbers as integers, text as
     * text, null as NULL.
     */
    private static void bindArgs(final SupportSQLiteProgram statement, final Object[] args) {
        // SQLite numbers placeholders from 1, so the index is i + 1.
        for (int i = 0; i < args.length; i++) {
            final Object arg = args[i];
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof String) {
                statement.bindString(i + 1, (String) arg);
            } else {
                // Int and Long arguments become 64-bit integers; an argument that is not null, a
                // String or a Number throws ClassCastException.
                statement.bindLong(i + 1, ((Number) arg).longValue());
            }
        }
    }

    private void update(final String sql, final Object... args) {
        this.db.assertNotSuspendingTransaction();
        // The statement is compiled and bound before the transaction begins; only
        // executeUpdateDelete runs inside it.
        final SupportSQLiteStatement _stmt = this.db.compileStatement(sql);
        bindArgs(_stmt, args);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    private List<String> queryNames(final String sql, final Object... args) {
        // Acquires a pooled query sized for the argument count; release in the finally block
        // returns it to the pool even if reading fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
        bindArgs(_statement, args);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Column 0 is the only selected column, and the IS NOT NULL filter means each name
                // read here is a string.
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<NotificationMessageEntity> queryMessages(final String sql, final Object... args) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
        bindArgs(_statement, args);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query rather than taken from the
            // SELECT * order; a missing column throws.
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfNotificationName = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationName");
            final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfServerHash = CursorUtil.getColumnIndexOrThrow(_cursor, "serverHash");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<NotificationMessageEntity> _result = new ArrayList<NotificationMessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpText = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
                final String _tmpNotificationName = _cursor.isNull(_cursorIndexOfNotificationName) ? null : _cursor.getString(_cursorIndexOfNotificationName);
                // Nullable columns are checked with isNull first, so a NULL comes back as null
                // rather than as a number.
                final Long _tmpUnitId = _cursor.isNull(_cursorIndexOfUnitId) ? null : _cursor.getLong(_cursorIndexOfUnitId);
                final long _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                final Double _tmpLatitude = _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getDouble(_cursorIndexOfLatitude);
                final Double _tmpLongitude = _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getDouble(_cursorIndexOfLongitude);
                final int _tmpServerHash = _cursor.getInt(_cursorIndexOfServerHash);
                // Any nonzero integer reads as true, and an isRemoved of NULL stays null.
                final boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
                final Boolean _tmpIsRemoved = _cursor.isNull(_cursorIndexOfIsRemoved) ? null : _cursor.getInt(_cursorIndexOfIsRemoved) != 0;
                final NotificationMessageEntity _item = new NotificationMessageEntity(_tmpTime, _tmpText, _tmpNotificationName, _tmpUnitId, _tmpUserId, _tmpLatitude, _tmpLongitude, _tmpServerHash, _tmpIsRead, _tmpIsRemoved);
                // id is not a constructor parameter, so it is set after the entity is built.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Every column maps to a primitive, a boxed number or a String, so no type converter is
        // needed.
        return Collections.emptyList();
    }
}
