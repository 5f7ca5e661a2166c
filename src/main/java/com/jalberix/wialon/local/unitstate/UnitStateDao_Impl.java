/*
 * Stores and reads per-unit state rows in the SQLite table trips through a Room database, with one
 * row per unit_id value. Writes go through two insertion adapters that differ only in their
 * conflict rule, three reusable statements (clear all, clear one unit, set ignition), a delete
 * built per call for a list of ids, and a superclass update run inside a transaction opened here.
 * Reads map each cursor row's eighteen columns back into a UnitStateEntity. Every write runs
 * between beginTransaction and endTransaction, and setTransactionSuccessful is reached only when
 * the write returns normally, so a thrown exception rolls the change back. Nullable fields travel
 * as SQL NULL both ways, and ignition is stored as 0 or 1.
 */
package com.jalberix.wialon.local.unitstate;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database handle plus statement objects built once in the constructor and reused by the
 * DAO methods below; unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public final class UnitStateDao_Impl extends UnitStateDao {
  /**
   * Database that every adapter, shared statement, query and transaction in this class runs on;
   * the constructor binds each prepared statement to it.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter with INSERT OR REPLACE, used only by the list overload of insertUnitState: on a
   * uniqueness conflict SQLite deletes the existing row and writes the new one instead of failing.
   */
  private final EntityInsertionAdapter<UnitStateEntity> __insertionAdapterOfUnitStateEntity;

  /**
   * Insert adapter with INSERT OR ABORT, used only by the single-entity insertUnitState: a
   * uniqueness conflict aborts the statement and raises an exception rather than overwriting the
   * stored row.
   */
  private final EntityInsertionAdapter<UnitStateEntity> __insertionAdapterOfUnitStateEntity_1;

  /**
   * Reusable statement that deletes every row of trips; callers must acquire it and release it
   * after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUnitState;

  /**
   * Reusable statement that deletes the rows of one unit_id, whose value is bound at each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearUnitState_1;

  /**
   * Reusable statement that overwrites only the ignition column for one unit_id and leaves all
   * other columns as they are.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIgnition;

  /**
   * Builds all adapters and shared statements against the given database so that later calls only
   * bind values and execute.
   */
  public UnitStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnitStateEntity = new EntityInsertionAdapter<UnitStateEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used in bind below: unit_id is 1 and
        // altitude is 18, so adding or reordering a column means renumbering every bind call.
        return "INSERT OR REPLACE INTO `trips` (`unit_id`,`from_t`,`from_x`,`from_y`,`to_t`,`to_x`,`to_y`,`state`,`ignition`,`max_speed`,`curr_speed`,`avg_speed`,`avg_speed_with_metrics`,`distance`,`distance_with_metrics`,`odometer`,`course`,`altitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitStateEntity value) {
        // unit_id is bound with no null check, unlike each of the other seventeen values.
        stmt.bindLong(1, value.getUnitId());
        // Each nullable field follows the same pattern: a null getter result binds SQL NULL, so an
        // absent value is stored as NULL rather than as 0.
        if (value.getFrom_t() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFrom_t());
        }
        if (value.getFrom_x() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getFrom_x());
        }
        if (value.getFrom_y() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getFrom_y());
        }
        if (value.getTo_t() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTo_t());
        }
        if (value.getTo_x() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getTo_x());
        }
        if (value.getTo_y() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getTo_y());
        }
        if (value.getState() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getState());
        }
        // Ignition is converted to an integer first: true becomes 1, false becomes 0 and null
        // stays NULL, matching how the read methods turn it back into a Boolean.
        final Integer _tmp;
        if (value.getIgnition() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIgnition() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getMaxSpeed() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMaxSpeed());
        }
        if (value.getCurrSpeed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getCurrSpeed());
        }
        if (value.getAvgSpeed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAvgSpeed());
        }
        if (value.getAvgSpeedWithMetrics() == null) {
          stmt.bindNull(13);
        } else {
          // The two text fields, avg_speed_with_metrics here and distance_with_metrics below, are
          // bound as strings; every other non-null value is bound as a long or a double.
          stmt.bindString(13, value.getAvgSpeedWithMetrics());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getDistance());
        }
        if (value.getDistanceWithMetrics() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDistanceWithMetrics());
        }
        if (value.getOdometer() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getOdometer());
        }
        if (value.getCourse() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCourse());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getAltitude());
        }
      }
    };
    // Binds exactly the same eighteen values as the adapter above; only the conflict clause
    // differs, so a column change has to be made in both adapters.
    this.__insertionAdapterOfUnitStateEntity_1 = new EntityInsertionAdapter<UnitStateEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and placeholder order as the REPLACE variant, so bind indexes 1 to 18
        // mean the same columns in both.
        return "INSERT OR ABORT INTO `trips` (`unit_id`,`from_t`,`from_x`,`from_y`,`to_t`,`to_x`,`to_y`,`state`,`ignition`,`max_speed`,`curr_speed`,`avg_speed`,`avg_speed_with_metrics`,`distance`,`distance_with_metrics`,`odometer`,`course`,`altitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnitStateEntity value) {
        stmt.bindLong(1, value.getUnitId());
        if (value.getFrom_t() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFrom_t());
        }
        if (value.getFrom_x() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getFrom_x());
        }
        if (value.getFrom_y() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getFrom_y());
        }
        if (value.getTo_t() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTo_t());
        }
        if (value.getTo_x() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getTo_x());
        }
        if (value.getTo_y() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getTo_y());
        }
        if (value.getState() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getState());
        }
        // Same Boolean-to-integer step as in the REPLACE adapter: true is 1, false is 0 and null
        // is NULL.
        final Integer _tmp;
        if (value.getIgnition() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIgnition() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        if (value.getMaxSpeed() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMaxSpeed());
        }
        if (value.getCurrSpeed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getCurrSpeed());
        }
        if (value.getAvgSpeed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getAvgSpeed());
        }
        if (value.getAvgSpeedWithMetrics() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAvgSpeedWithMetrics());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getDistance());
        }
        if (value.getDistanceWithMetrics() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDistanceWithMetrics());
        }
        if (value.getOdometer() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getOdometer());
        }
        if (value.getCourse() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCourse());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getAltitude());
        }
      }
    };
    // No WHERE clause, so executing this empties the whole trips table.
    this.__preparedStmtOfClearUnitState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trips";
        return _query;
      }
    };
    this.__preparedStmtOfClearUnitState_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is filled with the unit id in clearUnitState(long).
        final String _query = "DELETE FROM trips WHERE unit_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateIgnition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new ignition value and the second is the unit id;
        // updateIgnition binds them in that order.
        final String _query = "UPDATE trips SET ignition = ? WHERE unit_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertUnitState(final List<UnitStateEntity> list) {
    // Throws if the caller is running inside a suspending transaction's context, since this method
    // blocks on the database.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: if the second of three rows throws,
    // setTransactionSuccessful is never reached, endTransaction rolls back and none of the three
    // rows is kept.
    __db.beginTransaction();
    try {
      // Each entity is bound and executed in turn; an empty list executes nothing and commits an
      // empty transaction.
      __insertionAdapterOfUnitStateEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUnitState(final UnitStateEntity unitStateEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the ABORT adapter, so inserting an entity whose key already exists throws; the
      // transaction then ends without success and the exception reaches the caller.
      __insertionAdapterOfUnitStateEntity_1.insert(unitStateEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUnitState(final long unitId, final UnitStateEntity entity) {
    // The superclass method runs between begin and end here, so its changes on this database
    // commit only if it returns without throwing.
    __db.beginTransaction();
    try {
      super.updateUnitState(unitId, entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearUnitState() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken from the holder and must be handed back; the outer finally
    // releases it even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUnitState.acquire();
    try {
      // The transaction is nested inside the acquire/release try, so it always ends before the
      // statement is released.
      __db.beginTransaction();
      try {
        // Deletes all rows; on an already empty table this simply affects zero rows.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearUnitState.release(_stmt);
    }
  }

  @Override
  public void clearUnitState(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearUnitState_1.acquire();
    // Placeholder 1 receives the unit id; the value stays bound on the shared statement until it
    // is released.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // Only rows whose unit_id equals the bound id are removed; an id with no row deletes
        // nothing and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearUnitState_1.release(_stmt);
    }
  }

  @Override
  public void updateIgnition(final long id, final boolean ignition) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIgnition.acquire();
    int _argIndex = 1;
    // The boolean is stored as 1 for true and 0 for false, the same encoding the insert adapters
    // use.
    final int _tmp = ignition ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // Index 2 is the unit_id placeholder in the WHERE clause of the shared UPDATE statement.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // Changes only existing rows: if no row has this unit id, nothing is updated and no row is
        // created.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateIgnition.release(_stmt);
    }
  }

  @Override
  public UnitStateEntity getUnitState(final long id) {
    // Returns the first stored row for the given unit, or null when none exists.
    final String _sql = "SELECT * FROM trips WHERE unit_id = ?";
    // Takes a query object from Room's pool with one argument slot; it goes back to the pool in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before reading; a missing column throws
      // instead of reading the wrong position.
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfFrom_t = CursorUtil.getColumnIndexOrThrow(_cursor, "from_t");
      final int _cursorIndexOfFrom_x = CursorUtil.getColumnIndexOrThrow(_cursor, "from_x");
      final int _cursorIndexOfFrom_y = CursorUtil.getColumnIndexOrThrow(_cursor, "from_y");
      final int _cursorIndexOfTo_t = CursorUtil.getColumnIndexOrThrow(_cursor, "to_t");
      final int _cursorIndexOfTo_x = CursorUtil.getColumnIndexOrThrow(_cursor, "to_x");
      final int _cursorIndexOfTo_y = CursorUtil.getColumnIndexOrThrow(_cursor, "to_y");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "max_speed");
      final int _cursorIndexOfCurrSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_speed");
      final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_speed");
      final int _cursorIndexOfAvgSpeedWithMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_speed_with_metrics");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDistanceWithMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_with_metrics");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final UnitStateEntity _result;
      // Only the first row is read: a missing row yields null, and any further matching rows are
      // ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpUnitId;
        // unit_id is read directly as a long, while every other column is checked with isNull
        // first.
        _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
        final Long _tmpFrom_t;
        // Each nullable column becomes null when the stored value is SQL NULL, so an absent value
        // is not turned into 0 or 0.0.
        if (_cursor.isNull(_cursorIndexOfFrom_t)) {
          _tmpFrom_t = null;
        } else {
          _tmpFrom_t = _cursor.getLong(_cursorIndexOfFrom_t);
        }
        final Double _tmpFrom_x;
        if (_cursor.isNull(_cursorIndexOfFrom_x)) {
          _tmpFrom_x = null;
        } else {
          _tmpFrom_x = _cursor.getDouble(_cursorIndexOfFrom_x);
        }
        final Double _tmpFrom_y;
        if (_cursor.isNull(_cursorIndexOfFrom_y)) {
          _tmpFrom_y = null;
        } else {
          _tmpFrom_y = _cursor.getDouble(_cursorIndexOfFrom_y);
        }
        final Long _tmpTo_t;
        if (_cursor.isNull(_cursorIndexOfTo_t)) {
          _tmpTo_t = null;
        } else {
          _tmpTo_t = _cursor.getLong(_cursorIndexOfTo_t);
        }
        final Double _tmpTo_x;
        if (_cursor.isNull(_cursorIndexOfTo_x)) {
          _tmpTo_x = null;
        } else {
          _tmpTo_x = _cursor.getDouble(_cursorIndexOfTo_x);
        }
        final Double _tmpTo_y;
        if (_cursor.isNull(_cursorIndexOfTo_y)) {
          _tmpTo_y = null;
        } else {
          _tmpTo_y = _cursor.getDouble(_cursorIndexOfTo_y);
        }
        final Integer _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Boolean _tmpIgnition;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIgnition)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIgnition);
        }
        // Any non-zero stored value counts as true, for example 1 or 2, only 0 gives false, and
        // NULL gives null.
        _tmpIgnition = _tmp == null ? null : _tmp != 0;
        final Integer _tmpMaxSpeed;
        if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
          _tmpMaxSpeed = null;
        } else {
          _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        }
        final Integer _tmpCurrSpeed;
        if (_cursor.isNull(_cursorIndexOfCurrSpeed)) {
          _tmpCurrSpeed = null;
        } else {
          _tmpCurrSpeed = _cursor.getInt(_cursorIndexOfCurrSpeed);
        }
        final Integer _tmpAvgSpeed;
        if (_cursor.isNull(_cursorIndexOfAvgSpeed)) {
          _tmpAvgSpeed = null;
        } else {
          _tmpAvgSpeed = _cursor.getInt(_cursorIndexOfAvgSpeed);
        }
        final String _tmpAvgSpeedWithMetrics;
        if (_cursor.isNull(_cursorIndexOfAvgSpeedWithMetrics)) {
          _tmpAvgSpeedWithMetrics = null;
        } else {
          // The text columns are read with getString, mirroring bindString in the insert adapters.
          _tmpAvgSpeedWithMetrics = _cursor.getString(_cursorIndexOfAvgSpeedWithMetrics);
        }
        final Integer _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        }
        final String _tmpDistanceWithMetrics;
        if (_cursor.isNull(_cursorIndexOfDistanceWithMetrics)) {
          _tmpDistanceWithMetrics = null;
        } else {
          _tmpDistanceWithMetrics = _cursor.getString(_cursorIndexOfDistanceWithMetrics);
        }
        final Integer _tmpOdometer;
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _tmpOdometer = null;
        } else {
          _tmpOdometer = _cursor.getInt(_cursorIndexOfOdometer);
        }
        final Integer _tmpCourse;
        if (_cursor.isNull(_cursorIndexOfCourse)) {
          _tmpCourse = null;
        } else {
          _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
        }
        final Integer _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
        }
        // Constructor arguments follow the table's column order, so they must be kept in step with
        // UnitStateEntity's constructor.
        _result = new UnitStateEntity(_tmpUnitId,_tmpFrom_t,_tmpFrom_x,_tmpFrom_y,_tmpTo_t,_tmpTo_x,_tmpTo_y,_tmpState,_tmpIgnition,_tmpMaxSpeed,_tmpCurrSpeed,_tmpAvgSpeed,_tmpAvgSpeedWithMetrics,_tmpDistance,_tmpDistanceWithMetrics,_tmpOdometer,_tmpCourse,_tmpAltitude);
      } else {
        // Absence is reported as null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released back to the pool, on both the
      // normal path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnitStateEntity> getUnitStates() {
    // Reads every row of trips with no filter and no ordering clause, so the list follows whatever
    // order SQLite returns.
    final String _sql = "SELECT * FROM trips";
    // Zero argument slots, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_id");
      final int _cursorIndexOfFrom_t = CursorUtil.getColumnIndexOrThrow(_cursor, "from_t");
      final int _cursorIndexOfFrom_x = CursorUtil.getColumnIndexOrThrow(_cursor, "from_x");
      final int _cursorIndexOfFrom_y = CursorUtil.getColumnIndexOrThrow(_cursor, "from_y");
      final int _cursorIndexOfTo_t = CursorUtil.getColumnIndexOrThrow(_cursor, "to_t");
      final int _cursorIndexOfTo_x = CursorUtil.getColumnIndexOrThrow(_cursor, "to_x");
      final int _cursorIndexOfTo_y = CursorUtil.getColumnIndexOrThrow(_cursor, "to_y");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "ignition");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "max_speed");
      final int _cursorIndexOfCurrSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_speed");
      final int _cursorIndexOfAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_speed");
      final int _cursorIndexOfAvgSpeedWithMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_speed_with_metrics");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfDistanceWithMetrics = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_with_metrics");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "odometer");
      final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      // The list is pre-sized to the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<UnitStateEntity> _result = new ArrayList<UnitStateEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so each row, including the first, is visited
      // exactly once.
      while(_cursor.moveToNext()) {
        final UnitStateEntity _item;
        final long _tmpUnitId;
        // As in getUnitState, unit_id is read without a NULL check while the other columns are
        // checked.
        _tmpUnitId = _cursor.getLong(_cursorIndexOfUnitId);
        final Long _tmpFrom_t;
        if (_cursor.isNull(_cursorIndexOfFrom_t)) {
          _tmpFrom_t = null;
        } else {
          _tmpFrom_t = _cursor.getLong(_cursorIndexOfFrom_t);
        }
        final Double _tmpFrom_x;
        if (_cursor.isNull(_cursorIndexOfFrom_x)) {
          _tmpFrom_x = null;
        } else {
          _tmpFrom_x = _cursor.getDouble(_cursorIndexOfFrom_x);
        }
        final Double _tmpFrom_y;
        if (_cursor.isNull(_cursorIndexOfFrom_y)) {
          _tmpFrom_y = null;
        } else {
          _tmpFrom_y = _cursor.getDouble(_cursorIndexOfFrom_y);
        }
        final Long _tmpTo_t;
        if (_cursor.isNull(_cursorIndexOfTo_t)) {
          _tmpTo_t = null;
        } else {
          _tmpTo_t = _cursor.getLong(_cursorIndexOfTo_t);
        }
        final Double _tmpTo_x;
        if (_cursor.isNull(_cursorIndexOfTo_x)) {
          _tmpTo_x = null;
        } else {
          _tmpTo_x = _cursor.getDouble(_cursorIndexOfTo_x);
        }
        final Double _tmpTo_y;
        if (_cursor.isNull(_cursorIndexOfTo_y)) {
          _tmpTo_y = null;
        } else {
          _tmpTo_y = _cursor.getDouble(_cursorIndexOfTo_y);
        }
        final Integer _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getInt(_cursorIndexOfState);
        }
        final Boolean _tmpIgnition;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIgnition)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIgnition);
        }
        // Same mapping as in getUnitState: 0 is false, any other integer is true and NULL is null.
        _tmpIgnition = _tmp == null ? null : _tmp != 0;
        final Integer _tmpMaxSpeed;
        if (_cursor.isNull(_cursorIndexOfMaxSpeed)) {
          _tmpMaxSpeed = null;
        } else {
          _tmpMaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        }
        final Integer _tmpCurrSpeed;
        if (_cursor.isNull(_cursorIndexOfCurrSpeed)) {
          _tmpCurrSpeed = null;
        } else {
          _tmpCurrSpeed = _cursor.getInt(_cursorIndexOfCurrSpeed);
        }
        final Integer _tmpAvgSpeed;
        if (_cursor.isNull(_cursorIndexOfAvgSpeed)) {
          _tmpAvgSpeed = null;
        } else {
          _tmpAvgSpeed = _cursor.getInt(_cursorIndexOfAvgSpeed);
        }
        final String _tmpAvgSpeedWithMetrics;
        if (_cursor.isNull(_cursorIndexOfAvgSpeedWithMetrics)) {
          _tmpAvgSpeedWithMetrics = null;
        } else {
          _tmpAvgSpeedWithMetrics = _cursor.getString(_cursorIndexOfAvgSpeedWithMetrics);
        }
        final Integer _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        }
        final String _tmpDistanceWithMetrics;
        if (_cursor.isNull(_cursorIndexOfDistanceWithMetrics)) {
          _tmpDistanceWithMetrics = null;
        } else {
          _tmpDistanceWithMetrics = _cursor.getString(_cursorIndexOfDistanceWithMetrics);
        }
        final Integer _tmpOdometer;
        if (_cursor.isNull(_cursorIndexOfOdometer)) {
          _tmpOdometer = null;
        } else {
          _tmpOdometer = _cursor.getInt(_cursorIndexOfOdometer);
        }
        final Integer _tmpCourse;
        if (_cursor.isNull(_cursorIndexOfCourse)) {
          _tmpCourse = null;
        } else {
          _tmpCourse = _cursor.getInt(_cursorIndexOfCourse);
        }
        final Integer _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getInt(_cursorIndexOfAltitude);
        }
        // Builds one entity per row with the same argument order as the single-row query.
        _item = new UnitStateEntity(_tmpUnitId,_tmpFrom_t,_tmpFrom_x,_tmpFrom_y,_tmpTo_t,_tmpTo_x,_tmpTo_y,_tmpState,_tmpIgnition,_tmpMaxSpeed,_tmpCurrSpeed,_tmpAvgSpeed,_tmpAvgSpeedWithMetrics,_tmpDistance,_tmpDistanceWithMetrics,_tmpOdometer,_tmpCourse,_tmpAltitude);
        _result.add(_item);
      }
      // Returned only after all rows are read; the finally block still closes the cursor and
      // releases the query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteUnitStates(final List<Long> list) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled per call because the number of placeholders depends on the list: three
    // ids give "DELETE FROM trips WHERE unit_id IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM trips WHERE unit_id IN (");
    // The placeholder count equals the list size, so the loop below binds exactly one value per
    // placeholder.
    final int _inputSize = list.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call and not taken from the shared statement holders, since its text
    // changes with the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound from index 1 upward in list order; the order does not affect which rows are
    // deleted.
    for (Long _item : list) {
      // A null id binds NULL, which under SQL comparison rules matches no row, so it deletes
      // nothing while the other ids still apply.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs as one statement in a transaction, so either all matching rows are removed
    // or, on an exception, none are.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns an empty list because this DAO needs no type converters: its only non-primitive
   * mapping, ignition, is converted directly in the bind and read code.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
