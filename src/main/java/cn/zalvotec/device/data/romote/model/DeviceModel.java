/*
 * Paged device list like DeviceListModel but extending BaseModel, so a response or a failure can
 * carry a Msg alongside the paging counts and Items.
 */
package cn.zalvotec.device.data.romote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;

import java.util.List;

/**
 * Description 设备实体
 */
public class DeviceModel extends BaseModel {

    public int TotalItems;
    public int CurrentPage;
    public int TotalPages;
    public int ItemsPerPage;

    public List<Device> Items;

}
