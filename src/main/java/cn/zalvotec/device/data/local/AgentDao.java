/*
 * Room access to tb_agent: observe all rows as LiveData in id order, insert a batch, or clear the
 * table.
 */
package cn.zalvotec.device.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AgentDao {

    @Query("SELECT * FROM tb_agent ORDER BY id")
    LiveData<List<AgentBean>> queryList();

    @Insert
    void insertList(List<AgentBean> list);

    @Query("DELETE FROM tb_agent")
    void deleteTable();
}
