// Stand-in for the Baidu panorama (street view) SDK (not available here): receives the key check result.
package com.baidu.lbsapi;

public interface MKGeneralListener {

    void onGetPermissionState(int state);
}
