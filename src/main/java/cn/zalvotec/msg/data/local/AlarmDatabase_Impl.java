/*
 * Supplies Room with the alarm table's schema and the wiring AlarmDatabase needs. createOpenHelper
 * creates tb_alarm and stamps its identity hash, and onOpen sets up the invalidation tracker that
 * watches tb_alarm. alarmDao lazily builds one AlarmDao_Impl per database instance.
 */
package cn.zalvotec.msg.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.zalvotec.msg.data.local.dao.AlarmDao;
import cn.zalvotec.msg.data.local.dao.AlarmDao_Impl;

/**
 * Hand-written Room implementation of AlarmDatabase: creates tb_alarm with the columns
 * AlarmDao_Impl binds and tells the invalidation tracker of it.
 */
public final class AlarmDatabase_Impl extends AlarmDatabase {
    /**
     * Passed to RoomOpenHelper as both the identity and the legacy hash and stored in
     * room_master_table; on open, Room compares the stored value against it.
     */
    private static final String IDENTITY_HASH = "tb_alarm-v1";
    private volatile AlarmDao mAlarmDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1; validateMigration below checks nothing.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names and nullability must match what AlarmDao_Impl binds and reads;
                // AlarmId is the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tb_alarm` (`AlarmId` INTEGER NOT NULL, "
                        + "`AgentId` INTEGER NOT NULL, `AgentName` TEXT, `AgentNamePath` TEXT, `AlarmCode` TEXT, "
                        + "`AlarmContent` TEXT, `BLatitude` REAL NOT NULL, `BLongitude` REAL NOT NULL, "
                        + "`CreateTime` TEXT, `EndTime` TEXT, `HandTime` TEXT, `IMEI` TEXT, "
                        + "`Interval` INTEGER NOT NULL, `IntervalDesc` TEXT, `IsAlarming` INTEGER NOT NULL, "
                        + "`IsNotice` INTEGER NOT NULL, `IsRead` INTEGER NOT NULL, `IsSend` INTEGER NOT NULL, "
                        + "`Latitude` REAL NOT NULL, `Longitude` REAL NOT NULL, `MLatitude` REAL NOT NULL, "
                        + "`MLongitude` REAL NOT NULL, `StartTime` TEXT, `TerId` INTEGER NOT NULL, `TerName` TEXT, "
                        + "`UserId` INTEGER NOT NULL, `AlarmTime` TEXT, `PushContent` TEXT, PRIMARY KEY(`AlarmId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the hash in the file so the next open can compare it.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)",
                        new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only tb_alarm is dropped; room_master_table stays in place.
                db.execSQL("DROP TABLE IF EXISTS `tb_alarm`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Hands the open database to RoomDatabase before the tracker is set up on it;
                // without the tracker, LiveData queries would not refresh after writes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only tb_alarm is watched, so only writes to it notify observers.
        return new InvalidationTracker(this, "tb_alarm");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread();
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `tb_alarm`");
    }

    @Override
    public AlarmDao alarmDao() {
        // Double-checked locking on a volatile field: the common path takes no lock, and two first
        // callers still get the same DAO.
        if (mAlarmDao == null) {
            synchronized (this) {
                if (mAlarmDao == null) {
                    mAlarmDao = new AlarmDao_Impl(this);
                }
            }
        }
        return mAlarmDao;
    }
}
