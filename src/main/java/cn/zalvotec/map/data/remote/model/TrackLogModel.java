/*
 * Carries one track-log record as public fields that callers read and set directly, with no logic
 * of its own beyond what BaseModel adds. Position, speed, mileage, status flags and cell
 * identifiers sit side by side. Directions nests a DirectionsBean key/value pair.
 */
package cn.zalvotec.map.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

public class TrackLogModel extends BaseModel {

    public long TerId;
    public double Mileage;
    public double TotalMileage;
    public int TotalRunTime;
    public String LocateTime;
    public double Latitude;
    public double Longitude;
    public double Speed;
    public int Direction;
    public long TracklogID;
    public int PowerRate;
    public int EngineRPM;
    public boolean IsOverSpeed;
    public boolean IsLowPower;
    public int RunStatus;
    public int ACCStatus;
    public int StayTime;
    public String FaIRLocateTime;
    public int LocateType;
    public double MLatitude;
    public double MLongitude;
    public double BLatitude;
    public double BLongitude;
    public int MCC;
    public int MNC;
    public int LAC;
    public int CELL;
    public int IsCrossFence;
    public DirectionsBean Directions;
    public String CreateTime;
    public int GsmRate;
    public int GpsRate;
    public int CoolantT;
    public int DipperRate;
    public String IMEI;
    public String StayTime1;
    public String LocateTime1;

    /**
     * Pairs a numeric key with a text label, as in the example below.
     */
    public static class DirectionsBean {
        /**
         * Key : 1
         * Value : 西北
         */

        public int Key;
        public String Value;
    }
}
