/*
 * Follows one device live on a map, with an optional street-view panorama. onCreate reads the
 * device from the intent and builds the map and panorama; the map-load listener centres on the
 * device and fills the detail panel. While the activity is resumed, mRunnable polls every ten
 * seconds with two asynchronous component calls. One fetches the address shown in the details. The
 * other fetches the latest device state, appends its position to mLocationDataList and redraws the
 * trajectory, animating the marker between the last two points. Clicks toggle zoom, traffic, map
 * type, the panorama and the detail layouts.
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.WeakHandler;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.model.LocationData;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.List;

public class RealtimeActivity extends BaseActivity implements View.OnClickListener {
    private IMapView mIMapView;
    private CheckBox mTrafficEnableShow;
    private CheckBox mCbMapType;
    private boolean trafficEnable = false;
    private boolean mapTypeNormal = true;
    private RelativeLayout mMapContainer;
    /**
     * Device being followed; starts as the intent extra, which may be null, and is replaced by
     * each successful refresh.
     */
    private Device mDeviceDigital;
    /**
     * Trajectory points, one per successful refresh; the shown code only ever adds to it, and both
     * drawing and the street-view check use its last entry.
     */
    private List<LocationData> mLocationDataList = new ArrayList<>();
    /**
     * Flips only when the newest point has street view, so it stays in step with whether
     * mPanoramaView is attached.
     */
    private boolean panoramaIsVisible = false;
    private IPanorama mIPanorama;
    private RelativeLayout mPanoramaContainer;
    private View mPanoramaView;
    private CheckBox mPanoramaShow;
    private View mLlDetail1;
    private View mLlDetail2;
    private RelativeLayout mRlTopContainer;
    private View mLlDetail;
    /**
     * Centers the map on the device passed in the intent, if there is one, and shows its details.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            if (mDeviceDigital != null) {
                LocationData locationData = new LocationData(mDeviceDigital.BLatitude, mDeviceDigital.BLongitude);
                mIMapView.setCenter(locationData, false, 15);
                refushDetail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        mDeviceDigital = getIntent().getParcelableExtra("map_key_selected_device");
        initView();
        // Listeners are attached before the map exists; a zoom or traffic click arriving this
        // early would reach a null mIMapView.
        addListener(R.id.rl_zoomin, R.id.device_location, R.id.rl_lukuang, R.id.rl_map_type, R.id.rl_panorama, R.id.ll_detail, R.id.rl_return, R.id.cb_focus_street_view, R.id.rl_zoomout);
        initMapView();
        initPanorama();
    }

    private void initView() {
        findViewById(R.id.rl_panorama).setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.text_realtime_trajectory);
        mMapContainer = (RelativeLayout) findViewById(R.id.rl_map_container);
        mTrafficEnableShow = (CheckBox) findViewById(R.id.cb_lukuang);
        mCbMapType = (CheckBox) findViewById(R.id.cb_map_type);
        mPanoramaContainer = (RelativeLayout) findViewById(R.id.rl_panorama_container);
        mPanoramaShow = (CheckBox) findViewById(R.id.cb_panorama);
        mLlDetail1 = findViewById(R.id.ll_detail1);
        mLlDetail2 = findViewById(R.id.ll_detail2);
        mRlTopContainer = (RelativeLayout) findViewById(R.id.rl_top_container);
        mLlDetail = findViewById(R.id.ll_detail);
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mIMapView.zoomScaleControlsEnable(false);
        mMapContainer.addView(mapView, params);
    }

    private void initPanorama() {
        mIPanorama = MapFactory.getPanoramaModule(getApplicationContext());
        mIPanorama.initBmapManager(getApplicationContext());
        // The panorama view is created once with the application context and kept detached; the
        // panorama button adds and removes this same instance.
        mPanoramaView = mIPanorama.creactPanoramaView(getApplicationContext());
    }

    /**
     * Reads every value from mDeviceDigital, so it runs only with a device present: from the
     * map-load listener and from the address callback in the poll.
     */
    private void refushDetail() {
        TextView device_name = (TextView) findViewById(R.id.device_name);
        TextView device_status = (TextView) findViewById(R.id.device_status);
        TextView device_speed = (TextView) findViewById(R.id.device_speed);
        TextView device_navigation = (TextView) findViewById(R.id.device_navigation);
        TextView device_time = (TextView) findViewById(R.id.device_time);
        final TextView device_address = (TextView) findViewById(R.id.device_address);
        // A null or empty TerName falls back to the IMEI.
        if (this.mDeviceDigital.TerName != null && !this.mDeviceDigital.TerName.isEmpty()) {
            device_name.setText(this.mDeviceDigital.TerName);
        } else {
            device_name.setText(this.mDeviceDigital.IMEI);
        }
        String deviceStatus = mDeviceDigital.RunStatusName;
        String runStatusColor = "";
        // Run status 1 colours the status text green, 2 blue, and 3 or any other value grey.
        switch (mDeviceDigital.RunStatus) {
            case 1:
                runStatusColor = "#01B60A";
                break;
            case 2:
                runStatusColor = "#3385FF";
                break;
            case 3:
                runStatusColor = "#999999";
                break;
            default:
                runStatusColor = "#999999";
                break;
        }
        // The literal statuses "run" and "stop" are matched without regard to case and rewritten;
        // any other text is shown as it came, and a null status leaves the view unchanged.
        if (deviceStatus != null) {
            if (deviceStatus.equalsIgnoreCase("run")) {
                deviceStatus = "Moving";
            } else if (deviceStatus.equalsIgnoreCase("stop")) {
                deviceStatus = "Static";
            }
            SpannableStringBuilder style = getSpannableStringBuilder(Color.parseColor(runStatusColor), getResources().getString(R.string.device_status_text), deviceStatus);
            device_status.setText(style);
        }
        device_speed.setText(mDeviceDigital.Speed + "km/h");
        String locat_type = null;
        // Type 2 shows locate_type_jizhan, 6 and 7 show locate_type_wifi, and every other value,
        // listed or not, shows locate_type_weixing.
        switch (mDeviceDigital.LocateType) {
            case 2: // 基站
                locat_type = getS(R.string.locate_type_jizhan);
                break;
            case 6: // Wi-Fi
            case 7:
                locat_type = getS(R.string.locate_type_wifi);
                break;
            case 1:
            case 3:
            case 4:
            case 5:
            default:
                locat_type = getS(R.string.locate_type_weixing);
                break;
        }
        device_navigation.setText(locat_type);
        device_time.setText(this.mDeviceDigital.LocateTime);
        // The address appears only after the first successful lookup in mRunnable has set
        // mAddress.
        if (mAddress != null) {
            device_address.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.address_text), mAddress));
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
            // Centres on the last known device position, so this button needs a device from the
            // intent or a later refresh.
            LocationData locationData = new LocationData(mDeviceDigital.BLatitude, mDeviceDigital.BLongitude);
            mIMapView.setCenter(locationData);
        } else if (id == R.id.rl_lukuang) {
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (id == R.id.rl_map_type) {
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.rl_panorama) {
            // Street view is checked at the newest trajectory point; before the first refresh the
            // list is empty, so a toast is shown instead.
            if (!mLocationDataList.isEmpty() && mIPanorama.hasStreetPano(mLocationDataList.get(mLocationDataList.size() - 1))) {
                panoramaIsVisible = !panoramaIsVisible;
                View ll_zomm_by = findViewById(R.id.ll_zomm_by);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_zomm_by.getLayoutParams();
                if (panoramaIsVisible) {
                    // While the panorama is shown, the zoom buttons move from the vertical centre
                    // to the bottom of their parent, and the top container is made visible.
                    mPanoramaContainer.addView(mPanoramaView);
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    mPanoramaContainer.removeView(mPanoramaView);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                mRlTopContainer.setVisibility(panoramaIsVisible ? View.VISIBLE : View.GONE);
                mPanoramaShow.setChecked(panoramaIsVisible);
            } else {
                ToastHelper.showToast(getS(R.string.realtime_text_no_streetview));
            }
        } else if (id == R.id.ll_detail) {
            // Switches between the two detail layouts; if ll_detail1 is INVISIBLE, neither case
            // matches and nothing changes.
            switch (mLlDetail1.getVisibility()) {
                case View.GONE:
                    mLlDetail1.setVisibility(View.VISIBLE);
                    mLlDetail2.setVisibility(View.GONE);
                    break;
                case View.VISIBLE:
                    mLlDetail1.setVisibility(View.GONE);
                    mLlDetail2.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.cb_focus_street_view) {
            ViewGroup.LayoutParams layoutParams = mRlTopContainer.getLayoutParams();
            // With the details visible, the top container grows to fill its parent and the details
            // are hidden; otherwise its height goes back to 0 and the details return.
            switch (mLlDetail.getVisibility()) {
                case View.VISIBLE:
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mLlDetail.setVisibility(View.GONE);
                    break;
                case View.GONE:
                    layoutParams.height = 0;
                    mLlDetail.setVisibility(View.VISIBLE);
                    break;
            }
            // The changed params are set back so the new height is applied.
            mRlTopContainer.setLayoutParams(layoutParams);
        }
    }

    WeakHandler mHandler = new WeakHandler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling stops once the activity is no longer resumed, because the next run is only
            // scheduled from inside this branch. onResume starts polling again. Without a device
            // there is nothing to poll.
            if (isResumed && mDeviceDigital != null) {
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_address_by_latlng")
                        .addParam("device_key_latlog", mDeviceDigital.Latitude + "," + mDeviceDigital.Longitude)
                        .cancelOnDestroyWith(RealtimeActivity.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    // Storing the address and calling refushDetail again updates
                                    // the whole panel, including fields changed by the other call.
                                    mAddress = result.getDataItem("device_key_device_address");
                                    refushDetail();
                                }
                            }
                        });
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_device_digital_by_terid")
                        .addParam("map_key_selected_device", mDeviceDigital)
                        .cancelOnDestroyWith(RealtimeActivity.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                if (result.isSuccess()) {
                                    // The newest device replaces mDeviceDigital before drawing, so
                                    // its Direction rotates the marker and the next poll asks
                                    // about this device.
                                    Device device = result.getDataItem("device_key_device_digital");
                                    LocationData locationData = new LocationData(device.BLatitude, device.BLongitude);
                                    mLocationDataList.add(locationData);
                                    mIPanorama.setPanorama(locationData);
                                    mDeviceDigital = device;
                                    drawRealtimeTrajectory();
                                }
                            }
                        });
                // Schedules the next run 10000 ms later; both component calls above run
                // asynchronously, so their results may arrive after this line.
                mHandler.postDelayed(this, 1000 * 10);
            }
        }
    };
    private String mAnimId;
    private String mAddress;

    /**
     * The first point gets a start marker, a moving marker and a centred view; later calls animate
     * from the second-to-last point to the newest.
     */
    public void drawRealtimeTrajectory() {
        // Passes 19 and 10 as the zoom limits on every call.
        mIMapView.setMaxAndMinZoomLevel(19, 10);
        if (mLocationDataList.size() == 1) {
            // 起点
            mIMapView.addMarker(mLocationDataList.get(0), R.mipmap.icon_start, 0);
            // 定位点
            mAnimId = mIMapView.addMarker(mLocationDataList.get(0), R.mipmap.baidumap_device_icon_moving, -mDeviceDigital.Direction, 2);
            mIMapView.setCenter(mLocationDataList.get(0), false, 15);
        } else if (mLocationDataList.size() > 1) {
            // The static moving marker from the first point is removed once, then mAnimId is
            // cleared so later calls skip this.
            if (mAnimId != null) {
                mIMapView.removeMarker(mAnimId);
                mAnimId = null;
            }
            // While an animation runs, new points are still added to the list but are not
            // animated. With five points and the previous animation finished, the next one goes
            // from index 3 to index 4, so points that arrived mid-animation get no animation of
            // their own.
            if (isAnimEnd) {
                int size = mLocationDataList.size();
                LocationData fromL = mLocationDataList.get(size - 1 - 1);
                LocationData toL = mLocationDataList.get(size - 1);
                // A newest point with latitude or longitude equal to 0 is not animated; isAnimEnd
                // stays true, so the next point is.
                if (toL.latitude != 0 && toL.longitude != 0) {
                    isAnimEnd = false;
                    mIMapView.initAnimation(fromL, toL, R.mipmap.baidumap_device_icon_moving, -mDeviceDigital.Direction, new AnimationListener() {
                        @Override
                        public void animationEnd() {
                            // On completion the whole list and its last index are passed to
                            // jumpToPoint in blue with width 9, and then isAnimEnd allows the next
                            // animation.
                            mIMapView.jumpToPoint(mLocationDataList, mLocationDataList.size()-1, Color.BLUE, 9);
                            isAnimEnd = true;
                        }
                    }, MapFactory.SPEED_SUPER_SLOW, Color.BLUE, 9);
                    mIMapView.startAnimation();
                }
            }
        }
    }

    /**
     * True when no marker animation is running; set false as one starts and true in its end
     * callback.
     */
    boolean isAnimEnd = true;

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        mIPanorama.onResume();
        // Starts polling immediately on every resume; the matching removeCallbacks in onPause
        // drops any run still pending.
        mHandler.post(mRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();
        mIPanorama.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onDestroy() {
        // The animation is stopped and both views are detached before the map and panorama are
        // destroyed.
        mIMapView.stopAnimation();
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        mPanoramaContainer.removeAllViews();
        mIPanorama.onDestroy();
        super.onDestroy();
    }
}
