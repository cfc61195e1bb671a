/*
 * Carries one device's server-reported position and status plus figures worked out on the client,
 * and moves it between components as a Parcel. getDataFrom refreshes the server fields of an
 * object already held, leaving address, distances, phone position, fence and neighbour links as
 * they were. Equality and hash rest on TerId alone, so a refreshed object keeps matching the same
 * set and map entries as long as TerId does not change. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, carrying the fence as Gson JSON text and leaving
 * out preDevice and nextDevice.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import cn.zalvotec.base.base.BaseModel;

/**
 * One tracked device with its latest position. The public capitalised fields are the server's
 * JSON keys; the transient fields are filled on the client. Two devices are equal when their
 * TerId is.
 */
public class Device extends BaseModel implements Parcelable {

    /**
     * The identity of the object: changing it on a device already held as a HashMap key or HashSet
     * element leaves it in the wrong bucket.
     */
    public int TerId;
    public String TerName;
    public String IMEI;
    public int RunStatus;
    public String RunStatusName;
    public double BLatitude;
    public double BLongitude;
    public double Latitude;
    public double Longitude;
    public int Direction;
    public double Speed;
    public int LocateType;
    public String LocateTime;
    public String LastComTime;
    public String StopTimeSpan;
    public int GsmRate;
    public int GpsRate;
    public int DipperRate;
    public int IndustryCode;

    /**
     * Gson skips transient fields by default, so these never come from or go to the server JSON;
     * the parcel still carries all of them except the two neighbour links.
     */
    public transient String address;
    public transient double straightLength;
    public transient double wayLength;
    public transient double phoneLat;
    public transient double phoneLog;
    /**
     * Parcelled as JSON text, so ExtraDataBean and its nested beans must stay serialisable by
     * Gson.
     */
    public transient DeviceFence.ExtraDataBean deviceFence;
    /**
     * Neighbours in list order; never parcelled.
     */
    public transient Device preDevice;
    public transient Device nextDevice;

    public Device() {
    }

    /**
     * Copies the server fields of another reply into this object, keeping the client fields.
     */
    public void getDataFrom(Device other) {
        // TerId is copied too, so taking data from a reply for another device changes this
        // object's identity; a null other throws NullPointerException.
        IsSuccess = other.IsSuccess;
        Msg = other.Msg;
        TerId = other.TerId;
        TerName = other.TerName;
        IMEI = other.IMEI;
        RunStatus = other.RunStatus;
        RunStatusName = other.RunStatusName;
        BLatitude = other.BLatitude;
        BLongitude = other.BLongitude;
        Latitude = other.Latitude;
        Longitude = other.Longitude;
        Direction = other.Direction;
        Speed = other.Speed;
        LocateType = other.LocateType;
        LocateTime = other.LocateTime;
        LastComTime = other.LastComTime;
        StopTimeSpan = other.StopTimeSpan;
        GsmRate = other.GsmRate;
        GpsRate = other.GpsRate;
        DipperRate = other.DipperRate;
        IndustryCode = other.IndustryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null and lets subclasses compare equal by TerId alone.
        if (!(o instanceof Device)) {
            return false;
        }
        return TerId == ((Device) o).TerId;
    }

    @Override
    public int hashCode() {
        // Returning TerId itself keeps the hash consistent with equals.
        return TerId;
    }

    protected Device(Parcel in) {
        // A Parcel has no field names: each read must match writeToParcel in order and type, or
        // every later value shifts. The boolean travels as one byte, non-zero meaning true.
        IsSuccess = in.readByte() != 0;
        Msg = in.readString();
        TerId = in.readInt();
        TerName = in.readString();
        IMEI = in.readString();
        RunStatus = in.readInt();
        RunStatusName = in.readString();
        BLatitude = in.readDouble();
        BLongitude = in.readDouble();
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        Direction = in.readInt();
        Speed = in.readDouble();
        LocateType = in.readInt();
        LocateTime = in.readString();
        LastComTime = in.readString();
        StopTimeSpan = in.readString();
        GsmRate = in.readInt();
        GpsRate = in.readInt();
        DipperRate = in.readInt();
        IndustryCode = in.readInt();
        address = in.readString();
        straightLength = in.readDouble();
        wayLength = in.readDouble();
        phoneLat = in.readDouble();
        phoneLog = in.readDouble();
        // A null string marks a device without a fence, matching the null written when deviceFence
        // is null.
        String fence = in.readString();
        if (fence != null) {
            deviceFence = new Gson().fromJson(fence, DeviceFence.ExtraDataBean.class);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (IsSuccess ? 1 : 0));
        dest.writeString(Msg);
        dest.writeInt(TerId);
        dest.writeString(TerName);
        dest.writeString(IMEI);
        dest.writeInt(RunStatus);
        dest.writeString(RunStatusName);
        dest.writeDouble(BLatitude);
        dest.writeDouble(BLongitude);
        dest.writeDouble(Latitude);
        dest.writeDouble(Longitude);
        dest.writeInt(Direction);
        dest.writeDouble(Speed);
        dest.writeInt(LocateType);
        dest.writeString(LocateTime);
        dest.writeString(LastComTime);
        dest.writeString(StopTimeSpan);
        dest.writeInt(GsmRate);
        dest.writeInt(GpsRate);
        dest.writeInt(DipperRate);
        dest.writeInt(IndustryCode);
        dest.writeString(address);
        dest.writeDouble(straightLength);
        dest.writeDouble(wayLength);
        dest.writeDouble(phoneLat);
        dest.writeDouble(phoneLog);
        // The fence goes through Gson so its nested beans need not be Parcelable; a fresh Gson is
        // built on each call.
        dest.writeString(deviceFence == null ? null : new Gson().toJson(deviceFence));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Device objects from a Parcel through this field, calling the protected
     * constructor above.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
