/*
 * Same request and parsing as SettingRequest, only at the do-not-disturb address.
 */
package cn.zalvotec.msg.data.remote;

/**
 * Description 免打扰设置
 */
public class DontDisturbRequest extends SettingRequest {

    @Override
    public String getUrl() {
        return "api/UserDeviceSetting/getDoNotDisturb";
    }
}
