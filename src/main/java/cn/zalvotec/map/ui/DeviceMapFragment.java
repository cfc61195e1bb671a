/*
 * Shows the user's tracked devices and the phone's own position on a map from MapFactory, with a
 * street panorama when a single device is shown. A Runnable on a WeakHandler polls the
 * "component_device" component through CC, fetching either the whole device list or the selected
 * device's latest data, fence and address. Each poll reschedules itself 20 seconds later. Results
 * are turned into map markers, and the selected device gets its own marker plus a fence circle and
 * a line to the fence centre. Other components steer selection and user through the dynamic
 * component registered between onResume and onPause, and selection changes are reported to
 * "component_dynamic_app".
 */
package cn.zalvotec.map.ui;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.DeviceFence;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.WeakHandler;
import cn.zalvotec.map.R;
import cn.zalvotec.mapbase.IGeolocation;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.IPanorama;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.listener.OnMapTouchListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on the map overlay controls itself; addListener wires each control to this
 * fragment.
 */
public class DeviceMapFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a repeated onCreateView returns the same view without creating a
     * second map or location client.
     */
    private View mRootView;
    private RelativeLayout mMapContainer;
    private IMapView mIMapView;
    /**
     * Created only by initPanorama, which runs only in single-device mode; the lifecycle methods
     * check it for null before use.
     */
    private IPanorama mIPanorama;
    private IGeolocation mIGeolocation;

    /**
     * Map ids returned by drawCircle and drawLine; a null circle id means no fence is drawn, and
     * deleteFence clears both ids together.
     */
    private String mFenceCircleId;
    private String mFenceLineId; //电子围栏
    /**
     * Fence centre kept so the fit-all framings can include it in their bounds; null while no
     * fence is shown.
     */
    private LocationData mFenceLocationData;

    /**
     * Latest phone fix from the location listener; stays null until the first fix arrives.
     */
    private LocationData mLocationData;//手机位置
    /**
     * Devices drawn on the map: replaced by each list poll, or holding just the device given to
     * setDeviceModeAndUser in single-device mode.
     */
    private List<Device> mDeviceList = new ArrayList<>();//设备位置
    /**
     * Id of the separate, higher-level marker for the selected device; null while no device has
     * its own marker.
     */
    private String mMarkerID; //选中的设备
    private User mUser;

    /**
     * These check boxes only mirror the toggle flags below; their state is set from code in
     * onClick.
     */
    private CheckBox mTrafficEnableShow,  mPanoramaShow;
    private RelativeLayout mPanoramaContainer, mRlTopContainer;
    private CheckBox mapTypShow;

    private View mPanoramaView;

    private boolean trafficEnable = false;
    private boolean mapTypeNormal = true;
    /**
     * Picks which framing the location button applies next; it flips on every press and is cleared
     * when a marker is clicked.
     */
    private boolean isShowAll = true;
    /**
     * Set once the map reports it is loaded; list and location callbacks draw only after that.
     */
    private boolean isMapLoaded = false;
    /**
     * One-shot flag: drawMoreDevice fits the view to all devices only while this is true, then
     * clears it; the open/close action sets it again.
     */
    private boolean isDeviceF = true; //是否首次将所有设备显示入屏
    /**
     * One-shot flag for centring the map on the phone's first fix when no devices are known.
     */
    private boolean isLatlogF = true;
    /**
     * Cleared by any touch on the map and set again by a selection, so polled positions stop
     * pulling the map back once the user pans.
     */
    private boolean autoSetCenter = true; //是否自动将设备置于地图中心
    private Device mSelectedDevice; //当前选中的设备
    private boolean mSingleDeviceMode = false;//是否是单个设备模式
    private boolean panoramaIsVisible = false; //街景容器是否可见
    /**
     * True while the full-screen checkbox is ticked; every message to "component_dynamic_app"
     * about the selected device is skipped in that state.
     */
    private boolean quanping = false; //是否是全屏
    WeakHandler mHandler = new WeakHandler();
    /**
     * The poll step: with no selection outside single-device mode it fetches the list, otherwise
     * the single device. Both fetch methods remove pending copies of this Runnable and repost it
     * 20 seconds later, so only one poll is queued at a time.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSelectedDevice == null && !mSingleDeviceMode) {
                getCollectionDeviceList(); //获取设备列表
            } else {
                getSelectedDeviceDigital(); //获取单个设备
            }
        }
    };


    /**
     * Lets other components drive the map; it is registered in onResume and unregistered in
     * onPause, so calls while paused reach nothing here.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {

        @Override
        public String getName() {
            return "component_dynamic_map";
        }

        @Override
        public boolean onCall(CC cc) {
            switch (cc.getActionName()) {
                // Changes or clears the selection; both paths delete the old fence first and end
                // with drawMoreDevice so the selected marker is split out or merged back.
                case "dynamic_map_refresh_selected_device":
                    Device device = cc.getParamItem("map_key_selected_device");
                    deleteFence();//删除电子围栏
                    if (device != null) {
                        mSelectedDevice = device;
                        // Starts the detail and fence fetches at once instead of waiting for the
                        // next poll.
                        getSelectedDeviceDigital();//获取单个设备

                        //将选中的设备置于地图中心
                        LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                        // Zoom level 17 is the same close-up used on marker clicks.
                        mIMapView.setCenter(locationData, 17);

                        autoSetCenter = true;
                    } else {
                        // When the selection is cleared in single-device mode, the list is reduced
                        // to that one device again, so drawMoreDevice still has something to draw.
                        // This uses the previous mSelectedDevice before it is set to null; a second
                        // clear keeps the list as it is.
                        if (mSingleDeviceMode && mSelectedDevice != null) { //如果是单个设备模式则将当前设备入数组
                            mDeviceList.clear();
                            mDeviceList.add(mSelectedDevice);
                        }
                        mSelectedDevice = null;

                    }
                    drawMoreDevice();
                    break;

                // Switches user and optionally selects a device, resets the framing to show all
                // devices, and restarts the poll immediately.
                case "dynamic_map_open_close_loop":

                    deleteFence();//删除电子围栏

                    User user = cc.getParamItem("user_key_user");
                    if (user != null) {
                        // Another account's devices are neither drawn nor fitted below: the poll
                        // brings the new account's list, which gets the one fit to all devices.
                        if (!user.UserId.equals(mUser.UserId)) {
                            mDeviceList.clear();
                        }
                        // A null user in the call keeps the current user and list.
                        mUser = user;
                    }

                    isShowAll = true;
                    isDeviceF = true;

                    Device d = cc.getParamItem("map_key_selected_device");

                    // With a device given, the restarted poll sees mSelectedDevice set and fetches
                    // that one device instead of the list.
                    if (d != null) {
                        mSelectedDevice = d;
                        isShowAll = false;
                        isDeviceF = true;
                    } else {
                        mSelectedDevice = null;
                        drawMoreDevice();
                    }
                    // Removing before posting keeps a single pending poll while making it run
                    // right away.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.post(mRunnable);
                    break;

                default:
                    break;
            }

            // The result is sent before returning, so false tells CC that no later result follows;
            // unknown action names also get a success result.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    /**
     * Once the map is ready, draws the phone position and either selects the single device or
     * draws all devices.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            isMapLoaded = true;
            showPhoneLocation();

            if (mSingleDeviceMode) {
                // Reuses the marker-click path for the single device, which selects it, reports
                // it, centres on it and starts its detail fetch.
                mOnMarkerClickListener.onMarkerClick(mDeviceList.get(0));
            } else {
                drawMoreDevice();
            }
        }
    };

    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    /**
     * Receives continuous fixes, since initLocation starts positioning in continuous mode.
     */
    LocateListener mLocateListener = new LocateListener() {

        @Override
        public void receiveLocationData(LocationData locationData) {
            LogUtil.e("定位结果：纬 " + locationData.latitude + "，经 " + locationData.longitude);

            mLocationData = locationData;

            //获得手机的位置
            if (isMapLoaded) {
                showPhoneLocation();
            }

            //第一次定位且没有设备时将手机位置设为地图中心
            if (isLatlogF && mDeviceList.size() == 0 && isMapLoaded) {
                isLatlogF = false;
                mIMapView.setCenter(mLocationData);
            }
        }
    };

    /**
     * Whether the last finished map move ended above zoom 17; it selects the fence fill
     * transparency.
     */
    private boolean moreThen17;

    /**
     * The clicked object is the Device carried as the third argument of its MarkerItem, so the
     * cast holds for markers built by device2MarkerItem.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(Object object) {
            autoSetCenter = true;
            mSelectedDevice = (Device) object;

            if (!quanping) {
                CC.obtainBuilder("component_dynamic_app")
                        .setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();
            }

            // The old fence goes first, then fresh data is requested, then the redraw moves this
            // device onto its own marker.
            deleteFence();//删除电子围栏
            getSelectedDeviceDigital();//获取单个设备
            drawMoreDevice();

            // Clearing isShowAll makes the next location-button press fit the phone and this
            // device together.
            isShowAll = false;
            LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
            mIMapView.setCenter(locationData, 17);

        }
    };

    /**
     * Icon tables indexed by RunStatus minus one. The device icon table has a fourth entry for
     * other statuses, while the popup tables have three, so other statuses reuse the offline popup
     * background.
     */
    private int[] mDeviceIconIds = new int[]{
            R.mipmap.user_main_new_run, //在线
            R.mipmap.user_main_new_stop, //在线 (静止)
            R.mipmap.user_main_new_offline, //离线
            R.mipmap.user_main_new_unuse};//无用
    private int[] mPopupIconIds = new int[]{R.mipmap.baidumap_icon_paopao_moving, R.mipmap.baidumap_icon_paopao_stop,
            R.mipmap.baidumap_icon_paopao_offline};
    private int[] mPopupIconPressedIds = new int[]{R.mipmap.baidumap_icon_paopao_moving_checked,
            R.mipmap.baidumap_icon_paopao_stop_checked, R.mipmap.baidumap_icon_paopao_offline_checked};

    /**
     * Creates the map, location client and control listeners only on the first call; later calls
     * return the kept view.
     */
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_map, container, false);
            mTrafficEnableShow = (CheckBox) mRootView.findViewById(R.id.cb_lukuang);
            mapTypShow = (CheckBox) mRootView.findViewById(R.id.cb_map_type);

            mMapContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_map_container);

            initMapView();
            initLocation();
            addListener(R.id.rl_zoomin, R.id.rl_zoomout, R.id.device_location, R.id.rl_panorama,
                    R.id.rl_map_type, R.id.cb_focus_street_view, R.id.rl_lukuang);

            //是否为单个设备模式
            if (mSingleDeviceMode) {
                initPanorama();
                mRootView.findViewById(R.id.rl_panorama)
                        .setVisibility(View.VISIBLE);
                mPanoramaShow = (CheckBox) mRootView.findViewById(R.id.cb_panorama);
                mPanoramaContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_panorama_container);
                mRlTopContainer = (RelativeLayout) mRootView.findViewById(R.id.rl_top_container);
            }
        }
        return mRootView;
    }

    /**
     * Fetches the latest data and fence for one device and reschedules the poll. With no selection
     * it falls back to the first listed device, so the list must not be empty then; in
     * single-device mode it holds the given device.
     */
    private void getSelectedDeviceDigital() {
        final Device target;

        if (mSelectedDevice == null) {
            target = mDeviceList.get(0); //默认显示第一个设备
        } else {
            target = mSelectedDevice;
        }

        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_digital_by_terid")
                .addParam("map_key_selected_device", target)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            Device digital = result.getDataItem("device_key_device_digital");
                            // A reply for another terminal is dropped, as when the selection
                            // changed while the request was in flight.
                            if (target.TerId == digital.TerId) {
                                // Data is copied into the existing Device object, so the same
                                // instance held in mDeviceList and mSelectedDevice sees the new
                                // position.
                                target.getDataFrom(digital);
                                MarkerItem markerItem = device2MarkerItem(target);
                                // Moves the selected device's own marker, the one
                                // changeDevice2MarkItem keeps in mMarkerID.
                                mIMapView.moveMarker(mMarkerID, markerItem);
                                if (autoSetCenter) {
                                    mIMapView.setCenter(markerItem.locationData);
                                }

                                //获取设备地址
                                getAddress(target);

                                //刷新设备数据
                                if (!quanping && mSelectedDevice != null) {
                                    CC.obtainBuilder("component_dynamic_app")
                                            .setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", target)
                                            .build()
                                            .call();
                                }
                                // The panorama, present only in single-device mode, follows the
                                // device's new position.
                                if (mIPanorama != null) {
                                    LocationData locationData = new LocationData(digital.BLatitude, digital.BLongitude);
                                    mIPanorama.setPanorama(locationData); //同步街景面板数据
                                }
                            }
                        }
                    }
                });

        // The fence request runs in parallel with the data request; the two replies may arrive in
        // either order.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_fence_by_terid")
                .addParam("map_key_selected_device", target)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess()) {
                            DeviceFence deviceFence = result.getDataItem("device_key_device_fence");
                            // Applied only if a device is still selected and it is the terminal
                            // this fence belongs to.
                            if (mSelectedDevice != null && deviceFence.ExtraData.terOrder.TerId == mSelectedDevice.TerId) {
                                target.deviceFence = deviceFence.ExtraData;
                                refreshFence();

                                //刷新设备数据
                                if (!quanping && mSelectedDevice != null) {
                                    CC.obtainBuilder("component_dynamic_app")
                                            .setActionName("dynamic_main_receive_selected_device")
                                            .addParam("map_key_selected_device", target)
                                            .build()
                                            .call();
                                }
                            }
                        } else {
                            LogUtil.e(result.getErrorMessage());
                        }
                    }
                });


        // Restarts the 20-second countdown, so a manual fetch also delays the next scheduled one.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 20000);
    }

    //获取设备地址
    public void getAddress(final Device device) {
        CC.obtainBuilder("component_device")
                .setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", device.Latitude + "," + device.Longitude)
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        if (result.isSuccess() && mSelectedDevice != null) {
                            String address = result.getDataItem("device_key_device_address");
                            device.address = address; //保存地址
                            //发送数据给高层
                            if (!quanping && mSelectedDevice != null) {
                                CC.obtainBuilder("component_dynamic_app")
                                        .setActionName("dynamic_main_receive_selected_device")
                                        .addParam("map_key_selected_device", device)
                                        .build()
                                        .call();
                            }
                        }
                    }
                });
    }

    //获取设备列表
    private void getCollectionDeviceList() {
        // Requests the device list for the current user; the reply replaces the list in
        // resolveDeviceList.
        CC.obtainBuilder("component_device")
                .setActionName("device_get_device_list")
                .addParam("user_key_user", mUser)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult ccResult) {
                        if (ccResult.isSuccess()) {

                            //刷新设备数据
                            List<Device> list = ccResult.getDataItem("device_key_device_list");
                            resolveDeviceList(list);
                        }
                    }
                });

        // Reschedules the list poll 20 seconds from this request, not from its reply.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 20000);
    }

    //初始化街景
    private void initPanorama() {
        // The module, its manager and its view are all created from the application context, in
        // this order.
        mIPanorama = MapFactory.getPanoramaModule(getContext().getApplicationContext());
        mIPanorama.initBmapManager(getContext().getApplicationContext());
        mPanoramaView = mIPanorama.creactPanoramaView(getContext().getApplicationContext());
    }

    //刷新设备选中后的围栏
    public void refreshFence() {

        if (mSelectedDevice == null || mSelectedDevice.deviceFence == null ||
                mSelectedDevice.deviceFence.fence == null || mSelectedDevice.deviceFence.fence.FenceId <= 0) {
            deleteFence();
            return;
        }

        // Installed once, on the first drawable fence; later map moves re-run this method so the
        // fill follows the zoom level.
        if (mOnMapStatusChangeListener == null) {
            mOnMapStatusChangeListener = new OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeFinish(float zoom) {
                    moreThen17 = zoom > 17;
                    refreshFence();
                }
            };
            mIMapView.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
        }
        // Fill alpha is 10 of 255 when zoomed in past 17 and 30 otherwise, so the circle is
        // fainter up close.
        int alpha = moreThen17 ? 10 : 30;

        // BRegion is read as "lat,lng;r": the part before the comma goes into Y, the part before
        // the semicolon into X, and the rest becomes the integer radius. For example,
        // "30.5,114.3;200" gives Y=30.5, X=114.3 and R=200. A missing comma or semicolon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] fenceXY = mSelectedDevice.deviceFence.fence.BRegion.split(",");
        double Y = Double.valueOf(fenceXY[0]);
        String[] XR = fenceXY[1].split(";");
        double X = Double.valueOf(XR[0]);
        int R = Integer.valueOf(XR[1]);

        // The centre is built as (Y, X), latitude then longitude, the order they appear in BRegion.
        LocationData fenceLocationData = new LocationData(Y, X);//围栏中心
        mFenceLocationData = fenceLocationData;
        // The first draw creates the circle; later calls move the existing one and update its
        // colour.
        if (mFenceCircleId == null) {
            mFenceCircleId = mIMapView.drawCircle(fenceLocationData, R,
                    Color.argb(alpha, 255, 0, 0));
        } else {
            mIMapView.moveCircle(mFenceCircleId, fenceLocationData, Color.argb(alpha, 255, 0, 0));
        }

        // The line runs from the fence centre to the device's drawing coordinates, so it is
        // redrawn as the device moves.
        LocationData deviceLocationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
        List<LocationData> locationDatas = new ArrayList<>();
        locationDatas.add(fenceLocationData);
        locationDatas.add(deviceLocationData);

        if (mFenceLineId == null) {
            mFenceLineId = mIMapView.drawLine(locationDatas, Color.RED, 4);
        } else {
            mIMapView.moveLine(mFenceLineId, locationDatas);
        }

    }

    //删除围栏
    private void deleteFence() {
        // Only the circle id is checked, because refreshFence always sets the circle and line ids
        // together.
        if (mFenceCircleId != null) {
            mIMapView.removeCircle(mFenceCircleId);
            mIMapView.removeLine(mFenceLineId);
            mFenceLocationData = null;
            mFenceCircleId = null;
            mFenceLineId = null;
        }
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getContext().getApplicationContext());
        // The map view is built with the fragment's context and reports readiness to
        // mMapLoadListener.
        ViewGroup viewGroup = mIMapView.createMapView(getContext(), null, mMapLoadListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(viewGroup, params);

        mIMapView.zoomScaleControlsEnable(false);

        //地图点击
        mIMapView.setOnMapTouchListener(new OnMapTouchListener() {
            @Override
            public void onTouch() {
                autoSetCenter = false;
            }
        });
    }

    private void initLocation() {
        mIGeolocation = MapFactory.getGeolocationModule(getContext().getApplicationContext());
        // Positioning runs continuously until onDestroy stops it.
        mIGeolocation.initLocationClient(MapFactory.POSITION_TYPE_CONTINUOUSLY);
        mIGeolocation.startPosition(mLocateListener);
    }

    /**
     * Every id passed must exist in the inflated layout, because findViewById is dereferenced
     * directly.
     */
    private void addListener(@IdRes int... ids) {
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (viewId == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (viewId == R.id.device_location) {
            if (this.mSelectedDevice != null) {
                if (isShowAll) {
                    LocationData locationData = new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude);
                    mIMapView.setCenter(locationData, 17);
                    autoSetCenter = true;
                } else {
                    List<LocationData> locationDatas = new ArrayList<>();
                    if (mLocationData != null) {
                        locationDatas.add(mLocationData);
                    }
                    if (mSelectedDevice != null) {
                        locationDatas.add(new LocationData(mSelectedDevice.BLatitude, mSelectedDevice.BLongitude));
                    }
                    mIMapView.setMapBounds(locationDatas, 600, 400, true);
                }
            } else {
                if (isShowAll) {
                    if (mLocationData != null) {
                        if (mDeviceList.size()==0){
                            // Returning here skips the flip of isShowAll and the location request
                            // below.
                            return;
                        }
                        List<LocationData> locationDatas = new ArrayList<>();
                        for (Device d : mDeviceList) {
                            locationDatas.add(new LocationData(d.BLatitude, d.BLongitude));
                        }
                        if (mLocationData != null) {
                            locationDatas.add(mLocationData);
                        }

                        if (mFenceLocationData != null) {
                            locationDatas.add(mFenceLocationData);
                        }

                        mIMapView.setMapBoundsAndCenter(locationDatas, mLocationData, 300, true);
                    }
                } else {
                    showAllDevices();
                }
            }

            isShowAll = !isShowAll;
            // Asks for a fresh fix so the phone marker is current after reframing.
            mIGeolocation.requestLocation();
        } else if (viewId == R.id.rl_panorama) { //街景
            // Uses the first listed device, which in single-device mode is the one device this
            // screen was opened for.
            Device target = mDeviceList.get(0);
            final LocationData locationData = new LocationData(target.BLatitude, target.BLongitude);
            // Without panorama coverage at that spot the container stays as it is and a toast is
            // shown.
            if (mIPanorama.hasStreetPano(locationData)) {
                panoramaIsVisible = !panoramaIsVisible;

                if (panoramaIsVisible) {
                    mPanoramaContainer.addView(mPanoramaView);
                } else {
                    mPanoramaContainer.removeView(mPanoramaView);
                }

                mRlTopContainer.setVisibility(panoramaIsVisible ? View.VISIBLE : View.GONE);
                mPanoramaShow.setChecked(panoramaIsVisible);

            } else {
                ToastHelper.showToast(getResources().getString(R.string.realtime_text_no_streetview));
            }

        } else if (viewId == R.id.rl_lukuang) { //路况
            trafficEnable = !trafficEnable;
            mIMapView.setTrafficEnabled(trafficEnable);
            mTrafficEnableShow.setChecked(trafficEnable);
        } else if (viewId == R.id.rl_map_type) { //地图类型
            // The checkbox is given the old value before flipping, so it is ticked exactly when
            // the map is switched away from the normal type.
            mapTypShow.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (viewId == R.id.cb_focus_street_view) { //全屏
            // Full screen stretches the top container over the map; unticking sets its height to 0
            // again.
            ViewGroup.LayoutParams params = mRlTopContainer.getLayoutParams();
            if (((CheckBox) v).isChecked()) {
                quanping = true;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                // A null device tells the app side to drop its device view while full screen is
                // on.
                CC.obtainBuilder("component_dynamic_app")
                        .setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", null)
                        .build()
                        .call();

            } else {
                quanping = false;
                params.height = 0;
                // Leaving full screen restores the app side's view of the current selection.
                CC.obtainBuilder("component_dynamic_app")
                        .setActionName("dynamic_main_action_device")
                        .addParam("map_key_selected_device", mSelectedDevice)
                        .build()
                        .call();

            }

            mRlTopContainer.setLayoutParams(params);
        }
    }

    /**
     * Fits the view to every listed device plus the phone fix and fence centre when known; an
     * empty list leaves the map unchanged.
     */
    private void showAllDevices() {
        if (mDeviceList.size()==0){
            return;
        }
        List<LocationData> locationDatas = new ArrayList<>();
        for (Device d : mDeviceList) {
            locationDatas.add(new LocationData(d.BLatitude, d.BLongitude));
        }
        if (mLocationData != null) {
            locationDatas.add(mLocationData);
        }

        if (mFenceLocationData != null) {
            locationDatas.add(mFenceLocationData);
        }

        mIMapView.setMapBounds(locationDatas, 900, 600, true);
    }

    /**
     * Replaces the device list from a poll reply, where an empty reply keeps the old list. With
     * more than one device, those at latitude and longitude both 0 are dropped; a lone device is
     * kept even at 0,0. For example, three devices with the middle one at 0,0 leave two, linked to
     * each other.
     */
    private void resolveDeviceList(List<Device> list) {

        if (list.size() >= 1) {
            LogUtil.e("获取设备列表成功:" + list.size());

            mDeviceList.clear();
            if (list.size() > 1) {

                for (Device device : list) {
                    if (device.BLatitude == 0 && device.BLongitude == 0) {
                    } else {
                        mDeviceList.add(device);
                    }
                }
            } else {
                mDeviceList.addAll(list);
            }

            // Links and redraws only while nothing is selected; with a selection the list is
            // replaced but drawing waits for the next selection change.
            if (mSelectedDevice == null) {
                for (int i = 0; i < mDeviceList.size(); i++) {
                    Device device = mDeviceList.get(i);
                    if (i > 0) {
                        device.preDevice = mDeviceList.get(i - 1);
                    }

                    if (i < mDeviceList.size() - 1) {
                        device.nextDevice = mDeviceList.get(i + 1);
                    }
                }

                if (isMapLoaded) {
                    drawMoreDevice();
                }
            }
        }
    }

    /**
     * Redraws every listed device. The selected one is split off by changeDevice2MarkItem onto its
     * own marker, and the rest go through addMoreMarkerGather above 50 devices or addMoreMarker at
     * level 1 otherwise.
     */
    public void drawMoreDevice() {

        if (mDeviceList.size() == 0) {
            return;
        }
        List<MarkerItem> markerList = changeDevice2MarkItem(mDeviceList);

        if (mDeviceList.size() > 50) {
            mIMapView.addMoreMarkerGather(markerList, mOnMarkerClickListener);
        } else {
            mIMapView.addMoreMarker(markerList, 1, mOnMarkerClickListener);
        }

        // The fit to all devices happens once per reset of isDeviceF, and only while the show-all
        // framing is active.
        if (isShowAll && isDeviceF) {
            showAllDevices();
            isDeviceF = false;
        }
    }

    /**
     * Draws the phone marker with a freshly inflated view; nothing is drawn until a fix exists.
     */
    private void showPhoneLocation() {
        //获得手机的位置
        if (mLocationData != null) {
            View mine = View.inflate(getContext().getApplicationContext(), R.layout.baidu_mine_location, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mine.setLayoutParams(layoutParams);
            mIMapView.setMyLocation(mLocationData, mine);
        }
    }

    /**
     * 将设备列表转换为可以显示内容的覆盖物列表
     * description : 将要显示在地图上的设备携带在覆盖物中,当点击某个设备时,可以
     * 获取到对应的覆盖物而后获取到该覆盖物中所携带的设备信息.
     */
    public List<MarkerItem> changeDevice2MarkItem(List<Device> deviceList) {

        List<MarkerItem> markerItems = new ArrayList<>();
        for (Device device : deviceList) {
            MarkerItem item = device2MarkerItem(device);
            boolean isSelectedDevice = device.equals(mSelectedDevice);
            if (isSelectedDevice) {
                if (mMarkerID == null) {
                    mMarkerID = mIMapView.addMarker(item, 2);
                } else {
                    mIMapView.moveMarker(mMarkerID, item);
                }
                mSelectedDevice = device;
            } else {
                markerItems.add(item);
            }
        }

        if (mSelectedDevice == null && mMarkerID != null) {
            mIMapView.removeMarker(mMarkerID);
            mMarkerID = null;
        }

        return markerItems;
    }

    /**
     * Inflates a new marker view each time, whose icon, rotation, background and text colour come
     * from RunStatus and whether the device is selected.
     */
    private MarkerItem device2MarkerItem(Device device) {
        //创建覆盖物视图
        View moreDevice = View.inflate(getContext(), R.layout.baidu_more_device, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreDevice.setLayoutParams(layoutParams);
        RelativeLayout rlContent = (RelativeLayout) moreDevice.findViewById(R.id.rl_content);
        TextView tvBody = (TextView) moreDevice.findViewById(R.id.tv_body);
        ImageView ivDeviceIcon = (ImageView) moreDevice.findViewById(R.id.iv_device_icon);

        String color;
        boolean isSelectedDevice = device.equals(mSelectedDevice);
        int deviceIcon;
        int bg;
        // Status 1 uses the first icon and background, 2 the second, 3 the third; any other value
        // gets the fourth icon with the third background and the same grey text as status 3.
        switch (device.RunStatus) {
            case 1://终端状态 1：在线,2：在线静止,3：离线
                deviceIcon = mDeviceIconIds[0];
                if (isSelectedDevice) {
                    bg = mPopupIconPressedIds[0];
                } else {
                    bg = mPopupIconIds[0];
                }
                color = "#01B60A";
                break;
            case 2:
                deviceIcon = mDeviceIconIds[1];
                if (isSelectedDevice) {
                    bg = mPopupIconPressedIds[1];
                } else {
                    bg = mPopupIconIds[1];
                }
                color = "#3385FF";
                break;
            case 3:
                deviceIcon = mDeviceIconIds[2];
                if (isSelectedDevice) {
                    bg = mPopupIconPressedIds[2];
                } else {
                    bg = mPopupIconIds[2];
                }
                color = "#999999";
                break;
            default:
                deviceIcon = mDeviceIconIds[3];
                if (isSelectedDevice) {
                    bg = mPopupIconPressedIds[2];
                } else {
                    bg = mPopupIconIds[2];
                }
                color = "#999999";
        }

        ivDeviceIcon.setImageResource(deviceIcon);
        // Direction is applied as the view's rotation in degrees.
        ivDeviceIcon.setRotation(device.Direction); //设置设备方向
        rlContent.setBackgroundResource(bg);
        // Selected markers show white text on the pressed background, others use the status
        // colour.
        tvBody.setTextColor(isSelectedDevice ? Color.WHITE : Color.parseColor(color));
        tvBody.setText(device.TerName);

        // Markers use the B-prefixed coordinates, the same ones used for centring and bounds
        // elsewhere in this class.
        LocationData locationData = new LocationData(device.BLatitude, device.BLongitude);

        return new MarkerItem(locationData, moreDevice, device);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs one poll right away; onPause removed any pending poll, so this does not queue a
        // second one.
        mHandler.post(mRunnable);
        CC.registerComponent(mDynamicComponent);
        mIMapView.onResume();
        if (mIPanorama != null) {
            mIPanorama.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and drops the component so nothing updates the map while paused.
        mHandler.removeCallbacks(mRunnable);
        CC.unregisterComponent(mDynamicComponent);
        mIMapView.onPause();
        if (mIPanorama != null) {
            mIPanorama.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The poll is stopped before the map views are removed so a late run cannot draw into a
        // destroyed map.
        mHandler.removeCallbacks(mRunnable);
        mMapContainer.removeAllViews();
        mIGeolocation.stopPosition();

        if (mIPanorama != null) {
            // The panorama container exists only alongside the panorama, so it is cleared only
            // when the panorama was created.
            mPanoramaContainer.removeAllViews();
            mIPanorama.onDestroy();
        }

        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView: a non-null device switches on single-device mode and
     * becomes the only listed device, and the user is what list polls request for.
     */
    public void setDeviceModeAndUser(Device device, User user) {
        if (device != null) {
            mDeviceList.add(device);
            mSingleDeviceMode = true;
        }

        mUser = user;
    }
}
