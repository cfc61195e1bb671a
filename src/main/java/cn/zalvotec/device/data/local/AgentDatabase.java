/*
 * Room database with the agent and parent tables, stored in a separate file for each account.
 * getInstance keeps one open instance for the most recent account; switching accounts closes the
 * old one on the disk IO executor and builds a new file named after the account. Reads return DAO
 * LiveData that Room refreshes when the tables change. Inserts and cleanTable are queued on the
 * disk IO executor, so they return before the rows are written.
 */
package cn.zalvotec.device.data.local;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import android.content.Context;
import androidx.annotation.NonNull;

import cn.zalvotec.base.mykvdb.KVDatabase;
import cn.zalvotec.base.utils.AppExecutors;

import java.util.List;

@Database(entities = {AgentBean.class, ParentBean.class}, version = 1, exportSchema = false)
public abstract class AgentDatabase extends RoomDatabase {
    private static AgentDatabase sInstance;
    // Static but assigned in the constructor, so it is replaced each time Room builds an instance;
    // it is set whenever sInstance exists.
    private static AppExecutors mExecutors;

    public abstract AgentDao agentDao();

    public abstract ParentDao parentDao();

    // The account of sInstance; getInstance compares it without regard to case.
    private static String sAccount = "";

    public AgentDatabase() {
        mExecutors = new AppExecutors();
    }

    public static synchronized AgentDatabase getInstance(final Context context, String account) {
        // A differently cased account string, such as "User1" and "user1", gets the already open
        // instance.
        if (sAccount.equalsIgnoreCase(account)) {
            return sInstance;
        } else {
            if (sInstance != null) {
                // The database of the previous account is closed on the disk IO thread, after the
                // tasks queued for it have run.
                final AgentDatabase previous = sInstance;
                mExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        previous.close();
                    }
                });
                // Cleared so that the block below builds a database for the new account.
                sInstance = null;
            }
            sAccount = account;
            synchronized (KVDatabase.class) {
                // sInstance is always null here, either from the start or because it was cleared
                // above, so a new database is built.
                if (sInstance == null) {
                    // The application context is passed so the database does not hold on to an
                    // Activity.
                    sInstance = buildDatabase(context.getApplicationContext(), account);
                }
            }
            return sInstance;
        }
    }


    private static AgentDatabase buildDatabase(final Context appContext, final String account) {
        // For account "u1" the file is "u1_agent_data.db", which keeps each account's data apart.
        return Room.databaseBuilder(appContext, AgentDatabase.class, account +"_agent_data.db")
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    public LiveData<List<AgentBean>> getAgentList() {
        return agentDao().queryList();
    }

    // Room does not allow writes on the main thread by default, so the insert is queued on the
    // disk IO executor.
    public void insertAgentList(final List<AgentBean> list) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                agentDao().insertList(list);
            }
        });
    }

    public LiveData<List<ParentBean>> getParentList() {
        return parentDao().queryList();
    }

    public void insertParentList(final List<ParentBean> list) {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                parentDao().insertList(list);
            }
        });
    }

    // Both tables are emptied in one queued task; observers of getAgentList and getParentList see
    // the empty lists only after it runs.
    public void cleanTable() {
        mExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                agentDao().deleteTable();
                parentDao().deleteTable();
            }
        });
    }
}
