/*
 * SQLiteOpenHelper for the older "user" database at schema version 3, whose single table accountdb
 * stores account, password, userId, role and language rows.
 */
package cn.zalvotec.user.data.local.olddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDB extends SQLiteOpenHelper {


    public AccountDB(Context context) {
        super(context, "user", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table accountdb(_id integer primary key autoincrement, account varchar(20) not null, password varchar(20) not null, userId varchar(20) not null, role varchar(20) not null, language varchar(20) not null)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it empty, so stored rows are lost on any version
        // bump.
        db.execSQL("drop table accountdb");
        onCreate(db);
    }


}
