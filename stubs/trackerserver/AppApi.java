/*
 * Stand-in tracker server: the app's published versions, answering the newest one with its download link.
 */
package trackerserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AppApi {

    private AppApi() {
    }

    static void register() {
        TrackerServer.on("api/app/GetNewestVersion", call -> newestVersion());
    }

    /** The highest of the published versions, compared as dotted numbers. */
    private static Object newestVersion() {
        JsonObject newest = null;
        for (JsonElement e : TrackerServer.table("appVersions")) {
            JsonObject version = e.getAsJsonObject();
            if (newest == null || compare(version.get("Version").getAsString(), newest.get("Version").getAsString()) > 0) {
                newest = version;
            }
        }
        if (newest == null) {
            return TrackerServer.result(false, "暂无版本信息");
        }
        JsonObject answer = TrackerServer.result(true, "");
        answer.add("ExtraData", newest.deepCopy());
        return answer;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
