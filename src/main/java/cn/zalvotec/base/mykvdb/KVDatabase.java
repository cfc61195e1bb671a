package cn.zalvotec.base.mykvdb;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zalvotec.base.utils.Md5Util;

/**
 * Small key-value store of cached response bodies with the time each was saved, kept in its own
 * SharedPreferences file. Keys are stored as their MD5, so any string may serve as a key.
 */
public class KVDatabase {

    private static final String FILE_NAME = "kv_cache";
    private static final String VALUE_PREFIX = "v_";
    private static final String TIME_PREFIX = "t_";

    private final SharedPreferences mPreferences;

    public KVDatabase(Context context) {
        // The application context is kept, so the store holds no activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the value saved under key if it is younger than maxAgeMillis, otherwise null.
     */
    public String get(String key, long maxAgeMillis) {
        String hash = Md5Util.encode(key);
        String value = mPreferences.getString(VALUE_PREFIX + hash, null);
        long savedAt = mPreferences.getLong(TIME_PREFIX + hash, 0L);
        long age = System.currentTimeMillis() - savedAt;
        // A negative age means the clock moved back since saving, and it counts as stale. A
        // maxAgeMillis of 0 or less always misses. Ten minutes is 600000.
        if (value == null || age < 0 || age >= maxAgeMillis) {
            return null;
        }
        return value;
    }

    public void put(String key, String value) {
        String hash = Md5Util.encode(key);
        // Value and time go in one edit, so readers see both or neither.
        mPreferences.edit()
                .putString(VALUE_PREFIX + hash, value)
                .putLong(TIME_PREFIX + hash, System.currentTimeMillis())
                .apply();
    }
}
