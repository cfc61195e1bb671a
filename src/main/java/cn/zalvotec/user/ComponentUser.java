/*
 * Exposes account operations to other modules through the CC component bus: onCall dispatches on
 * the action name, reads or clears the saved login fields in SPUtil, opens the login, password and
 * add-account screens, and lists stored accounts from UserDatabase. Five SPUtil keys (account,
 * password, role, agent id, user id) form the shared login state; every branch that logs out or
 * fails clears all five together, and a successful silent login rewrites them. Actions that answer
 * at once send their CCResult and return false, while the silent login and the password and
 * add-account screens return true so the call stays open for a later result.
 */
package cn.zalvotec.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.ModifyPSWActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号管理组件
 **/
public class ComponentUser implements IComponent {

    @Override
    public String getName() {
        // CC routes calls to this component by this exact name.
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        // Branches that reach break fall through to the generic success result at the end;
        // branches that return have already sent their own result or leave it pending.
        switch (cc.getActionName()) {
            case "user_check_login_status": {
                String userName = SPUtil.getString("auto_login_account", "");
                // True only when an account is saved and does not end with "electrombiletest";
                // e.g. "" gives false, "abc" gives true, "xelectrombiletest" gives false.
                CCResult ccResult = CCResult.success("user_key_auto_login", !userName.isEmpty() && !userName.endsWith("electrombiletest"));
                CC.sendCCResult(cc.getCallId(), ccResult);
                return false;
            }
            case "user_login_without_interface": {
                // The selected user may be null, in which case loginWithoutInterface falls back to
                // the saved credentials.
                User seleteUser = cc.getParamItem("app_selete_account");
                loginWithoutInterface(cc,seleteUser);
                // Returns true because the result is sent later from the login request's
                // callbacks.
                return true;
            }
            case "user_open_login": {
                openLogin(cc);
                break;
            }
            case "user_logout"://注销登录
                // Clears all five saved login fields, so user_check_login_status then reports
                // false and user_get_user returns empty strings.
                SPUtil.putString("auto_login_account", "");
                SPUtil.putString("auto_login_password", "");
                SPUtil.putString("auto_login_role", "");
                SPUtil.putString("auto_login_agent_id", "");
                SPUtil.putString("auto_login_user_id", "");
                openLogin(cc);
                break;
            case "user_open_modifypsw"://打开修改密码界面
                openModifyPsw(cc);
                // The call id goes to the screen as the "call_id" extra, and returning true keeps
                // the call open.
                return true;
            case "user_get_user"://获取当前登录用户信息
                String account = SPUtil.getString("auto_login_account", "");
                String password = SPUtil.getString("auto_login_password", "");
                String role = SPUtil.getString("auto_login_role", "");
                String agentId = SPUtil.getString("auto_login_agent_id", "");
                String userId = SPUtil.getString("auto_login_user_id", "");
                // Fields never saved come back as empty strings, so a logged-out caller receives a
                // User with empty fields rather than null.
                User result = new User(account, password,role,agentId,userId);
                CCResult ccResult = CCResult.success("user_key_user", result);
                CC.sendCCResult(cc.getCallId(), ccResult);
                return false;
            case "user_get_login_users":
                //获取其他账号
                List<UserBean> users = UserDatabase.getInstance(cc.getContext()).getUsers();
                List<User> result_users = new ArrayList<>();
                String user_account = SPUtil.getString("auto_login_account", "");
                // Skips the account currently saved for auto-login; if nothing is saved (""),
                // every stored account is returned. Only account and password are copied into each
                // User.
                for (UserBean userBean:users){
                    if (!userBean.account.equals(user_account))
                        result_users.add(new User(userBean.account,userBean.password));
                }
                CCResult usersResult=CCResult.success("user_key_users",result_users);
                CC.sendCCResult(cc.getCallId(),usersResult);
                return false;
            case "user_open_add_account"://发起添加账号
                Context context = cc.getContext();
                Intent intent = new Intent(context, AddAccountAtivity.class);
                intent.putExtra("callId", cc.getCallId());
                // The flag is added here whatever the context is, unlike openLogin and
                // openModifyPsw; the call id travels as the "callId" extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            default:
                break;
        }

        // Reached by user_open_login, user_logout and unknown actions, which all answer with a
        // plain success.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private void openModifyPsw(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, ModifyPSWActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws at startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("call_id",cc.getCallId());
        context.startActivity(intent);
    }

    /**
     * Opens the login screen without a call id; the caller's result is the final success sent by
     * onCall.
     */
    private void openLogin(CC cc) {
        Context context = cc.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Logs in with no UI: builds the login parameters, runs the request on the computation
     * scheduler and, in the callbacks, saves or clears the login fields and completes the CC call.
     * CheckResult is suppressed because the returned Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    private void loginWithoutInterface(final CC cc,User user) {
         /*  登录逻辑 e.g.将账号信息存储到本地，账号信息持久化到数据库  */
        if (user==null){
            // With no user supplied, the saved account and password are reused; if those are
            // empty, the request goes out with empty values.
            String account = SPUtil.getString("auto_login_account", "");
            String password = SPUtil.getString("auto_login_password", "");
             user=new User(account,password);
        }
        Map<String,String> map=new HashMap<>();
        map.put("Account",user.Account);
        // Only the MD5 of the password is sent; the password as held in user is what gets saved
        // locally on success.
        map.put("password",Md5Util.encode(user.password));
        map.put("loginType","1");
        // loginType and ver are sent as fixed values with every request.
        map.put("ver","20160502");
        LoginRequest request = new LoginRequest();
        request.addParams(map);
        // A final copy is needed because user may be reassigned above, and the anonymous callbacks
        // can only capture effectively final variables.
        final User finalUser = user;
        // No observeOn is applied, so both callbacks run on a computation thread; they touch
        // SPUtil, UserGlobal, the database and CC, but no views.
        request.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User userModel) throws Exception {
                        if (userModel.IsSuccess) {
                            // A success without ExtraData completes the call but leaves the saved
                            // fields and the database unchanged.
                            if (userModel.ExtraData == null) {
                                CC.sendCCResult(cc.getCallId(), CCResult.success());
                            } else {
                                LogUtil.e("无界面登录成功,刷新登录信息："+userModel.ExtraData.Account);
                                //保存最近一次登陆信息
                                SPUtil.putString("auto_login_account", userModel.ExtraData.Account);
                                // The saved account comes from the server response, while the
                                // password, UserGlobal and the database row use the submitted
                                // values.
                                SPUtil.putString("auto_login_password", finalUser.password);
                                SPUtil.putString("auto_login_role", userModel.ExtraData.Role);
                                // String.valueOf turns a null id into the text "null" rather than
                                // an empty string.
                                SPUtil.putString("auto_login_agent_id", String.valueOf(userModel.ExtraData.AgentID));
                                SPUtil.putString("auto_login_user_id", String.valueOf(userModel.ExtraData.UserId));
                                UserGlobal.account= finalUser.Account;
                                UserGlobal.password=finalUser.password;
                                //存入数据库
                                String roles = userModel.ExtraData.Role;
                                String user_id = userModel.ExtraData.UserId;
                                UserBean userBean = new UserBean(finalUser.Account, finalUser.password, user_id, roles);
                                UserDatabase.getInstance(cc.getContext()).insertUser(userBean);

                                CC.sendCCResult(cc.getCallId(), CCResult.success());
                            }

                        } else {
                            LogUtil.e("无界面登录失败:"+userModel.Msg);
                            // A rejected login clears all five saved fields, so later status
                            // checks report logged out, and the server message becomes the error
                            // result.
                            SPUtil.putString("auto_login_account", "");
                            SPUtil.putString("auto_login_password", "");
                            SPUtil.putString("auto_login_role", "");
                            SPUtil.putString("auto_login_agent_id", "");
                            SPUtil.putString("auto_login_user_id", "");

                            CC.sendCCResult(cc.getCallId(), CCResult.error(userModel.Msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request error is handled like a rejected login: the saved fields are
                        // cleared and the error message is returned.
                        LogUtil.e("无界面登录失败:"+throwable.getMessage()+"登陆信息失效，注销登录状态");
                        SPUtil.putString("auto_login_account", "");
                        SPUtil.putString("auto_login_password", "");
                        SPUtil.putString("auto_login_role", "");
                        SPUtil.putString("auto_login_agent_id", "");
                        SPUtil.putString("auto_login_user_id", "");
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
    }
}
