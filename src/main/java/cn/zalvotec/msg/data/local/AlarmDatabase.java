package cn.zalvotec.msg.data.local;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import cn.zalvotec.msg.data.local.dao.AlarmDao;

/**
 * The alarms of one user, in "<UserId>_alarm.db". Not run through Room's processor (it would
 * write a second AlarmDao_Impl); AlarmDatabase_Impl beside it is written by hand.
 */
public abstract class AlarmDatabase extends RoomDatabase {
    private static AlarmDatabase sInstance;
    private static String sUserId;

    public abstract AlarmDao alarmDao();

    /**
     * synchronized so that two threads cannot build two instances for one user.
     */
    public static synchronized AlarmDatabase getInstance(Context context, String userId) {
        // A new user replaces the instance with one on that user's file; callers holding the old
        // instance keep using the old file.
        if (sInstance == null || !userId.equals(sUserId)) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), AlarmDatabase.class,
                    userId + "_alarm.db").build();
            sUserId = userId;
        }
        return sInstance;
    }
}
