package cn.zalvotec.user.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.List;

/**
 * 已登录账号表 tb_user 的读写
 */
@Dao
public interface UserDao {

    /**
     * All saved accounts, oldest first: a re-inserted account gets a new rowid, so the most
     * recent login comes last (LoginActivity reverses the list).
     */
    @Query("SELECT * FROM tb_user ORDER BY rowid")
    LiveData<List<UserBean>> queryUserList();

    /**
     * The account is the primary key and is saved again at every login, so the old row is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserBean userBean);

    /**
     * Room matches the row by primary key, the account, so only that field of the bean counts;
     * queryUserList observers then get the shorter list.
     */
    @Delete
    void deleteUser(UserBean userBean);

    /**
     * Same rows as queryUserList, read on the calling thread (not the main thread).
     */
    @Query("SELECT * FROM tb_user ORDER BY rowid")
    List<UserBean> getUsers();
}
