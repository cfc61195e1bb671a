/*
 * Room entity for table tb_user, keyed by account and holding password, userId and role as
 * strings.
 */
package cn.zalvotec.user.data.local.entiry;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.annotation.NonNull;

@Entity(tableName = "tb_user")
public class UserBean {

    @PrimaryKey
    @NonNull
    public String account;
    public String password;
    public String userId;
    public String role;

    public UserBean(@NonNull String account, String password, String userId, String role) {
        // Lower-cased so accounts that differ only in case, such as "Admin" and "admin", share one
        // primary key.
        this.account = account.toLowerCase();
        this.password = password;
        this.userId = userId;
        this.role = role;
    }
}
