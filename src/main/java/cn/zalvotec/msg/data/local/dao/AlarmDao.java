/*
 * Declares the Room data operations on the tb_alarm table. Inserts replace rows on key conflict,
 * and deletes and full-row updates are matched by entity key. Two queries return every alarm
 * ordered by StartTime descending, one as observable LiveData and one as an immediate list.
 */
package cn.zalvotec.msg.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.List;

@Dao
public interface AlarmDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarms(List<Alarm> alarms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarm(Alarm alarm);

    @Delete
    int deleteAll(List<Alarm> list);

    @Update
    void updateAlarmRead(List<Alarm> list);

    @Update
    void updateAlarmRead(Alarm alarm);

    @Query("select * from tb_alarm order by StartTime desc")
    LiveData<List<Alarm>> queryAlarmList();


    @Query("select * from tb_alarm order by StartTime desc")
    List<Alarm> queryForDelete();
}
