package cn.zalvotec.msg.data.remote.request;

/**
 * JSON body of the setting saves; the password is the MD5 of the user's password.
 */
public class SaveSettingModel {
    /**
     * Gson writes field names as they are spelled, so this mix of cases is what goes into the
     * JSON.
     */
    public String account;
    public String password;
    public String DeviceId;
    public String settingValue;
    public String key;
}
