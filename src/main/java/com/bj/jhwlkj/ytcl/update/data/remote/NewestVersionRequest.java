/*
 * Describes the request for the newest app version: its server path, a success body parsed into a
 * VersionModel with the base class's gson, and a failure turned into a model that carries only the
 * server's message.
 */
package com.bj.jhwlkj.ytcl.update.data.remote;

import cn.zalvotec.base.network.NetRequest;

import com.bj.jhwlkj.ytcl.update.data.remote.model.VersionModel;

/**
 * Description 获取最新版本
 */
public class NewestVersionRequest extends NetRequest<VersionModel> {
    @Override
    public String getUrl() {
        return "api/app/GetNewestVersion";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected VersionModel onRequestFinish(String result) {
        // A body of another JSON shape does not throw here when its fields simply do not match;
        // those fields are left null.
        return gson.fromJson(result, VersionModel.class);
    }

    @Override
    protected VersionModel onRequestError(int code, String message) {
        // A failed request gives a model holding only the message.
        VersionModel model = new VersionModel();
        model.Msg = message;
        return model;
    }
}
