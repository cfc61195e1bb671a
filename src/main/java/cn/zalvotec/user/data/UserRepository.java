/*
 * Runs the login and password change requests and exposes their outcome as LiveData, alongside
 * wrappers over UserDatabase for the stored account list. Each repository keeps one LiveData per
 * result plus one loading flag shared by both requests; each call returns the same object, so
 * observers registered once see every later result. Requests run on the computation scheduler and
 * deliver on the main thread because the values are set with setValue. Both requests read the
 * account and password from UserGlobal, so it must be filled before a login succeeds or a password
 * change is sent.
 */
package cn.zalvotec.user.data;

import android.annotation.SuppressLint;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.data.remote.ModifyPswRequest;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据仓库
 **/
public class UserRepository {
    private Context mContext;
    private MutableLiveData<User> mUserData;//可监听的登录返回数据
    /**
     * Set true before either request starts and false in both of its callbacks.
     */
    private MutableLiveData<Boolean> mIsLoading;
    private MutableLiveData<BaseModel> mModifyPsw;

    public UserRepository(Context context) {
        mContext = context;
        mUserData = new MutableLiveData<>();
        mIsLoading = new MutableLiveData<>();
        mModifyPsw = new MutableLiveData<>();
    }

    @SuppressLint("CheckResult")
    public LiveData<User> login(Map<String, String> params) {
        // With no network, only a toast is shown: loading is not set and the previous value of
        // mUserData is returned unchanged.
        boolean isNetworkConnection = NetworkUtil.checkNetwork(mContext);
        //看当前是否有网络连接
        if (isNetworkConnection) {
            LoginRequest request = new LoginRequest();
            request.addParams(params);
            mIsLoading.setValue(true);
            request.request()
                    .subscribeOn(Schedulers.computation())//计算层，用作于一些计算操作，如包的拆分等。
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<User>() {
                        @Override
                        public void accept(User userModel) {
                            mIsLoading.setValue(false);
                            // Every response is published, failed ones included, so observers must
                            // check IsSuccess themselves.
                            mUserData.setValue(userModel);
                            if (userModel.IsSuccess) {
                                if (userModel.ExtraData != null) {
                                    // The saved credentials come from UserGlobal, not from params,
                                    // so the caller must set UserGlobal before calling login.
                                    String account = UserGlobal.account;
                                    String password = UserGlobal.password;
                                    String role = userModel.ExtraData.Role;
                                    String user_id = userModel.ExtraData.UserId;
                                    String agentId = userModel.ExtraData.AgentID;
                                    SPUtil.putString("auto_login_account", account);
                                    SPUtil.putString("auto_login_password", password);
                                    SPUtil.putString("auto_login_role", role);
                                    SPUtil.putString("auto_login_agent_id", agentId);
                                    SPUtil.putString("auto_login_user_id", user_id);
                                    // The "electrombiletest" account is saved to SPUtil like any
                                    // other but is not added to the database.
                                    if (!"electrombiletest".equals(account)) {
                                        UserBean userBean = new UserBean(account, password, user_id, role);
                                        insertUser(userBean);
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e(throwable.getMessage());
                            mIsLoading.setValue(false);
                            // A request error publishes null, which observers must handle
                            // alongside failed responses.
                            mUserData.setValue(null);
                        }
                    });
        } else {//如果无网络
            ToastHelper.showToast("网络无连接");
        }
        return mUserData;
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }

    public LiveData<List<UserBean>> getUserList() {
        return UserDatabase.getInstance(mContext).getUserList();
    }

    public void insertUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).insertUser(userBean);
    }

    public void deleteUser(UserBean userBean) {
        UserDatabase.getInstance(mContext).deleteUser(userBean);
    }

    /**
     * Sends a password change for the account in UserGlobal, using its stored password as the old
     * one and newPsw as both the new and the confirmation value.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> modifyPsw(String newPsw) {
        ModifyPswRequest request = new ModifyPswRequest();
        Map<String, String> params = new HashMap<>();
        params.put("Account", UserGlobal.account);
        params.put("OldPassword", UserGlobal.password);
        params.put("NewPassword", newPsw);
        params.put("ConfirmPassword", newPsw);
        request.addParams(params);
        mIsLoading.setValue(true);
        request.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        mIsLoading.setValue(false);
                        mModifyPsw.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                        // A request error is turned into a BaseModel carrying a network error
                        // message, so observers always receive a model to show.
                        BaseModel baseModel = new BaseModel();
                        baseModel.Msg = "网络异常";
                        mModifyPsw.setValue(baseModel);
                    }
                });
        return mModifyPsw;
    }
}
