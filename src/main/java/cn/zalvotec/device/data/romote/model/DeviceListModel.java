/*
 * Holds one page of devices as Gson parses it, with counts for total items, pages and page size
 * plus an untyped Context value.
 */
package cn.zalvotec.device.data.romote.model;

import cn.zalvotec.base.bean.Device;

import java.util.List;

/**
 * Description 设备列表实体
 */
public class DeviceListModel {

    public int TotalItems;
    public int CurrentPage;
    public int TotalPages;
    public int ItemsPerPage;
    public Object Context;
    public List<Device> Items;
}
