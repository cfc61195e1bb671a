/*
 * Shows a map with the phone's position and a planned route from the phone to a tracked device,
 * and keeps that device's data current. onCreateView builds the map, starts continuous location
 * and begins a poll that repeats every 30 seconds. Each poll fetches the device's latest status
 * and coordinates and replans the route. Each plan result stores the road distance, fetches the
 * device address and hands the device to the dynamic-trace component. Location fixes, poll results
 * and plan results all write into the one Device given through setTraceTarget, so it has to be set
 * before those callbacks run.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.RoutePlanListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

public class TraceMapFragment extends Fragment implements View.OnClickListener {
    private View mRootView;
    private RelativeLayout mMapContainer;
    private IMapView mIMapView;
    private IGeolocation mIGeolocation;
    private LocationData mLocationData;
    private boolean trafficEnable = false;
    private CheckBox mTrafficEnableShow;
    private CheckBox mapTypShow;
    private boolean mapTypeNormal = true;
    private Device mSelectedDevice = null;
    private boolean isMapLoaded = false;
    Handler mHandler = new Handler();
    /**
     * The first run comes from the post in onCreateView; after that it reschedules itself every
     * 30000 ms until onDestroy removes it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getSelectedDeviceDigital();
            mHandler.postDelayed(this, 30000);
        }
    };

    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            // A fix that arrived before the map finished loading is shown now from mLocationData.
            isMapLoaded = true;
            showPhoneLocation();
        }
    };

    LocateListener mLocateListener = new LocateListener() {

        @Override
        public void receiveLocationData(LocationData locationData) {
            LogUtil.e("定位结果：纬 " + locationData.latitude + "，经 " + locationData.longitude);
            mLocationData = locationData;
            // Before the map loads, the fix is only stored; onMapLoaded shows it.
            if (isMapLoaded) {
                showPhoneLocation();
            }

            // Straight-line distance from the phone to the device's B coordinates, stored on the
            // device along with the phone position.
            double straightLength = mIMapView.getDistance(mLocationData, new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude));
            mSelectedDevice.straightLength =straightLength;
            mSelectedDevice.phoneLat = locationData.latitude;
            mSelectedDevice.phoneLog = locationData.longitude;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is built once and reused when the view is recreated, so the map, location
        // client, route search and poll are each set up only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);
            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);
            initMapView();
            initLocation();
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_panorama, R.id.rl_map_type, R.id.rl_lukuang);
            mIMapView.initRoutePlanSerach(R.mipmap.icon_start,R.mipmap.icon_end, Color.BLUE,new RoutePlanListener(){
                @Override
                public void routePlanResult(boolean issuccess,double distance) {
                    // A failed plan keeps the previous wayLength but still goes on to fetch the
                    // address, so the trace component is called either way.
                    if(!issuccess){
                        ToastHelper.showToast(getString(R.string.nav_route_plan_failed));
                    }else{
                        mSelectedDevice.wayLength = distance;
                    }
                    getDeviceAddress();
                }
            });
            mHandler.post(mRunnable);
        }
        return mRootView;
    }

    private void getSelectedDeviceDigital() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", mSelectedDevice)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    // The fetched Device supplies only these fields; they are copied onto
                    // mSelectedDevice so the other callbacks see them.
                    Device device = result.getDataItem("device_key_device_digital");
                    mSelectedDevice.RunStatus = device.RunStatus;//设备当前状态
                    mSelectedDevice.BLatitude = device.BLatitude;
                    mSelectedDevice.BLongitude = device.BLongitude;
                    mSelectedDevice.Latitude = device.Latitude;
                    mSelectedDevice.Longitude = device.Longitude;
                    LocationData busLocaData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                    // Each poll replans the route from the last phone fix to the device's new
                    // position; before the first fix there is no start, and that fix plans it.
                    if (mLocationData != null) {
                        mIMapView.serachPlan(mLocationData,busLocaData);
                    }
                }
            }
        });
    }

    private void getDeviceAddress() {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", mSelectedDevice.Latitude + "," + mSelectedDevice.Longitude)
                .cancelOnDestroyWith(this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mSelectedDevice.address = address;
                    // Once the address is stored, the updated device is passed on with a
                    // synchronous call.
                    CC.obtainBuilder("component_dynamic_trace")
                            .addParam("trace_key_device", mSelectedDevice)
                            .build().call();
                }
            }
        });
    }

    private void initMapView() {
        // The map instance gets the application context, while createMapView below gets the
        // fragment's context.
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        mIMapView.zoomScaleControlsEnable(false);
    }

    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        // Continuous mode keeps delivering fixes to mLocateListener until onDestroy stops it.
        mIGeolocation.initLocationClient(MapFactory.POSITION_TYPE_CONTINUOUSLY);
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Wires each id under mRootView to onClick, so every id passed must exist in fragment_map.
     */
    private void addListener(@IdRes int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.device_location) {
            mIMapView.setCenter(new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude));
        } else if (id == R.id.rl_lukuang) {
            // Flips the flag, applies it to the map and mirrors it on the checkbox.
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            // The checkbox takes the old value before the flip: starting from true, one press
            // checks it and sets the map type to false, and a second press unchecks it and returns
            // to true.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        }
    }

    /**
     * Cleared after the first fix is shown, so only that fix recentres the map and plans a route
     * here; later routes come from the poll.
     */
    boolean isFirstLocation = true;

    private void showPhoneLocation() {
        if (mLocationData != null) {
            // A new marker view is inflated on each call and handed to setMyLocation.
            View view = View.inflate(getContext().getApplicationContext(), R.layout.baidu_mine_location, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mIMapView.setMyLocation(mLocationData, view);
            if (isFirstLocation) {
                isFirstLocation = false;
                // Centres on the phone at zoom level 15, then plans the first route from the phone
                // to the device.
                mIMapView.setCenter(mLocationData, 15);
                LocationData busLocaData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                mIMapView.serachPlan(mLocationData,busLocaData);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Polling stops first, so no new poll starts while the map is being torn down.
        mHandler.removeCallbacks(mRunnable);
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        mIGeolocation.stopPosition();
        mIMapView.serachPlanDestory();
        super.onDestroy();
    }

    /**
     * Must be called before the fragment's callbacks run, since they read and write this object
     * directly.
     */
    public void setTraceTarget(Device mSelectedDevice) {
        this.mSelectedDevice = mSelectedDevice;
    }

    public void startNavigation(){
        mIMapView.startNavigation();
    }
}
