/*
 * Shows the trace screen for one device: a map fragment obtained from "component_map", distance,
 * address and status fields, and a selector that launches navigation to the device. Device data
 * arrives through a dynamic CC component registered in onCreate and unregistered in onDestroy.
 * Each call replaces mDevice and refreshes the fields on the UI thread; when the device's B
 * coordinates change, it also resets the end point in BNGuideActivity. Navigation runs either
 * through an installed map app found by package name or, on LOLLIPOP and above, through the Baidu
 * navigation SDK. The SDK path needs a storage folder, the permissions in authBaseArr, a finished
 * init and then TTS setup, in that order.
 */
package cn.zalvotec.trace.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.trace.R;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 *描述：轨迹功能
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {

    private static final String APP_FOLDER_NAME = "YuntuConcept";
    /**
     * Root of external storage, set by initDirs and passed to the navigation SDK init; stays null
     * when storage is not mounted.
     */
    private String mSDCardPath = null;
    /**
     * Starts as the intent extra and is replaced by each dynamic component call; its coordinates
     * feed both the native route and the external map apps.
     */
    private Device mDevice;
    private TextView mDeviceAddress, mDeviceDistance, mDeviceDistanceLine, mDeviceStatus,
            mTextNavSelect;
    private IDynamicComponent mDynamicComponent;
    private Fragment mMapFragment;
    PopupWindow mPopWindow;
    /**
     * True on LOLLIPOP and above; decides whether the native entry is offered and whether the SDK
     * is initialised.
     */
    private boolean isAllowNavi;

    /**
     * Request code matched in onRequestPermissionsResult so that initNavi can resume after the
     * user answers.
     */
    private static final int authBaseRequestCode = 1;
    private static final String[] authBaseArr = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Labels in popup order; position 0 is the default selection, which is the native entry when
     * isAllowNavi is true and the first map app otherwise.
     */
    List<String> mListNav = new ArrayList<>();
    ListView mPopLV;
    DisplayMetrics displayMetrics;
    /**
     * Last end point passed to BNGuideActivity.resetEnd; both start at 0.0, so the first update
     * with nonzero coordinates resets it.
     */
    double oldLat, oldLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        isAllowNavi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // initView must run before initDaohang, which writes the default label into
        // mTextNavSelect, and initDirs must succeed before initNavi because it sets mSDCardPath.
        initView();
        getMapFragment();
        addListener(R.id.rl_return, R.id.device_nav, R.id.ll_nav_select);
        initDynamicComponent();
        initDaohang();
        if (isAllowNavi && initDirs()) {
            initNavi();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.nav_title);
        mDeviceAddress = (TextView) findViewById(R.id.device_address);
        mDeviceDistance = (TextView) findViewById(R.id.device_distance);
        mDeviceDistanceLine = (TextView) findViewById(R.id.device_distance_line);
        mDeviceStatus = (TextView) findViewById(R.id.device_status);
        mTextNavSelect = (TextView) findViewById(R.id.text_nav_select);
    }

    /**
     * 获取地图fragment
     */
    private void getMapFragment() {
        // Asks the map component synchronously for a fragment built for the current device; if
        // none comes back, nothing is added to fl_container_map.
        mMapFragment = CC.obtainBuilder("component_map")
                .setActionName("map_get_trace_map_fragment")
                .addParam("map_key_selected_device", mDevice)
                .build()
                .call().getDataItem("map_key_trace_fragment");
        if (null != mMapFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_container_map, mMapFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.device_nav) {
            // Navigation is refused until straightLength is positive, the same test refreshUI
            // applies before showing that distance.
            if (mDevice.straightLength <= 0) {
                return;
            }
            // The chosen mode is read back from the label text, so each branch compares against
            // the same string resources that initDaohang put into mListNav.
            String navText = mTextNavSelect.getText().toString();
            if (navText.equals(getS(R.string.nav_use_baidu_daohang))) {
                if (isAppInstalled("com.baidu.BaiduMap")) {
                    CC.obtainBuilder("component_map")
                            .setActionName("map_start_navigation")
                            .addParam("map_key_trace_fragment", mMapFragment)
                            .build()
                            .call();
                } else {
                    // The toast names the app by stripping the nav_title_btn text from the
                    // selected label.
                    ToastHelper.showToast(getS(R.string.nav_not_installed) + navText.replace(getS(R.string.nav_title_btn),""));
                }
            } else if (navText.equals(getS(R.string.nav_use_gaode_daohang))) {
                if (isAppInstalled("com.autonavi.minimap")) {
                    // Latitude and longitude become strings by concatenation; "0" and "2" fill the
                    // dev and style parameters of the URI.
                    jumpToGaodeMapNavigation("CloudMap", "",
                            mDevice.Latitude + "",
                            mDevice.Longitude + "",
                            "0", "2");
                } else {
                    ToastHelper.showToast(getS(R.string.nav_not_installed) + navText.replace(getS(R.string.nav_title_btn),""));
                }

            } else if (navText.equals(getS(R.string.nav_use_tencent_daohang))) {
                if (isAppInstalled("com.tencent.map")) {
                    // Start is the phone's position and end is the device's Latitude/Longitude,
                    // each given as a latitude, longitude pair.
                    jumpToTenXunMapNavigation(mDevice.phoneLat, mDevice.phoneLog,
                            mDevice.Latitude, mDevice.Longitude);
                } else {
                    ToastHelper.showToast(getS(R.string.nav_not_installed) + navText.replace(getS(R.string.nav_title_btn),""));
                }
            } else if (navText.equals(getS(R.string.nav_use_native_daohang))) {
                // The native entry works only after the SDK init started by initNavi has finished;
                // until then a toast is shown.
                if (BaiduNaviManagerFactory.getBaiduNaviManager().isInited()) {
                    routeplanToNavi();
                } else {
                    ToastHelper.showToast("导航未初始化");
                }
            } else {
                // Reached only if the label matches none of the four mode resources.
                ToastHelper.showToast(getS(R.string.nav_not_installed) + getS(R.string.nav_not_installed_map));
            }
        } else if (id == R.id.ll_nav_select) {
            // The same control toggles the popup: a visible one is dismissed, otherwise it is
            // shown.
            if (mPopWindow != null && mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            } else {
                showPopWindow();
            }
        }
    }

    /**
     * 初始化动态数据组件
     */
    private void initDynamicComponent() {
        // The loading dialog stays up until the first dynamic call arrives and dismisses it.
        mLoadingDialog.show();
        mDynamicComponent = new IDynamicComponent() {
            @Override
            public String getName() {
                return "component_dynamic_trace";
            }

            @Override
            public boolean onCall(CC cc) {
                mDevice = cc.getParamItem("trace_key_device");

                // View work is posted with runOnUiThread so it runs on the UI thread whatever
                // thread delivers the call.
                TraceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                        if (mLoadingDialog.isShow()){
                            mLoadingDialog.dismiss();
                        }
                        // Only a change in either B coordinate resets the end point, so repeated
                        // updates for a stationary device do not call resetEnd again.
                        if (oldLat != mDevice.BLatitude || oldLog != mDevice.BLongitude) {
                            oldLat = mDevice.BLatitude;
                            oldLog = mDevice.BLongitude;
                            LogUtil.e("重设终点"+ mDevice.BLatitude + ":" + mDevice.BLongitude);
                            // BNRoutePlanNode takes longitude before latitude, the same order
                            // routeplanToNavi uses.
                            BNRoutePlanNode eNode = new BNRoutePlanNode(mDevice.BLongitude, mDevice.BLatitude, null, null, 3);
                            BNGuideActivity.resetEnd(eNode);
                        }
                    }
                });
                // The result is sent at once, before the posted UI work has run.
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            }
        };

        // Registration makes this instance callable by name until onDestroy unregisters it.
        CC.registerComponent(mDynamicComponent);
    }

    /**
     * 刷新视图
     */
    private void refreshUI() {
        if (mDevice.wayLength > 0) {
            // Meters are shown as kilometers to one decimal place, so 12345 m is shown as 12.3 and
            // 12350 m as 12.4. A value of zero or less keeps the previous text.
            BigDecimal bd = BigDecimal.valueOf(mDevice.wayLength / 1000.0);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            mDeviceDistance.setText(String.valueOf(bd));
        }
        // Same kilometre rounding as above, applied to the straight-line distance.
        if (mDevice.straightLength > 0) {
            BigDecimal bd = BigDecimal.valueOf(mDevice.straightLength / 1000.0);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            mDeviceDistanceLine.setText(String.valueOf(bd));
        }
        // Address and status are only overwritten when present, so a null field leaves the earlier
        // text.
        if (null != mDevice.address) {
            mDeviceAddress.setText(getSpannableStringBuilder(Color.BLACK, getS(R.string.address_text), mDevice.address));
        }
        if (null != mDevice.RunStatusName) {
            mDeviceStatus.setText(mDevice.RunStatusName);
        }
    }

    /**
     * Builds the popup's ListView and its entries once. A tap on an entry copies its label into
     * mTextNavSelect and closes the popup, and onClick later acts on that label.
     */
    private void initDaohang() {
        mPopLV = new ListView(this);
        mPopLV.setDivider(ContextCompat.getDrawable(this, R.color.main_dark_gray));
        mPopLV.setDividerHeight(1);
        mPopLV.setEnabled(true);
        if (isAllowNavi) {
            mListNav.add(getResources().getString(R.string.nav_use_native_daohang));
        }
        mListNav.add(getResources().getString(R.string.nav_use_baidu_daohang));
        mListNav.add(getResources().getString(R.string.nav_use_gaode_daohang));
        mListNav.add(getResources().getString(R.string.nav_use_tencent_daohang));
        mTextNavSelect.setText(mListNav.get(0));
        mPopLV.setAdapter(new ArrayAdapter(this, R.layout.item_navigation_pop, mListNav));
        mPopLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtil.e("position--" + position);
                mTextNavSelect.setText(mListNav.get(position));
                mPopWindow.dismiss();
            }
        });
    }

    private void showPopWindow() {
        // The popup is built on first use and reused after that. Its width is 12/25 of the screen
        // width minus 45 dp, so a 1080 px screen where dip2px returns 135 gives (1080 - 135) * 12
        // / 25 = 453 px after integer division.
        if (null == mPopWindow) {
            if (null == displayMetrics) {
                displayMetrics = new DisplayMetrics();
            }
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = (displayMetrics.widthPixels - ScreenUtil.dip2px(this, 45)) * 12 / 25;
            // Passing true makes the popup focusable.
            mPopWindow = new PopupWindow(mPopLV, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.rectangle1));
        }
        int[] location = new int[2];
        mTextNavSelect.getLocationOnScreen(location);
        // The popup is drawn above the label. The upward offset is 45 dp per entry plus 10 dp,
        // plus one pixel per entry and one more, so four entries give dip2px(190) + 5.
        int yOffset = ScreenUtil.dip2px(this, mListNav.size() * 45 + 10) + mListNav.size() + 1;
        mPopWindow.showAtLocation(mTextNavSelect, Gravity.NO_GRAVITY, location[0], location[1] - (yOffset));
    }

    /**
     * 判断当前设备上是否安装了指定包名的app
     */
    public boolean isAppInstalled(String packageName) {
        // Fetches every installed package and compares names exactly; a null list counts as not
        // installed.
        List<PackageInfo> infos = getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (null != infos) {
            for (int i = 0; i < infos.size(); i++) {
                pName.add(infos.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 调起高德地图导航功能，如果没安装高德地图，会进入异常
     */
    public void jumpToGaodeMapNavigation(String sourceApplication, String poiName,
                                         String latitude, String longitude, String dev, String style) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append(sourceApplication);
        if (!TextUtils.isEmpty(poiName)) {
            stringBuffer.append("&poiname=").append(poiName);
        }
        stringBuffer.append("&lat=").append(latitude).append("&lon=").append(longitude)
                .append("&dev=").append(dev).append("&style=").append(style);
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(stringBuffer.toString()));
        // setPackage limits the VIEW intent to that one app.
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * 调起腾讯地图导航
     */
    public void jumpToTenXunMapNavigation(double sLat, double sLong, double eLat, double eLong) {
        // Intent.getIntent parses the URI string into an intent; a malformed string is only
        // printed and nothing starts.
        try {
            //起点（lat, lng）to:终点（lat, lng）
            Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
                    + sLat + "," + sLong + "&to=终点&tocoord=" + eLat + "," + eLong);
            startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // 检查地图基本设备权限
    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        // Returns false at the first permission in authBaseArr that is not granted, so both must
        // be held for true.
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    //6.0以上需要动态申请权限
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each entry must be granted; with an empty grantResults the loop passes. initNavi then
        // runs again and rechecks the permissions before initialising.
        if (requestCode == authBaseRequestCode) {
            for (int ret : grantResults) {
                // A single denied permission stops the init.
                if (ret == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    ToastHelper.showToast("缺少导航基本的权限!");
                    return;
                }
            }
            if (isAllowNavi) {
                initNavi();
            }
        }
    }

    private boolean initDirs() {
        // Returns false when storage is not mounted or mkdir throws; an existing folder is
        // accepted as it is.
        boolean isSuccess = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath != null) {
            File f = new File(mSDCardPath, APP_FOLDER_NAME);
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return isSuccess;
                }
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    private String getSdcardDir() {
        // Compares the state case-insensitively; any state other than mounted yields null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initNavi() {

        // 申请权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On M and above, a missing permission triggers the request and returns;
            // initialisation resumes from onRequestPermissionsResult.
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }
        // Init is asynchronous: success is reported through initSuccess, which starts TTS setup,
        // while the other callbacks only log.
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this,
                mSDCardPath, APP_FOLDER_NAME, new IBaiduNaviManager.INaviInitListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        // Logs whether status equals 0, together with the message.
                        LogUtil.e("导航授权校验结果：" + (0 == status) + msg);
                    }

                    @Override
                    public void initStart() {
                        LogUtil.e("百度导航引擎初始化开始");
                    }

                    @Override
                    public void initSuccess() {
                        LogUtil.e("百度导航引擎初始化成功");
                        initTTS();
                    }

                    @Override
                    public void initFailed() {
                        LogUtil.e("百度导航引擎初始化失败");
                    }
                });
    }

    /**
     * 初始化百度导航模块的语音播报
     */
    private void initTTS() {
        String sdcardPath = getSdcardDir();
        // Stays empty if the package lookup fails; a key missing from the meta-data Bundle gives 0
        // from getInt, so "0" is passed.
        String comtype = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            comtype = appInfo.metaData.getInt("BAIDU_NAVIGATION_VOICE_KEY") + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The TTS engine gets the storage root and the same folder name that were passed to the
        // navigation init.
        BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(), sdcardPath, APP_FOLDER_NAME, comtype);

        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(
                new IBNTTSManager.IOnTTSPlayStateChangedListener() {

                    @Override
                    public void onPlayStart() {
                        LogUtil.e("语音播报开始");
                    }

                    @Override
                    public void onPlayEnd(String speechId) {
                        LogUtil.e("语音播报结束" + speechId);
                    }

                    @Override
                    public void onPlayError(int code, String message) {
                        LogUtil.e("语音播报错误：" + code + "，" + message);
                    }
                });
        // The handler is bound to the main looper so TTS state messages are handled on the UI
        // thread, where they are only logged.
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
            }

        });

    }

    /**
     * 开始导航
     */
    private void routeplanToNavi() {
        // The route runs from the phone position to the device's B coordinates, the same end point
        // that the dynamic updates push to BNGuideActivity.
        BNRoutePlanNode sNode = new BNRoutePlanNode(mDevice.phoneLog, mDevice.phoneLat, null, null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(mDevice.BLongitude, mDevice.BLatitude, null, null, 3);
        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(
                list,
                1,
                null,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1000:
                                LogUtil.e("算路开始");
                                break;
                            case 1002:
                                LogUtil.e("算路成功");
                                break;
                            case 1003:
                                LogUtil.e("算路失败");
                                break;
                            case 8000:
                                LogUtil.e("算路成功准备进入导航");
                                Intent intent = new Intent(TraceActivity.this, BNGuideActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops the CC bus from delivering further device updates to this
        // finished activity.
        CC.unregisterComponent(mDynamicComponent);
        super.onDestroy();
    }
}
