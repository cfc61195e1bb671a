/*
 * Fetches the points of a device's latest trips as one NewlyTrailModel parsed by Gson; a failure
 * still yields a model, with Msg holding the error text.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;

/**
 * Description 最近行程的轨迹点
 */
public class NewlyTrailRequest extends NetRequest<NewlyTrailModel> {

    @Override
    public String getUrl() {
        return "api/track/GetNewlyTrack";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected NewlyTrailModel onRequestFinish(String result) {
        return gson.fromJson(result, NewlyTrailModel.class);
    }

    @Override
    protected NewlyTrailModel onRequestError(int code, String message) {
        // A model without points, carrying the message.
        NewlyTrailModel model = new NewlyTrailModel();
        model.Msg = message;
        return model;
    }
}
