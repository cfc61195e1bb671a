/*
 * Tests the login, saved-account, password and user-component flows against the tracker server.
 * Small helpers build screens, type into fields, call component actions synchronously or
 * asynchronously, and read the saved accounts from the user database off the main thread. Login
 * state lives in SPUtil keys, which the tests both seed and assert. Accounts live in UserDatabase,
 * and an older AccountDao store is copied into it. Many results arrive asynchronously, so the
 * tests poll with waitFor until a screen finishes, an intent is started, a toast appears or the
 * database changes.
 */
package cn.zalvotec.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.data.local.UserDatabase;
import cn.zalvotec.user.data.local.entiry.UserBean;
import cn.zalvotec.user.data.local.olddb.AccountDao;
import cn.zalvotec.user.data.remote.LoginRequest;
import cn.zalvotec.user.ui.AddAccountAtivity;
import cn.zalvotec.user.ui.LoginActivity;
import cn.zalvotec.user.ui.ModifyPSWActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.bj.jhwlkj.ytcl.ui.MainActivity;
import com.bj.jhwlkj.ytcl.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserModuleTest extends AppTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call builds a fresh LoginActivity. It returns right after the click, before any network
     * answer.
     */
    private static LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_account, account);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /**
     * The database is read off the main thread. Account names come back in the order getUsers
     * returns them.
     */
    private static List<String> savedAccounts() throws Exception {
        List<String> accounts = new ArrayList<>();
        for (UserBean bean : offMain(() -> UserDatabase.getInstance(app()).getUsers())) {
            accounts.add(bean.account);
        }
        return accounts;
    }

    private static CCResult call(String action) {
        return CC.obtainBuilder("component_user").setActionName(action).build().call();
    }

    /** Calls an action that answers later, and returns where its answer lands. */
    private static AtomicReference<CCResult> callAsync(String action) {
        AtomicReference<CCResult> answer = new AtomicReference<>();
        CC.obtainBuilder("component_user").setActionName(action).build()
                .callAsync((cc, result) -> answer.set(result));
        return answer;
    }

    private static Intent waitForStarted() {
        // A one-element array lets the lambda store the intent, because a lambda can't assign a
        // local variable. Polling goes on until some intent has been started.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private static void saveLogin(String account, String password) {
        SPUtil.putString("auto_login_account", account);
        SPUtil.putString("auto_login_password", password);
    }

    @Test
    public void loginSavesTheUserAndOpensMain() throws Exception {
        LoginActivity activity = login("zhangsan", "123456");
        // The login answer is asynchronous, so the test waits for the screen to finish before
        // reading what was saved.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("zhangsan", SPUtil.getString("auto_login_account", ""));
        // The password is kept as typed, not hashed.
        assertEquals("123456", SPUtil.getString("auto_login_password", ""));
        assertEquals("agent", SPUtil.getString("auto_login_role", ""));
        assertEquals("1", SPUtil.getString("auto_login_agent_id", ""));
        assertEquals("101", SPUtil.getString("auto_login_user_id", ""));
        // The database write lands after the screen finishes, so it is polled. The checked
        // exception is rethrown as AssertionError because the condition lambda can't throw it.
        waitFor(() -> {
            try {
                return savedAccounts().contains("zhangsan");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void loginErrorPaths() throws Exception {
        LoginActivity activity = login("zhangsan", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // A page that is not the login's answer, as a network's sign-in page, fails the login too.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            byte[] page = "<html>sign in</html>".getBytes(StandardCharsets.UTF_8);
            // Every path answers 200 with an HTML body, so the HTTP request succeeds but the body
            // is not a login answer.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Later requests go to the portal until the base URL is restored below.
        RequestT.init("http://127.0.0.1:" + portal.getAddress().getPort() + "/", app());
        LoginActivity failed = login("zhangsan", "123456");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        portal.stop(0);
        assertFalse(failed.isFinishing());
        // Restoring the base URL from the system property makes the next logins reach the tracker
        // server again.
        RequestT.init(System.getProperty("tracker.base.url"), app());

        // Empty-field checks toast at once, without waiting on the looper, so no request is made.
        login("", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangsan", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login stops with a no-connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login("zhangsan", "123456");
        assertEquals("网络无连接", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Idling half a second confirms that nothing was saved afterwards.
        assertEquals("", SPUtil.getString("auto_login_account", ""));
    }

    @Test
    public void savedAccountsFillPickAndDelete() throws Exception {
        UserDatabase.getInstance(app()).insertUser(new UserBean("lisi", "654321", "102", "user"));
        UserDatabase.getInstance(app()).insertUser(new UserBean("zhangsan", "123456", "101", "agent"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fields fill asynchronously, showing zhangsan's account and password.
        waitFor(() -> "zhangsan".equals(text(activity, R.id.et_account)));
        assertEquals("123456", text(activity, R.id.password));

        activity.findViewById(R.id.iv_pop).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // Row 1 of the popup is lisi. Picking it fills both fields and closes the popup.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("lisi", text(activity, R.id.et_account));
        assertEquals("654321", text(activity, R.id.password));
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.iv_pop).performClick();
        // Row 0 is zhangsan; its delete button removes that account from the database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> {
            try {
                return !savedAccounts().contains("zhangsan");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, savedAccounts().size());
    }

    @Test
    public void passwordVisibilityOnTheThreeScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AddAccountAtivity add = Robolectric.buildActivity(AddAccountAtivity.class).setup().get();
        ModifyPSWActivity modify = Robolectric.buildActivity(ModifyPSWActivity.class).setup().get();
        // Each row holds the one password field of the matching screen.
        int[][] screens = {{R.id.password}, {R.id.et_add_psw}, {R.id.et_new_psw}};
        Activity[] activities = {login, add, modify};
        for (int i = 0; i < activities.length; i++) {
            CheckBox box = activities[i].findViewById(R.id.cb_password_visible);
            EditText field = activities[i].findViewById(screens[i][0]);
            box.setChecked(true);
            // Masking with TYPE_MASK_VARIATION keeps only the variation bits, dropping class bits
            // such as TYPE_CLASS_TEXT.
            assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
            box.setChecked(false);
            assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        }
    }

    @Test
    public void savedLoginGoesFromSplashToMain() {
        // With is_first_run false and a login saved, the splash is expected to go straight to
        // MainActivity.
        SPUtil.putBoolean("is_first_run", false);
        saveLogin("zhangsan", "123456");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginWithoutInterfaceRefreshesOrClearsTheSavedLogin() {
        saveLogin("zhangsan", "123456");
        // Without a parameter the action logs in with the saved account and stores the user id 101
        // again.
        assertTrue(call("user_login_without_interface").isSuccess());
        assertEquals("101", SPUtil.getString("auto_login_user_id", ""));

        // A User parameter replaces the saved login. The role "user" comes from the server's
        // answer for lisi.
        CCResult picked = CC.obtainBuilder("component_user").setActionName("user_login_without_interface")
                .addParam("app_selete_account", new User("lisi", "654321")).build().call();
        assertTrue(picked.isSuccess());
        assertEquals("lisi", SPUtil.getString("auto_login_account", ""));
        assertEquals("user", SPUtil.getString("auto_login_role", ""));

        // A saved password the server rejects makes the action fail with the server's message.
        saveLogin("lisi", "stale");
        CCResult failed = call("user_login_without_interface");
        assertFalse(failed.isSuccess());
        assertEquals("用户名或密码错误", failed.getErrorMessage());
        // The default "x" would come back for a missing key, so "" shows the keys were written
        // empty.
        assertEquals("", SPUtil.getString("auto_login_account", "x"));
        assertEquals("", SPUtil.getString("auto_login_user_id", "x"));
    }

    @Test
    public void userActionsGetLogoutAndOpenLogin() throws Exception {
        saveLogin("zhangsan", "123456");
        SPUtil.putString("auto_login_role", "agent");
        SPUtil.putString("auto_login_agent_id", "1");
        SPUtil.putString("auto_login_user_id", "101");
        // With these keys seeded, user_get_user returns the current account and user id.
        User user = call("user_get_user").getDataItem("user_key_user");
        assertEquals("zhangsan", user.Account);
        assertEquals("101", user.UserId);

        UserDatabase.getInstance(app()).insertUser(new UserBean("zhangsan", "123456", "101", "agent"));
        UserDatabase.getInstance(app()).insertUser(new UserBean("lisi", "654321", "102", "user"));
        waitFor(() -> {
            try {
                return savedAccounts().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The action reads the database, so it runs off the main thread. Of the two saved accounts
        // it returns only lisi, leaving out the logged-in zhangsan.
        List<User> others = offMain(() -> call("user_get_login_users")).getDataItem("user_key_users");
        assertEquals(1, others.size());
        assertEquals("lisi", others.get(0).Account);

        // Logout empties the saved account and password and starts LoginActivity.
        assertTrue(call("user_logout").isSuccess());
        assertEquals("", SPUtil.getString("auto_login_account", "x"));
        assertEquals("", SPUtil.getString("auto_login_password", "x"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(call("user_open_login").isSuccess());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addAccountAnswersSuccessOrLoginFail() throws Exception {
        // The answer comes only after the add-account screen finishes, which is why it is read
        // asynchronously.
        AtomicReference<CCResult> answer = callAsync("user_open_add_account");
        ActivityController<AddAccountAtivity> screen =
                Robolectric.buildActivity(AddAccountAtivity.class, waitForStarted()).setup();
        type(screen.get(), R.id.et_add_account, "lisi");
        type(screen.get(), R.id.et_add_psw, "654321");
        screen.get().findViewById(R.id.btn_confirm).performClick();
        waitFor(screen.get()::isFinishing);
        screen.pause().stop().destroy();
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get().isSuccess());
        // A confirmed add logs in as the new account.
        assertEquals("lisi", SPUtil.getString("auto_login_account", ""));

        AtomicReference<CCResult> closed = callAsync("user_open_add_account");
        ActivityController<AddAccountAtivity> second =
                Robolectric.buildActivity(AddAccountAtivity.class, waitForStarted()).setup();
        // Closing with this view adds nothing; the pending call then answers with the error
        // "loginFail".
        second.get().findViewById(R.id.tv_clean_msg).performClick();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        waitFor(() -> closed.get() != null);
        assertEquals("loginFail", closed.get().getErrorMessage());
    }

    @Test
    public void modifyPasswordChecksLocallyThenChangesIt() throws Exception {
        // The screen checks the original password against these values, as the 654321 case shows.
        UserGlobal.account = "zhangsan";
        UserGlobal.password = "123456";
        AtomicReference<CCResult> answer = callAsync("user_open_modifypsw");
        ActivityController<ModifyPSWActivity> screen =
                Robolectric.buildActivity(ModifyPSWActivity.class, waitForStarted()).setup();
        ModifyPSWActivity activity = screen.get();
        // Each row is {original, new, expected toast}. The rows cover an empty original, a wrong
        // original, an empty new, a short new, a new equal to the original, and a new containing a
        // hyphen.
        String[][] cases = {
                {"", "abcdef", activity.getS(R.string.modify_psw_psw_not_null)},
                {"654321", "abcdef", activity.getS(R.string.falsepassword)},
                {"123456", "", activity.getS(R.string.modify_psw_psw_not_null)},
                {"123456", "abc", activity.getS(R.string.lengthno)},
                {"123456", "123456", activity.getS(R.string.modify_psw_psw_not_equal)},
                {"123456", "abc-def", activity.getS(R.string.modify_psw_psw_match_regex)},
        };
        for (String[] c : cases) {
            type(activity, R.id.et_original_psw, c[0]);
            type(activity, R.id.et_new_psw, c[1]);
            activity.findViewById(R.id.btn_confirm).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A wrong original password also clears that field.
            if (c[0].equals("654321")) {
                assertEquals("", text(activity, R.id.et_original_psw));
            }
        }

        type(activity, R.id.et_original_psw, "123456");
        // abc_123 passes every check above: an underscore is accepted where a hyphen was not.
        type(activity, R.id.et_new_psw, "abc_123");
        activity.findViewById(R.id.btn_confirm).performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getS(R.string.prelogin), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
        waitFor(() -> answer.get() != null);
        assertTrue(answer.get().isSuccess());

        // Logging in with the MD5 of the new password shows the server took the change.
        // blockingFirst waits for the first response.
        LoginRequest request = new LoginRequest();
        Map<String, String> params = new HashMap<>();
        params.put("account", "zhangsan");
        params.put("password", Md5Util.encode("abc_123"));
        request.addParams(params);
        assertTrue(request.request().blockingFirst().IsSuccess);
    }

    @Test
    public void oldAccountDatabaseIsCopiedOnce() throws Exception {
        // Rows in the old store are tagged with a language. Only rows for the current language are
        // expected to be copied.
        String language = Locale.getDefault().getLanguage();
        AccountDao old = new AccountDao(app());
        old.insert("wangwu", "111111", language, "103", "user");
        // A different language tag keeps this row from being copied.
        old.insert("other", "222222", language + "x", "104", "user");
        waitFor(() -> {
            try {
                return savedAccounts().contains("wangwu");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Exactly one account, wangwu, reaches the new database.
        assertEquals(savedAccounts().toString(), 1, savedAccounts().size());
        // first_copy turns false once the copy has run.
        assertFalse(SPUtil.getBoolean("first_copy", true));
        // The old store still has its rows after the copy.
        assertNotEquals(0, old.getAllAccount(language).size());
    }
}
