/*
 * Implements AlarmDao against a RoomDatabase using three reusable statement adapters built in the
 * constructor, one each for insert-or-replace, delete and update of Alarm rows. Every write method
 * runs its adapter inside its own transaction. The insert and update adapters map the 28 Alarm
 * fields onto numbered SQL placeholders in one fixed order, so each adapter's column list and its
 * bind calls must change together. Both read methods run the same select and turn cursor rows back
 * into Alarm objects: queryAlarmList does so inside a LiveData that reruns whenever tb_alarm
 * changes, and queryForDelete reads once on the caller's thread.
 */
package cn.zalvotec.msg.data.local.dao;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import android.database.Cursor;
import androidx.annotation.NonNull;

import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class AlarmDao_Impl implements AlarmDao {
  /**
   * Database that owns every statement, transaction and cursor used here; all three adapters are
   * built against it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR REPLACE statement once and rebinds it per Alarm, so both insert methods
   * share it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAlarm;

  /**
   * Deletes rows by AlarmId only; the other fields of the passed Alarm play no part in matching.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlarm;

  /**
   * Rewrites every column of the row whose AlarmId matches, so the passed Alarm's other fields
   * overwrite the stored values, not only its read flag.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind order here must match the column order in createQuery: placeholder n receives the nth
    // listed column.
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row already holding the same primary key AlarmId is removed and this
        // one written in its place, so re-inserting an alarm refreshes it instead of failing.
        return "INSERT OR REPLACE INTO `tb_alarm`(`AlarmId`,`AgentId`,`AgentName`,`AgentNamePath`,`AlarmCode`,`AlarmContent`,`BLatitude`,`BLongitude`,`CreateTime`,`EndTime`,`HandTime`,`IMEI`,`Interval`,`IntervalDesc`,`IsAlarming`,`IsNotice`,`IsRead`,`IsSend`,`Latitude`,`Longitude`,`MLatitude`,`MLongitude`,`StartTime`,`TerId`,`TerName`,`UserId`,`AlarmTime`,`PushContent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Primitive fields are bound directly and are never NULL; AlarmId and the other int fields
        // widen to long for bindLong.
        stmt.bindLong(1, value.AlarmId);
        stmt.bindLong(2, value.AgentId);
        // Null strings are stored as SQL NULL through bindNull, and the query methods read them
        // back as null through getString.
        if (value.AgentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AgentName);
        }
        if (value.AgentNamePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.AgentNamePath);
        }
        if (value.AlarmCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmCode);
        }
        if (value.AlarmContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.AlarmContent);
        }
        // Coordinates are primitive doubles and are always bound as REAL values, never NULL.
        stmt.bindDouble(7, value.BLatitude);
        stmt.bindDouble(8, value.BLongitude);
        if (value.CreateTime == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.CreateTime);
        }
        if (value.EndTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.EndTime);
        }
        if (value.HandTime == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.HandTime);
        }
        if (value.IMEI == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.IMEI);
        }
        stmt.bindLong(13, value.Interval);
        if (value.IntervalDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.IntervalDesc);
        }
        stmt.bindLong(15, value.IsAlarming);
        // SQLite has no boolean type, so IsNotice, IsRead and IsSend are stored as 1 for true and
        // 0 for false.
        final int _tmp;
        _tmp = value.IsNotice ? 1 : 0;
        stmt.bindLong(16, _tmp);
        final int _tmp_1;
        _tmp_1 = value.IsRead ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.IsSend ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        stmt.bindDouble(19, value.Latitude);
        stmt.bindDouble(20, value.Longitude);
        stmt.bindDouble(21, value.MLatitude);
        stmt.bindDouble(22, value.MLongitude);
        if (value.StartTime == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.StartTime);
        }
        stmt.bindLong(24, value.TerId);
        if (value.TerName == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.TerName);
        }
        stmt.bindLong(26, value.UserId);
        if (value.AlarmTime == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.AlarmTime);
        }
        if (value.PushContent == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.PushContent);
        }
      }
    };
    // Only AlarmId is bound because the delete matches on the primary key alone.
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_alarm` WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.AlarmId);
      }
    };
    // Shared by both updateAlarmRead overloads.
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement with an exception. An Alarm
        // whose AlarmId has no row matches nothing and changes no data.
        return "UPDATE OR ABORT `tb_alarm` SET `AlarmId` = ?,`AgentId` = ?,`AgentName` = ?,`AgentNamePath` = ?,`AlarmCode` = ?,`AlarmContent` = ?,`BLatitude` = ?,`BLongitude` = ?,`CreateTime` = ?,`EndTime` = ?,`HandTime` = ?,`IMEI` = ?,`Interval` = ?,`IntervalDesc` = ?,`IsAlarming` = ?,`IsNotice` = ?,`IsRead` = ?,`IsSend` = ?,`Latitude` = ?,`Longitude` = ?,`MLatitude` = ?,`MLongitude` = ?,`StartTime` = ?,`TerId` = ?,`TerName` = ?,`UserId` = ?,`AlarmTime` = ?,`PushContent` = ? WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Placeholders 1 to 28 fill the SET list in the same order as the insert binding.
        stmt.bindLong(1, value.AlarmId);
        stmt.bindLong(2, value.AgentId);
        if (value.AgentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AgentName);
        }
        if (value.AgentNamePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.AgentNamePath);
        }
        if (value.AlarmCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmCode);
        }
        if (value.AlarmContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.AlarmContent);
        }
        stmt.bindDouble(7, value.BLatitude);
        stmt.bindDouble(8, value.BLongitude);
        if (value.CreateTime == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.CreateTime);
        }
        if (value.EndTime == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.EndTime);
        }
        if (value.HandTime == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.HandTime);
        }
        if (value.IMEI == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.IMEI);
        }
        stmt.bindLong(13, value.Interval);
        if (value.IntervalDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.IntervalDesc);
        }
        stmt.bindLong(15, value.IsAlarming);
        final int _tmp;
        _tmp = value.IsNotice ? 1 : 0;
        stmt.bindLong(16, _tmp);
        final int _tmp_1;
        _tmp_1 = value.IsRead ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.IsSend ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        stmt.bindDouble(19, value.Latitude);
        stmt.bindDouble(20, value.Longitude);
        stmt.bindDouble(21, value.MLatitude);
        stmt.bindDouble(22, value.MLongitude);
        if (value.StartTime == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.StartTime);
        }
        stmt.bindLong(24, value.TerId);
        if (value.TerName == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.TerName);
        }
        stmt.bindLong(26, value.UserId);
        if (value.AlarmTime == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.AlarmTime);
        }
        if (value.PushContent == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.PushContent);
        }
        // Placeholder 29 is the WHERE key. Because AlarmId is also bound at position 1, the SET
        // writes back the same id and the row keeps its key.
        stmt.bindLong(29, value.AlarmId);
      }
    };
  }

  /**
   * An empty list opens and commits a transaction without writing any row.
   */
  @Override
  public void insertAlarms(List<Alarm> alarms) {
    // The transaction makes a batch all-or-nothing: if any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back the rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarms);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on success and on failure; it
      // commits only when it was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlarm(Alarm alarm) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were deleted. handleMultiple sums the affected-row count of each
   * per-Alarm delete, so an Alarm with no stored row adds 0. For example, three Alarms with one
   * already gone return 2, and an empty list returns 0.
   */
  @Override
  public int deleteAll(List<Alarm> list) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfAlarm.handleMultiple(list);
      __db.setTransactionSuccessful();
      // The count is fixed here, and the finally block still commits through endTransaction before
      // the caller receives it.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the full-row update to each Alarm in one transaction. The affected-row count from
   * handleMultiple is discarded, so the caller can't tell whether any row matched.
   */
  @Override
  public void updateAlarmRead(List<Alarm> list) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAlarm.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-Alarm form of the update, with the same all-columns rewrite and the same discarded
   * count from handle.
   */
  @Override
  public void updateAlarmRead(Alarm alarm) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns LiveData that queries only once observed. While it has active observers it holds the
   * full alarm list and re-reads it after each committed change to tb_alarm.
   */
  @Override
  public LiveData<List<Alarm>> queryAlarmList() {
    final String _sql = "select * from tb_alarm order by StartTime desc";
    // The statement takes 0 arguments and is acquired once, then reused by every recomputation; it
    // goes back to Room's pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Alarm>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Alarm> compute() {
        // The table observer is registered on the first compute, which runs on a background
        // executor, and the null check keeps it to one registration.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("tb_alarm") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() marks the cached list stale and schedules compute() again, which
              // re-runs the query and posts the new list to observers.
              invalidate();
            }
          };
          // A weak observer lets the tracker drop it once this LiveData source is garbage
          // collected, so an abandoned list stops receiving invalidations.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs the select on the executor thread; the cursor is closed in finally even if mapping
        // a row throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per query rather than per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a named
          // column.
          final int _cursorIndexOfAlarmId = _cursor.getColumnIndexOrThrow("AlarmId");
          final int _cursorIndexOfAgentId = _cursor.getColumnIndexOrThrow("AgentId");
          final int _cursorIndexOfAgentName = _cursor.getColumnIndexOrThrow("AgentName");
          final int _cursorIndexOfAgentNamePath = _cursor.getColumnIndexOrThrow("AgentNamePath");
          final int _cursorIndexOfAlarmCode = _cursor.getColumnIndexOrThrow("AlarmCode");
          final int _cursorIndexOfAlarmContent = _cursor.getColumnIndexOrThrow("AlarmContent");
          final int _cursorIndexOfBLatitude = _cursor.getColumnIndexOrThrow("BLatitude");
          final int _cursorIndexOfBLongitude = _cursor.getColumnIndexOrThrow("BLongitude");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("CreateTime");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("EndTime");
          final int _cursorIndexOfHandTime = _cursor.getColumnIndexOrThrow("HandTime");
          final int _cursorIndexOfIMEI = _cursor.getColumnIndexOrThrow("IMEI");
          final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("Interval");
          final int _cursorIndexOfIntervalDesc = _cursor.getColumnIndexOrThrow("IntervalDesc");
          final int _cursorIndexOfIsAlarming = _cursor.getColumnIndexOrThrow("IsAlarming");
          final int _cursorIndexOfIsNotice = _cursor.getColumnIndexOrThrow("IsNotice");
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("IsRead");
          final int _cursorIndexOfIsSend = _cursor.getColumnIndexOrThrow("IsSend");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("Latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("Longitude");
          final int _cursorIndexOfMLatitude = _cursor.getColumnIndexOrThrow("MLatitude");
          final int _cursorIndexOfMLongitude = _cursor.getColumnIndexOrThrow("MLongitude");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("StartTime");
          final int _cursorIndexOfTerId = _cursor.getColumnIndexOrThrow("TerId");
          final int _cursorIndexOfTerName = _cursor.getColumnIndexOrThrow("TerName");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("UserId");
          final int _cursorIndexOfAlarmTime = _cursor.getColumnIndexOrThrow("AlarmTime");
          final int _cursorIndexOfPushContent = _cursor.getColumnIndexOrThrow("PushContent");
          // Sized from the row count to avoid regrowth; an empty table yields an empty list, never
          // null.
          final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Alarm _item;
            _item = new Alarm();
            // Integer columns are read with getInt to match the int fields written through
            // bindLong.
            _item.AlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
            _item.AgentId = _cursor.getInt(_cursorIndexOfAgentId);
            _item.AgentName = _cursor.getString(_cursorIndexOfAgentName);
            _item.AgentNamePath = _cursor.getString(_cursorIndexOfAgentNamePath);
            _item.AlarmCode = _cursor.getString(_cursorIndexOfAlarmCode);
            _item.AlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
            _item.BLatitude = _cursor.getDouble(_cursorIndexOfBLatitude);
            _item.BLongitude = _cursor.getDouble(_cursorIndexOfBLongitude);
            _item.CreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            _item.EndTime = _cursor.getString(_cursorIndexOfEndTime);
            _item.HandTime = _cursor.getString(_cursorIndexOfHandTime);
            _item.IMEI = _cursor.getString(_cursorIndexOfIMEI);
            _item.Interval = _cursor.getInt(_cursorIndexOfInterval);
            _item.IntervalDesc = _cursor.getString(_cursorIndexOfIntervalDesc);
            _item.IsAlarming = _cursor.getInt(_cursorIndexOfIsAlarming);
            // Stored flags become booleans by comparison with 0, so 1 reads as true and 0 as
            // false, and any other nonzero stored value, such as 2, also reads as true.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNotice);
            _item.IsNotice = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _item.IsRead = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSend);
            _item.IsSend = _tmp_2 != 0;
            _item.Latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.Longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.MLatitude = _cursor.getDouble(_cursorIndexOfMLatitude);
            _item.MLongitude = _cursor.getDouble(_cursorIndexOfMLongitude);
            _item.StartTime = _cursor.getString(_cursorIndexOfStartTime);
            _item.TerId = _cursor.getInt(_cursorIndexOfTerId);
            _item.TerName = _cursor.getString(_cursorIndexOfTerName);
            _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.AlarmTime = _cursor.getString(_cursorIndexOfAlarmTime);
            _item.PushContent = _cursor.getString(_cursorIndexOfPushContent);
            _result.add(_item);
          }
          // This list becomes the LiveData's value, in descending StartTime order as the SQL sets
          // it.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this source is finalized, because compute() may
      // need it again after any later invalidation.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Reads the same rows synchronously on the caller's thread and returns a snapshot that doesn't
   * follow later changes; the row mapping mirrors compute() above.
   */
  @Override
  public List<Alarm> queryForDelete() {
    final String _sql = "select * from tb_alarm order by StartTime desc";
    // Acquired per call because nothing reuses it after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAlarmId = _cursor.getColumnIndexOrThrow("AlarmId");
      final int _cursorIndexOfAgentId = _cursor.getColumnIndexOrThrow("AgentId");
      final int _cursorIndexOfAgentName = _cursor.getColumnIndexOrThrow("AgentName");
      final int _cursorIndexOfAgentNamePath = _cursor.getColumnIndexOrThrow("AgentNamePath");
      final int _cursorIndexOfAlarmCode = _cursor.getColumnIndexOrThrow("AlarmCode");
      final int _cursorIndexOfAlarmContent = _cursor.getColumnIndexOrThrow("AlarmContent");
      final int _cursorIndexOfBLatitude = _cursor.getColumnIndexOrThrow("BLatitude");
      final int _cursorIndexOfBLongitude = _cursor.getColumnIndexOrThrow("BLongitude");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("CreateTime");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("EndTime");
      final int _cursorIndexOfHandTime = _cursor.getColumnIndexOrThrow("HandTime");
      final int _cursorIndexOfIMEI = _cursor.getColumnIndexOrThrow("IMEI");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("Interval");
      final int _cursorIndexOfIntervalDesc = _cursor.getColumnIndexOrThrow("IntervalDesc");
      final int _cursorIndexOfIsAlarming = _cursor.getColumnIndexOrThrow("IsAlarming");
      final int _cursorIndexOfIsNotice = _cursor.getColumnIndexOrThrow("IsNotice");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("IsRead");
      final int _cursorIndexOfIsSend = _cursor.getColumnIndexOrThrow("IsSend");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("Latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("Longitude");
      final int _cursorIndexOfMLatitude = _cursor.getColumnIndexOrThrow("MLatitude");
      final int _cursorIndexOfMLongitude = _cursor.getColumnIndexOrThrow("MLongitude");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("StartTime");
      final int _cursorIndexOfTerId = _cursor.getColumnIndexOrThrow("TerId");
      final int _cursorIndexOfTerName = _cursor.getColumnIndexOrThrow("TerName");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("UserId");
      final int _cursorIndexOfAlarmTime = _cursor.getColumnIndexOrThrow("AlarmTime");
      final int _cursorIndexOfPushContent = _cursor.getColumnIndexOrThrow("PushContent");
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      // Each row becomes an independent Alarm, so edits to the returned objects reach the database
      // only when passed back to an update or delete method.
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        _item.AlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        _item.AgentId = _cursor.getInt(_cursorIndexOfAgentId);
        _item.AgentName = _cursor.getString(_cursorIndexOfAgentName);
        _item.AgentNamePath = _cursor.getString(_cursorIndexOfAgentNamePath);
        _item.AlarmCode = _cursor.getString(_cursorIndexOfAlarmCode);
        _item.AlarmContent = _cursor.getString(_cursorIndexOfAlarmContent);
        _item.BLatitude = _cursor.getDouble(_cursorIndexOfBLatitude);
        _item.BLongitude = _cursor.getDouble(_cursorIndexOfBLongitude);
        _item.CreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        _item.EndTime = _cursor.getString(_cursorIndexOfEndTime);
        _item.HandTime = _cursor.getString(_cursorIndexOfHandTime);
        _item.IMEI = _cursor.getString(_cursorIndexOfIMEI);
        _item.Interval = _cursor.getInt(_cursorIndexOfInterval);
        _item.IntervalDesc = _cursor.getString(_cursorIndexOfIntervalDesc);
        _item.IsAlarming = _cursor.getInt(_cursorIndexOfIsAlarming);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsNotice);
        _item.IsNotice = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _item.IsRead = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSend);
        _item.IsSend = _tmp_2 != 0;
        _item.Latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.Longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.MLatitude = _cursor.getDouble(_cursorIndexOfMLatitude);
        _item.MLongitude = _cursor.getDouble(_cursorIndexOfMLongitude);
        _item.StartTime = _cursor.getString(_cursorIndexOfStartTime);
        _item.TerId = _cursor.getInt(_cursorIndexOfTerId);
        _item.TerName = _cursor.getString(_cursorIndexOfTerName);
        _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.AlarmTime = _cursor.getString(_cursorIndexOfAlarmTime);
        _item.PushContent = _cursor.getString(_cursorIndexOfPushContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData path, the statement is released right after the cursor closes, since
      // this call runs the query only once.
      _statement.release();
    }
  }
}
