/*
 * Checks NetRequest against TrackerServer's data: the params of a plain request reach the server's
 * patch log, a login answer is parsed into a User, an error answer goes through onRequestError,
 * and a keyed cache answers without the server until it is told to refresh. A null from
 * onRequestError ends the stream in an error instead of emitting a value.
 */
package cn.zalvotec.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.user.data.remote.LoginRequest;

import com.bj.jhwlkj.ytcl.AppTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import trackerserver.TrackerServer;

public class NetRequestTest extends AppTestBase {

    /**
     * An anonymous StringRequest that overrides only the path, so its method and parsing come from
     * StringRequest.
     */
    private static StringRequest get(String path) {
        return new StringRequest() {
            @Override
            public String getUrl() {
                return path;
            }
        };
    }

    private static LoginRequest login(String password) {
        LoginRequest request = new LoginRequest();
        Map<String, String> params = new HashMap<>();
        params.put("account", "zhangsan");
        // The password goes out only as its MD5 hash, as Md5Util.encode gives it.
        params.put("password", Md5Util.encode(password));
        request.addParams(params);
        return request;
    }

    @Test
    public void getSendsParamsAsQuery() {
        StringRequest request = get("api/app/PutPatchLog");
        // A value with a space checks that it arrives unchanged in the server's log.
        request.addParams("AppVer", "1.0 beta");
        request.addParams("ResultCode", "1");
        request.request().blockingFirst();
        JsonObject log = TrackerServer.table("patchLogs").get(0).getAsJsonObject();
        assertEquals("1.0 beta", log.get("AppVer").getAsString());
        assertEquals("1", log.get("ResultCode").getAsString());
    }

    @Test
    public void postSendsParamsAsJsonAndParsesTheAnswer() {
        User user = login("123456").request().blockingFirst();
        assertTrue(user.IsSuccess);
        assertEquals("101", user.ExtraData.UserId);
        assertFalse(login("wrong").request().blockingFirst().IsSuccess);
    }

    @Test
    public void errorsComeThroughOnRequestError() {
        // StringRequest answers an error with its status code as text, here 404 for a path the
        // server does not know.
        assertEquals("404", get("api/none").request().blockingFirst());
        NetRequest<String> nullOnError = new NetRequest<String>() {
            @Override
            public String getUrl() {
                return "api/none";
            }

            @Override
            public int getHttpMethod() {
                return 0;
            }

            @Override
            protected String onRequestFinish(String result) {
                return result;
            }

            @Override
            protected String onRequestError(int code, String message) {
                return null;
            }
        };
        // materialize turns the error into a notification, so the test asserts that the stream
        // failed instead of having blockingFirst throw.
        assertTrue(nullOnError.request().materialize().blockingFirst().isOnError());
    }

    @Test
    public void keyedCacheAnswersUntilRefreshed() {
        // First call answers from the server and caches under the key; after the server password
        // changes, the same key still succeeds from the cache, another key misses it and is
        // refused, and the last argument set to true skips the cache, so it is refused too.
        assertTrue(login("123456").request(true, "zhangsan", 15L, false).blockingFirst().IsSuccess);
        TrackerServer.table("users").get(0).getAsJsonObject().addProperty("Password", "changed");
        assertTrue(login("123456").request(true, "zhangsan", 15L, false).blockingFirst().IsSuccess);
        assertFalse(login("123456").request(true, "other", 15L, false).blockingFirst().IsSuccess);
        assertFalse(login("123456").request(true, "zhangsan", 15L, true).blockingFirst().IsSuccess);
    }
}
