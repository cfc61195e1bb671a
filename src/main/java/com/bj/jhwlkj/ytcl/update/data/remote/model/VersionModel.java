package com.bj.jhwlkj.ytcl.update.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

/**
 * The newest published version of the app and where to download it.
 */
public class VersionModel extends BaseModel {

    /**
     * Null when the answer carries no data; ComponentUpdate then reports Msg instead.
     */
    public ExtraDataBean ExtraData;

    public static class ExtraDataBean {
        public String Version;
        public String DownloadUrl;
    }
}
