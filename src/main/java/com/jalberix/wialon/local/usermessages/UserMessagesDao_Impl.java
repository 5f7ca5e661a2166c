/*
 * Implements UserMessagesDao over a RoomDatabase with explicitly bound SQLite statements. The
 * constructor only defines the insert adapter and three shared statements. Each write checks that
 * no suspending transaction is open, acquires its statement, binds the key, runs it in a
 * transaction and releases it in finally. getMessages binds a pooled query, maps each cursor row
 * back to a UserMessageEntity and always closes the cursor. The column order bound on insert
 * matches the columns read back.
 */
package com.jalberix.wialon.local.usermessages;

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
 * Room DAO over the `userMessages` table. Every write runs in its own transaction, or joins the
 * caller's one.
 */
public final class UserMessagesDao_Impl implements UserMessagesDao {

    /**
     * The database every statement below runs on; its transactions wrap each write.
     */
    private final RoomDatabase db;

    /**
     * Binds one entity per row to the insert statement; the compiled statement is reused for every
     * row of a list.
     */
    private final EntityInsertionAdapter<UserMessageEntity> messageInsertionAdapter;

    /**
     * Compiled on first acquire and reused across calls; every acquire is paired with a release in
     * a finally block below.
     */
    private final SharedSQLiteStatement removeMessageStatement;

    private final SharedSQLiteStatement removeAllMessagesStatement;

    private final SharedSQLiteStatement setMessageReadStatement;

    public UserMessagesDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
        messageInsertionAdapter = new EntityInsertionAdapter<UserMessageEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final UserMessageEntity entity) {
                // Indexes 1 to 7 follow the column list in createQuery, so a column added or moved
                // there must move here too.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getUserId());
                statement.bindLong(3, entity.getCreationTime());
                // body is the only nullable column, so a null body is stored as SQL NULL; header
                // and type are bound as non-null strings.
                if (entity.getBody() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getBody());
                }
                statement.bindString(5, entity.getHeader());
                statement.bindString(6, entity.getType());
                // SQLite has no boolean type, so true is stored as 1 and false as 0; getMessages
                // reads any non-zero value as true.
                statement.bindLong(7, entity.isRead() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                // A message stored again for the same user replaces the earlier row.
                return "INSERT OR REPLACE INTO `userMessages` (`id`,`userId`,`creationTime`,`body`,`header`,`type`,`isRead`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        removeMessageStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Both columns form the composite primary key, so at most one row is removed, and
                // a missing message removes none.
                return "DELETE FROM userMessages WHERE id = ? AND userId = ?";
            }
        };
        removeAllMessagesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Deletes every message of this user only; other users' rows are kept.
                return "DELETE FROM userMessages WHERE userId = ?";
            }
        };
        setMessageReadStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // A message already read, or not stored, changes nothing.
                return "UPDATE userMessages SET isRead = 1 WHERE id = ? AND userId = ?";
            }
        };
    }

    @Override
    public void insert(final List<UserMessageEntity> messages) {
        // Room throws here if a suspending transaction is open, since this blocking call would not
        // join it.
        this.db.assertNotSuspendingTransaction();
        // The whole list goes in one transaction: if any row fails, setTransactionSuccessful is
        // skipped and endTransaction rolls all rows back.
        this.db.beginTransaction();
        try {
            this.messageInsertionAdapter.insert(messages);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<UserMessageEntity> getMessages(final long userId) {
        final String _sql = "SELECT * FROM userMessages WHERE userId = ? ORDER BY creationTime DESC";
        // A pooled query with one bind argument, the user id; the release in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, userId);
        this.db.assertNotSuspendingTransaction();
        // false skips copying the cursor, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Indexes are looked up once by name, so the row loop does not depend on the column
            // order of SELECT *; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "header");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            // Sized to the row count; no rows give an empty list.
            final List<UserMessageEntity> _result = new ArrayList<UserMessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                final long _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                final long _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
                final String _tmpBody;
                // A stored NULL body comes back as null, which UserMessagesStorage turns into no
                // message contents.
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final String _tmpHeader = _cursor.getString(_cursorIndexOfHeader);
                final String _tmpType = _cursor.getString(_cursorIndexOfType);
                final boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
                _result.add(new UserMessageEntity(_tmpId, _tmpUserId, _tmpCreationTime, _tmpBody, _tmpHeader, _tmpType, _tmpIsRead));
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is never left open and the query always
            // returns to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void removeMessage(final int id, final long userId) {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired and bound outside the transaction: position 1 is the message
        // id and 2 the user id, as in the DELETE.
        final SupportSQLiteStatement _stmt = this.removeMessageStatement.acquire();
        _stmt.bindLong(1, id);
        _stmt.bindLong(2, userId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Released after the transaction ends, on success or failure, so the shared statement
            // can be acquired again.
            this.removeMessageStatement.release(_stmt);
        }
    }

    @Override
    public void setMessageRead(final int id, final long userId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.setMessageReadStatement.acquire();
        _stmt.bindLong(1, id);
        _stmt.bindLong(2, userId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.setMessageReadStatement.release(_stmt);
        }
    }

    @Override
    public void removeAllMessages(final long userId) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.removeAllMessagesStatement.acquire();
        _stmt.bindLong(1, userId);
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.removeAllMessagesStatement.release(_stmt);
        }
    }

    /**
     * Empty because every column is a number, string or boolean, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
