/*
 * SettingRequest pointed at the warn-style setting; parsing and error handling are inherited.
 */
package cn.zalvotec.msg.data.remote;

/**
 * Description 提醒方式设置（声音,振动）
 */
public class WarnStyleRequest extends SettingRequest {

    @Override
    public String getUrl() {
        return "api/UserDeviceSetting/getWarnStyleSetting";
    }
}
