// Stand-in for the CC component library: a small working replacement, written from this app's calls.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer to a component call: success with named data items, or an error with a message.
 */
public class CCResult {

    /** The call succeeded. */
    static final int CODE_SUCCESS = 0;
    /** The component answered with {@link #error(String)}. */
    static final int CODE_ERROR_BY_COMPONENT = -1;
    /** No static or dynamic component has the called name. */
    static final int CODE_ERROR_NO_COMPONENT = -2;
    /** The component returned false from onCall without sending a result. */
    static final int CODE_ERROR_NO_RESULT = -3;
    /** The component promised a later answer that did not come in time. */
    static final int CODE_ERROR_TIMEOUT = -4;
    /** The component threw while handling the call. */
    static final int CODE_ERROR_EXCEPTION = -5;

    private final boolean mSuccess;
    /**
     * The code has no getter here, unlike CC, whose CCResult has getCode().
     */
    private final int mCode;
    private final String mErrorMessage;
    private final Map<String, Object> mData = new HashMap<>();

    private CCResult(boolean success, int code, String errorMessage) {
        mSuccess = success;
        mCode = code;
        mErrorMessage = errorMessage;
    }

    public static CCResult success() {
        return new CCResult(true, CODE_SUCCESS, null);
    }

    public static CCResult success(String key, Object value) {
        CCResult result = success();
        result.mData.put(key, value);
        return result;
    }

    public static CCResult error(String message) {
        return error(CODE_ERROR_BY_COMPONENT, message);
    }

    static CCResult error(int code, String message) {
        return new CCResult(false, code, message);
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** The data item stored under {@code key}, or null; cast to whatever the caller expects. */
    @SuppressWarnings("unchecked")
    public <T> T getDataItem(String key) {
        return (T) mData.get(key);
    }

    @Override
    public String toString() {
        return "CCResult{success=" + mSuccess + ", code=" + mCode + ", errorMessage=" + mErrorMessage
                + ", data=" + mData.keySet() + "}";
    }
}
