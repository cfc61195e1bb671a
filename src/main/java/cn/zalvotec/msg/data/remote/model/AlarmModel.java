/*
 * Holds one page of alarm results: paging counters plus that page's Alarm items.
 */
package cn.zalvotec.msg.data.remote.model;

import cn.zalvotec.msg.data.local.entity.Alarm;

import java.util.List;

public class AlarmModel{
    public int CurrentPage;
    public int ItemsPerPage;
    public int TotalItems;
    public int TotalPages;
    public List<Alarm> Items;
}
