// Stand-in for the Baidu location SDK (not available here): how the location client works.
package com.baidu.location;

public class LocationClientOption {

    String mCoorType = "gcj02";
    int mScanSpan;
    boolean mIsNeedAddress;
    boolean mIsNeedAltitude;
    boolean mIsNeedLocationDescribe;
    boolean mOpenGps;

    /** "bd09ll" gives Baidu coordinates, "gcj02" or "wgs84" the others. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; 0 gives one fix per start or request. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    /**
     * Ignored here, whereas Baidu's client then fills the address parts.
     */
    public void setIsNeedAddress(boolean need) {
        mIsNeedAddress = need;
    }

    public void setIsNeedAltitude(boolean need) {
        mIsNeedAltitude = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        mIsNeedLocationDescribe = need;
    }

    public void setOpenGps(boolean open) {
        mOpenGps = open;
    }
}
