/*
 * Helper over the older accountdb table that opens a writable database for each call and closes it
 * before returning. UserDatabase.copyOldDB uses getAllAccount to read the rows saved for one
 * language as UserBean objects. The other methods add, replace, delete or update rows, or drop the
 * table.
 */
package cn.zalvotec.user.data.local.olddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;

public class AccountDao {

    private AccountDB accountDB;

    public AccountDao(Context context){
        accountDB = new AccountDB(context);
    }

    /**
     * If a row with this account and language exists, every row for the account in any language is
     * deleted and the new row is then written. For example, re-saving "bob"/"en" also removes
     * "bob"/"fr".
     */
    public void insert(String account, String password,String language,String userId,String role){
        if(!isExist(account,language)){
            SQLiteDatabase db = accountDB.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("account",account);
            values.put("password",password);
            values.put("userId",userId);
            values.put("role",role);
            values.put("language",language);
            db.insert("accountdb",null,values);
            db.close();
        }else {
            delete(account);
            if(!isExist(account,language)){
                SQLiteDatabase db = accountDB.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("account",account);
                values.put("password",password);
                values.put("userId",userId);
                values.put("role",role);
                values.put("language",language);
                db.insert("accountdb",null,values);
                db.close();
            }
        }
    }

    public void delete(String account){
        SQLiteDatabase db = accountDB.getWritableDatabase();
        db.delete("accountdb","account=?",new String[]{account});
        db.close();
    }

    /**
     * Looks for any row matching both language and account. A query error is printed and reported
     * as absent.
     */
    public boolean isExist(String account,String language){
        boolean isExist = true;
        SQLiteDatabase db = accountDB.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from accountdb where language=? and account=?",new String[]{language,account});
            if(!cursor.moveToNext()){
                isExist = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return isExist;
    }

    /**
     * Changes only the password, and only on rows matching both account and language. No row is
     * added when none match.
     */
    public void update(String account,String password,String language){
        SQLiteDatabase db = accountDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("password", password);
        db.update("accountdb",values,"account=? and language=?",new String[]{account,language});
        db.close();
    }

    /**
     * Drops accountdb. An SQLException, such as when the table is already gone, is printed and
     * swallowed.
     */
    public void deleteTable(){
        SQLiteDatabase db = accountDB.getWritableDatabase();
        try{
            String sql = "DROP TABLE accountdb;";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Only account and password are read, so userId and role come back empty, and UserBean
     * lower-cases the account. The list is empty when no row has the given language.
     */
    public ArrayList<UserBean> getAllAccount(String language){
        ArrayList<UserBean> datas = new ArrayList<UserBean>();
        SQLiteDatabase db = accountDB.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from accountdb where language=?",new String[]{language});
        while (cursor.moveToNext()){
            String account = cursor.getString(cursor.getColumnIndex("account"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            UserBean userBean = new UserBean(account, password, "","");
            datas.add(userBean);
        }
        cursor.close();
        db.close();
        return datas;
    }

}
