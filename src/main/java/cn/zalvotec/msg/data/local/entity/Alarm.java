/*
 * Room entity for table tb_alarm that holds one alarm record per row, with its terminal, agent,
 * times and coordinates, and local read, notice and send flags. AlarmModel also uses it as the
 * element type of a page of results.
 */
package cn.zalvotec.msg.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "tb_alarm")
public class Alarm implements Serializable{
    public int AgentId;
    public String AgentName;
    public String AgentNamePath;
    public String AlarmCode;
    public String AlarmContent;
    @PrimaryKey
    @NonNull
    public int AlarmId;
    public String AlarmTime;
    public String EndTime;
    public String HandTime;
    public String IMEI;
    public int Interval;
    public String IntervalDesc;
    public int IsAlarming;
    public double Latitude;
    public double Longitude;
    public String StartTime;
    public int TerId;
    public String TerName;
    public int UserId;
    public String CreateTime;
    public boolean IsRead;
    public double MLatitude;
    public double MLongitude;
    public boolean IsNotice;
    public double BLatitude;
    public double BLongitude;
    public String PushContent;
    public boolean IsSend;
}
