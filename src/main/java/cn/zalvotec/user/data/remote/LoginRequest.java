package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.NetRequest;

/**
 * Description 登录接口
 */
public class LoginRequest extends NetRequest<User> {

    @Override
    public String getUrl() {
        return "api/auth/Login";
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }

    @Override
    protected User onRequestFinish(String result) {
        return gson.fromJson(result, User.class);
    }

    /**
     * The error code is dropped here, so for every kind of failure callers see only IsSuccess
     * false and Msg.
     */
    @Override
    protected User onRequestError(int code, String message) {
        // On failure, returns a failed user carrying only the message, so the login screens can
        // show Msg without a null check.
        User user = new User();
        user.IsSuccess = false;
        user.Msg = message;
        return user;
    }
}
