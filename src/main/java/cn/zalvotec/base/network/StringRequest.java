package cn.zalvotec.base.network;

/**
 * Request whose result is the raw response body; subclasses give only the path. GET unless
 * getHttpMethod() is overridden; on an error the result is the HTTP code as text ("-1" when the
 * server could not be reached).
 */
public abstract class StringRequest extends NetRequest<String> {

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
        // The message is dropped: a 404 yields "404", and an unreachable server yields "-1".
        return String.valueOf(code);
    }
}
