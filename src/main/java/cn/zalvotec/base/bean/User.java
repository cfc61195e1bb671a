package cn.zalvotec.base.bean;

import cn.zalvotec.base.base.BaseModel;

/**
 * Logged-in account, also the login reply, whose ExtraData holds the account, role, agent id and
 * user id. The password is kept in plain text and hashed where it is sent.
 */
public class User extends BaseModel {

    public String Account;
    /**
     * Lower-case unlike the other fields, so Gson maps it to a "password" JSON key.
     */
    public String password;
    public String Role;
    public String AgentID;
    public String UserId;
    /**
     * The login reply nests the account in a second User here. Read Role, AgentID and UserId from
     * ExtraData, not from the outer object.
     */
    public User ExtraData;

    public User() {
    }

    public User(String account, String password) {
        this.Account = account;
        this.password = password;
    }

    public User(String account, String password, String role, String agentId, String userId) {
        this.Account = account;
        this.password = password;
        this.Role = role;
        this.AgentID = agentId;
        this.UserId = userId;
    }
}
