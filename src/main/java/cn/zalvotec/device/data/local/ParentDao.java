/*
 * Room access to tb_parent, the breadcrumb rows: observe them in id order, which is insertion
 * order, insert a batch, or clear them.
 */
package cn.zalvotec.device.data.local;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ParentDao {

    @Query("SELECT * FROM tb_parent ORDER BY id")
    LiveData<List<ParentBean>> queryList();

    @Insert
    void insertList(List<ParentBean> list);

    @Query("DELETE FROM tb_parent")
    void deleteTable();
}
