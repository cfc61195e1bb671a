/*
 * Carries a device's detail record, filled by Gson in DeviceInfoRequest and passable as a
 * Parcelable; thirteen scalar fields go through the parcel in one fixed order, followed by the
 * nested CarBean written as a Serializable.
 */
package cn.zalvotec.device.data.romote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Description 设备详情实体
 */
public class DeviceInfoModel implements Parcelable {

    public int TerId;
    public String IMEI;
    public String TerName;
    public String TerTypeCode;//设备的类型
    public String Mobile;
    public String Contact;
    public String Tel;
    public String PlateNo;
    public String SetupTime;
    public String BuyTime;
    public String InNetTime;
    public String ExpireTime;
    public String Remark;
    /**
     * CarBean has its own BuyTime, separate from the device-level BuyTime above.
     */
    public CarBean Car;

    /**
     * Read order must mirror writeToParcel field by field; swapping two string reads would not
     * throw but would put values into the wrong fields.
     */
    protected DeviceInfoModel(Parcel in) {
        TerId = in.readInt();
        IMEI = in.readString();
        TerName = in.readString();
        TerTypeCode = in.readString();
        Mobile = in.readString();
        Contact = in.readString();
        Tel = in.readString();
        PlateNo = in.readString();
        SetupTime = in.readString();
        BuyTime = in.readString();
        InNetTime = in.readString();
        ExpireTime = in.readString();
        Remark = in.readString();
        // readSerializable returns Object, so this cast relies on writeToParcel having written a
        // CarBean at this position.
        Car = (CarBean) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TerId);
        dest.writeString(IMEI);
        dest.writeString(TerName);
        dest.writeString(TerTypeCode);
        dest.writeString(Mobile);
        dest.writeString(Contact);
        dest.writeString(Tel);
        dest.writeString(PlateNo);
        dest.writeString(SetupTime);
        dest.writeString(BuyTime);
        dest.writeString(InNetTime);
        dest.writeString(ExpireTime);
        dest.writeString(Remark);
        // Car goes last as a Serializable, which works only because CarBean implements
        // Serializable.
        dest.writeSerializable(Car);
    }

    public static final Creator<DeviceInfoModel> CREATOR = new Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel in) {
            return new DeviceInfoModel(in);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };

    /**
     * Being Serializable is what lets writeSerializable carry this nested object inside the
     * parent's parcel.
     */
    public static class CarBean implements Serializable{
        public String VIN;
        public String BuyTime;
    }
}
