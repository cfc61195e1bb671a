/*
 * Stand-in tracker server: the user endpoints (login, password change) and the patch-log report.
 */
package trackerserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserApi {

    private UserApi() {
    }

    static void register() {
        TrackerServer.on("api/auth/Login", UserApi::login);
        TrackerServer.on("api/user/ChangePassword", UserApi::changePassword);
        TrackerServer.on("api/app/PutPatchLog", call -> {
            JsonObject log = new JsonObject();
            for (String key : new String[]{"AppVer", "PhoneOS", "PhoneModel", "DeviceId", "ResultCode", "PatchVer"}) {
                log.addProperty(key, call.param(key, ""));
            }
            TrackerServer.table("patchLogs").add(log);
            return TrackerServer.result(true, "ok");
        });
    }

    static JsonObject findUser(String account) {
        for (JsonElement e : TrackerServer.table("users")) {
            if (e.getAsJsonObject().get("Account").getAsString().equalsIgnoreCase(account)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Checks the MD5 of the stored password against the sent one. */
    private static Object login(TrackerServer.Call call) {
        JsonObject user = findUser(call.param("Account", ""));
        String password = call.param("password", "");
        if (user == null || !TrackerServer.md5(user.get("Password").getAsString()).equalsIgnoreCase(password)) {
            return TrackerServer.result(false, "用户名或密码错误");
        }
        JsonObject answer = TrackerServer.result(true, "登录成功");
        JsonObject extra = new JsonObject();
        extra.addProperty("Account", user.get("Account").getAsString());
        extra.addProperty("Role", user.get("Role").getAsString());
        extra.addProperty("AgentID", user.get("AgentID").getAsString());
        extra.addProperty("UserId", user.get("UserId").getAsString());
        answer.add("ExtraData", extra);
        return answer;
    }

    /** The app sends the old and new password in plain text. */
    private static Object changePassword(TrackerServer.Call call) {
        JsonObject user = findUser(call.param("Account", ""));
        if (user == null) {
            return TrackerServer.result(false, "用户不存在");
        }
        if (!user.get("Password").getAsString().equals(call.param("OldPassword", ""))) {
            return TrackerServer.result(false, "原密码错误");
        }
        String newPassword = call.param("NewPassword", "");
        if (newPassword.isEmpty() || !newPassword.equals(call.param("ConfirmPassword", ""))) {
            return TrackerServer.result(false, "两次输入的密码不一致");
        }
        user.addProperty("Password", newPassword);
        return TrackerServer.result(true, "修改成功");
    }
}
