/*
 * Room database over the UserBean table, used through one lazily built shared instance. The first
 * getInstance call builds the database and then runs copyOldDB, which moves accounts from the
 * older SQLite store into it once, guarded by a stored flag. Writes are queued on the disk IO
 * executor: insertUser, deleteUser and the migrated rows. getUserList returns Room LiveData, and
 * getUsers queries on the calling thread.
 */
package cn.zalvotec.user.data.local;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import android.content.Context;
import android.content.res.Configuration;
import androidx.annotation.NonNull;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.dao.UserDao;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.local.olddb.AccountDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Database(entities = UserBean.class, version =  3,exportSchema = false)
public abstract class UserDatabase extends RoomDatabase{
    private static final String DATABASE_NAME = "yuntu_user.db";
    private static UserDatabase sInstance;
    /**
     * Static but assigned in the constructor, which runs when Room builds the generated subclass.
     * buildDatabase therefore sets it before copyOldDB or any write uses it.
     */
    private static AppExecutors mExecutors;
    public UserDatabase() {
        mExecutors = new AppExecutors();
    }

    public abstract UserDao userDao();

    /**
     * Double-checked lock. The copy runs inside the lock right after sInstance is assigned,
     * because the tasks copyOldDB queues read sInstance.
     */
    public static UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserDatabase.class) {
                if (sInstance == null) {
                    sInstance = buildDatabase(context.getApplicationContext());
                    copyOldDB(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static UserDatabase buildDatabase(final Context appContext) {
        return Room.databaseBuilder(appContext, UserDatabase.class, DATABASE_NAME).addCallback(new Callback() {

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                super.onCreate(db);
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                super.onOpen(db);
            }
        }).build();
    }

    /**
     * Needs sInstance and mExecutors already set, as getInstance arranges. The flag is cleared
     * before any rows are read, so the copy is tried at most once even if it fails partway. Only
     * old rows whose language column equals the device locale's language code are copied, each as
     * its own queued insert.
     */
    public static void copyOldDB(Context appContext) {
        boolean first_copy = SPUtil.getBoolean("first_copy", true);
        if(!first_copy) {
            return;
        }
        SPUtil.putBoolean("first_copy",false);
        // 获取手机所选择的语言
        Configuration configuration = appContext.getResources().getConfiguration();
        Locale locale = configuration.locale;
        final String language = locale.getLanguage();
        // 旧数据库数据移入新数据库
        final AccountDao accountDao = new AccountDao(appContext);
        ArrayList<UserBean> allAccount = accountDao.getAllAccount(language);
        for (final UserBean userBean:allAccount) {

            mExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    sInstance.userDao().insertUser(userBean);
                }
            });
        }
    }

    public LiveData<List<UserBean>> getUserList() {
        return sInstance.userDao().queryUserList();
    }

    public void insertUser(final UserBean userBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                sInstance.userDao().insertUser(userBean);
            }
        });
    }

    public void deleteUser(final UserBean userBean) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                sInstance.userDao().deleteUser(userBean);
            }
        });
    }

    /**
     * Runs the query on the calling thread, unlike the writes above, which go through the
     * executor.
     */
    public List<UserBean> getUsers() {
        return sInstance.userDao().getUsers();
    }
}
