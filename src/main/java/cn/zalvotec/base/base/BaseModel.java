package cn.zalvotec.base.base;

/**
 * Common part of every server reply: whether the call succeeded and the server's message. Field
 * names match the server's JSON keys.
 */
public class BaseModel {

    /**
     * Stays false when the reply lacks the key, since Gson leaves absent fields unset.
     */
    public boolean IsSuccess;
    public String Msg;

    public BaseModel() {
    }

    @Override
    public String toString() {
        return "BaseModel{IsSuccess=" + IsSuccess + ", Msg='" + Msg + "'}";
    }
}
