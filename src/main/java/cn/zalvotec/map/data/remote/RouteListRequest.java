/*
 * Fetches one page of a device's trips as a RouteListModel; the caller adds the paging and
 * time-window parameters. A failure yields a model whose Items stays null and whose Msg is set.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.NetRequest;
import cn.zalvotec.map.data.remote.model.RouteListModel;

/**
 * Description 行程列表，分页
 */
public class RouteListRequest extends NetRequest<RouteListModel> {

    @Override
    public String getUrl() {
        return "api/track/GetTripPaging";
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }

    @Override
    protected RouteListModel onRequestFinish(String result) {
        // Gson fills TotalItems and Items by field name, so the model's field names must match the
        // reply's keys.
        return gson.fromJson(result, RouteListModel.class);
    }

    @Override
    protected RouteListModel onRequestError(int code, String message) {
        // An empty page carrying the message.
        RouteListModel model = new RouteListModel();
        model.Msg = message;
        return model;
    }
}
