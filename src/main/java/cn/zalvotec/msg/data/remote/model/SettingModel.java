package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

/**
 * One saved setting of the user: the warn types ("sos,ddgj,"), do-not-disturb periods or warn
 * style ("1,0" for sound, vibration).
 */
public class SettingModel extends BaseModel {
    /**
     * A comma list that may end in a trailing comma, as in "sos,ddgj,".
     */
    public String SettingValue;
}
