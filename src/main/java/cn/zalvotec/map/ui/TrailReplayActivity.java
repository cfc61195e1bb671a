/*
 * Replays a device's recorded track on a map. The trail arrives through TrailReplayViewModel
 * LiveData in one of two ways: right after start when the intent carries terName with start and
 * end times, or when the user confirms a range in the selection panel. initAnim then turns the
 * points into markers, a line and cumulative mileage, and starts playback. Playback runs on one
 * background thread in MyRunable, which animates one segment at a time and blocks until the map
 * reports animationEnd; the UI thread shares playIndex and isPause with it. The seek bar,
 * previous/next buttons, speed toggle and lifecycle callbacks all pause, move or resume that same
 * index.
 */
package cn.zalvotec.map.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.NewlyTrailModel;
import cn.zalvotec.map.data.remote.model.TrackLogModel;
import cn.zalvotec.map.uitls.DateUtil;
import cn.zalvotec.map.viewmodel.TrailReplayViewModel;
import cn.zalvotec.map.widget.InfoWindowCreater;
import cn.zalvotec.device.widget.datepicker.GregorianDatePicker;
import cn.zalvotec.mapbase.IMapView;
import cn.zalvotec.mapbase.MapFactory;
import cn.zalvotec.mapbase.listener.AnimationListener;
import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMarkerClickListener;
import cn.zalvotec.mapbase.model.LocationData;
import cn.zalvotec.mapbase.model.MarkerItem;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 轨迹回放
 */
public class TrailReplayActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Track id passed to every query. It starts as the selected device's TerId and is replaced by
     * the "terId" extra when terName is present.
     */
    private String mTerId;
    /**
     * Map type passed to setMapType; true at start and flipped on each map-type click.
     */
    private boolean mapTypeNormal = true;
    private IMapView mIMapView;
    private RadioGroup mRadioGroup;
    private RelativeLayout mRlPlaybackTime;
    private RelativeLayout mMapContainer;
    private SeekBar mSeekBar;
    private TextView mSpeed;
    private ImageView mIvPlaybackPlaySpeed;
    private ImageView mPlayPause;
    private CheckBox mCbMapType;
    private CheckBox mCbPlaybackFilterLbs;
    private TextView mTvPlaybackStartTime;
    private TextView mTvPlaybackEndTime;
    /**
     * Map coordinates built from each loaded record's BLatitude/BLongitude, index-aligned with
     * mTrackLogModelList, so playIndex addresses both lists.
     */
    private List<LocationData> mPoints = new ArrayList<>();
    /**
     * Records of the trail being replayed; empty until a query returns a non-empty result.
     * initAnim rewrites each Mileage in place to a running total.
     */
    private List<TrackLogModel> mTrackLogModelList = new ArrayList<>();
    private Device mDevice;
    /**
     * Set only from intent extras when terName is present, and used for the automatic query in
     * onCreate.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * A non-null value switches the screen into a fixed-range mode: the selection panel and reset
     * button are hidden, the query is sent automatically, and the head-right button returns
     * RESULT_OK instead of opening RouteActivity.
     */
    private String mTerName;
    /**
     * Ids returned by the map for the start and end markers and the track line, kept so the next
     * initAnim can remove them before drawing a new trail.
     */
    private String mStartMarkerId;
    private String mEndMarkerId;
    private String mLineId;
    private TextView mTvPlaybackPlayerControlAndShowTitle;
    private TextView mTvPlaybackPlayerControlAndShowTime;
    private TextView mTvPlaybackPlayerControlAndShowSpeed;
    private TextView mTvPlaybackPlayerControlAndShowNavigation;
    private TextView mTvPlaybackPlayerControlAndShowCheckAddr;
    GregorianDatePicker mStartDatePicker;
    GregorianDatePicker mEndDatePicker;
    private TrailReplayViewModel mViewModel;
    private TextView mTvPlaybackRealJourney;
    private TextView mTvPlaybackTotalJourney;

    /**
     * Selected range kind, read by the confirm button. ONE and THREE send fixed query codes;
     * OTHERS sends the start and end text shown on screen.
     */
    public int type;
    public static final int ONE = 0;
    public static final int THREE = 1;
    /**
     * Covers the today, yesterday and custom radio buttons, all of which show the time row.
     */
    public static final int OTHERS = 2;
    private View mIncludeTrailReplaySelect;
    /**
     * Single worker thread that runs MyRunable; a task submitted while another is running waits in
     * its queue.
     */
    private ExecutorService mExecutorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_replay);
        mExecutorService = Executors.newSingleThreadExecutor();
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // TerId is read before the terName check, so the device extra is needed even when a terId
        // extra later overrides it.
        mTerId = String.valueOf(mDevice.TerId);
        mTerName = getIntent().getStringExtra("terName");
        if (mTerName != null) {
            findViewById(R.id.ll_playback_play_reset).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_head_right)).setImageResource(R.mipmap.icon_off_large);
            mStartTime = getIntent().getStringExtra("start_time");
            mEndTime = getIntent().getStringExtra("end_time");
            mTerId = getIntent().getStringExtra("terId");
        }
        // initView must run before addListener, because addListener registers the seek bar
        // listener on the mSeekBar found there.
        initView();
        addListener(R.id.ll_playback_play_speed, R.id.rl_zoomin, R.id.rl_zoomout,
                R.id.iv_next_button, R.id.rl_map_type, R.id.rl_return,
                R.id.iv_set_screen_center, R.id.tv_playback_start_time, R.id.tv_playback_end_time,
                R.id.iv_play_button, R.id.tv_playback_player_control_and_show_check_addr,
                R.id.ll_playback_play_reset, R.id.btn_playback_cancel, R.id.btn_playback_confirm,
                R.id.iv_head_right, R.id.iv_previous_button);
        initMapView();
        // subscribeUI creates mViewModel, which the delayed query below and the confirm button
        // both use.
        subscribeUI();
        initDatePicker();
        if (mTerName != null) {
            mIncludeTrailReplaySelect.setVisibility(View.GONE);
            // The query is posted 500 ms later on the main thread. It uses "0" as the filter
            // argument (the same value as an unchecked filter box) and query code "2000", as for a
            // dated range.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewModel.QueryTrail(mTerId, "0", "2000", mStartTime, mEndTime);
                }
            }, 500);
        }
    }

    /**
     * Looks up the views and selects the one-route option as default (type ONE). It wires the
     * radio group so that each option sets type and, for date ranges, fills in the start and end
     * text.
     */
    private void initView() {
        findViewById(R.id.iv_set_screen_center).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_lukuang).setVisibility(View.INVISIBLE);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.guiji_huifang_text);
        mIncludeTrailReplaySelect = findViewById(R.id.include_trail_replay_select);
        findViewById(R.id.rl_lukuang).setVisibility(View.GONE);
        findViewById(R.id.device_location).setVisibility(View.GONE);

        mMapContainer = (RelativeLayout) findViewById(R.id.rl_map_container);
        mSeekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        mSpeed = (TextView) findViewById(R.id.tv_playback_play_speed);
        mIvPlaybackPlaySpeed = (ImageView) findViewById(R.id.iv_playback_play_speed);
        mPlayPause = (ImageView) findViewById(R.id.iv_play_button);
        mCbMapType = (CheckBox) findViewById(R.id.cb_map_type);
        mCbPlaybackFilterLbs = (CheckBox) findViewById(R.id.cb_playback_filter_lbs);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_playback);
        // check is called before the listener is set below, so this default does not run the
        // listener and the time row keeps its layout visibility.
        mRadioGroup.check(R.id.radiobutton_recently_1route);
        type = ONE;
        mRlPlaybackTime = (RelativeLayout) findViewById(R.id.rl_playback_time);
        mTvPlaybackStartTime = (TextView) findViewById(R.id.tv_playback_start_time);
        mTvPlaybackEndTime = (TextView) findViewById(R.id.tv_playback_end_time);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radiobutton_recently_1route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    type = ONE;
                } else if (checkedId == R.id.radiobutton_recently_3route) {
                    mRlPlaybackTime.setVisibility(View.GONE);
                    type = THREE;
                } else if (checkedId == R.id.radiobutton_today_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getTodayTime());
                    mTvPlaybackEndTime.setText(DateUtil.getNowTime());
                } else if (checkedId == R.id.radiobutton_yesterday_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getYesterdayTime());
                    // split(" ")[0] keeps only the date part of yesterday's start time, so the
                    // range ends at 23:59 of that same day.
                    mTvPlaybackEndTime.setText(DateUtil.getYesterdayTime().split(" ")[0] + " 23:59");
                } else if (checkedId == R.id.radiobutton_custom_route) {
                    mRlPlaybackTime.setVisibility(View.VISIBLE);
                    type = OTHERS;
                    mTvPlaybackStartTime.setText(DateUtil.getFirstDayOfWeekTime());
                    mTvPlaybackEndTime.setText(DateUtil.getNowTime());
                }
            }
        });

        findViewById(R.id.iv_head_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void addListener(@IdRes int... ids) {
        super.addListener(ids);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    private void initMapView() {
        mIMapView = MapFactory.getMapInstance(getApplicationContext());
        // The map view is created with mMapLoadListener, so centering waits until the map has
        // finished loading.
        ViewGroup mapView = mIMapView.createMapView(this, null, mMapLoadListener);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMapContainer.addView(mapView, params);
        mIMapView.zoomScaleControlsEnable(false);
    }

    /**
     * Once the map has loaded, centers it on the device's BLatitude/BLongitude position.
     */
    OnMapLoadListener mMapLoadListener = new OnMapLoadListener() {
        @Override
        public void onMapLoaded() {
            if (mDevice != null) {
                mIMapView.setCenter(new LocationData(mDevice.BLatitude, mDevice.BLongitude));
            }
        }
    };

    /**
     * Both trail observers feed the same path. An empty result shows a no-track toast and keeps
     * the previous trail; a non-empty one replaces mTrackLogModelList and calls initAnim to redraw
     * and start playback.
     */
    private void subscribeUI() {
        TrailReplayViewModel.Factory factory = new TrailReplayViewModel.Factory(new MapRepository());
        mViewModel = ViewModelProviders.of(this, factory).get(TrailReplayViewModel.class);
        mViewModel.getHistoryTrailByTime().observe(this, new Observer<List<TrackLogModel>>() {
            @Override
            public void onChanged(@Nullable List<TrackLogModel> historyTrailModels) {
                if (historyTrailModels.size() == 0) {
                    ToastHelper.showToast("该时间段无轨迹");
                } else {
                    mTrackLogModelList = historyTrailModels;
                    initAnim();
                }
            }
        });
        mViewModel.getNewlyTrail().observe(this, new Observer<NewlyTrailModel>() {
            @Override
            public void onChanged(@Nullable NewlyTrailModel newlyTrailModel) {
                // A null or empty point list counts as no trail here.
                if (newlyTrailModel.TrackPointList == null || newlyTrailModel.TrackPointList.size() == 0) {
                    ToastHelper.showToast("该时间段无轨迹");
                } else {
                    mTrackLogModelList = newlyTrailModel.TrackPointList;
                    initAnim();
                }
            }
        });
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // The loading dialog comes from BaseActivity and follows the view model's loading
                // flag.
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zoomin) {
            mIMapView.zoomIn(true);
        } else if (id == R.id.rl_zoomout) {
            mIMapView.zoomIn(false);
        } else if (id == R.id.iv_previous_button) {
            goAhead(false);
        } else if (id == R.id.iv_next_button) {
            goAhead(true);
        } else if (id == R.id.iv_play_button) {
            playPause();
        } else if (id == R.id.rl_map_type) {
            // The box is set to the old value before flipping, so it ends up checked when the map
            // is not in normal mode. For example, starting from true: box checked, mapTypeNormal
            // false, setMapType(false).
            mCbMapType.setChecked(mapTypeNormal);
            mapTypeNormal = !mapTypeNormal;
            mIMapView.setMapType(mapTypeNormal);
        } else if (id == R.id.ll_playback_play_speed) {
            changeSpeed();
        } else if (id == R.id.iv_set_screen_center) {
            if (mPoints != null && mPoints.size() > 0) {
                // Fits the whole trail into view, then repeats the same call 300 ms later on the
                // main thread.
                mIMapView.setMapBounds(mPoints, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIMapView.setMapBounds(mPoints, true);
                    }
                }, 300);
            }
        } else if (id == R.id.btn_playback_cancel) {
            // Cancel closes the screen when no trail has been loaded. Otherwise it only hides the
            // panel and the current replay stays.
            if (mTrackLogModelList == null || mTrackLogModelList.size() == 0) {
                finish();
            } else {
                mIncludeTrailReplaySelect.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_playback_confirm) {
            String excLocateType;
            // A checked filter box sends "2" and an unchecked one sends "0" as the
            // exclude-location-type argument.
            if (mCbPlaybackFilterLbs.isChecked()) {
                excLocateType = "2";
            } else {
                excLocateType = "0";
            }
            String startTime = mTvPlaybackStartTime.getText().toString();
            String endTime = mTvPlaybackEndTime.getText().toString();
            switch (type) {
                case ONE:
                    mViewModel.QueryTrail(mTerId, excLocateType, "11");
                    break;
                case THREE:
                    mViewModel.QueryTrail(mTerId, excLocateType, "13");
                    break;
                case OTHERS:
                    // dateCheck returns true for a rejected range, so the query is sent only when
                    // it returns false.
                    if (!dateCheck(startTime, endTime)) {
                        mViewModel.QueryTrail(mTerId, excLocateType, "2000", startTime, endTime);
                    }
                    break;
            }
        } else if (id == R.id.tv_playback_start_time) {
            // Checking the custom option fires the radio listener only if it was not already
            // selected. In that case both times are first reset to week start and now, and the
            // picker then opens with the current text.
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mStartDatePicker.show(mTvPlaybackStartTime.getText().toString());
        } else if (id == R.id.tv_playback_end_time) {
            mRadioGroup.check(R.id.radiobutton_custom_route);
            mEndDatePicker.show(mTvPlaybackEndTime.getText().toString());
        } else if (id == R.id.ll_playback_play_reset) {
            // Pauses a running replay before showing the selection panel again, so the worker
            // thread stops at its next step.
            if (!isPause) {
                playPause();
            }
            mIncludeTrailReplaySelect.setVisibility(View.VISIBLE);
        } else if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.tv_playback_player_control_and_show_check_addr) {
            // Tapping the address text while playing pauses playback, and pausing fetches the
            // current point's address through refreshAddress.
            if (!isPause && mTrackLogModelList.size() > 0) {
                playPause();
            }
        } else if (id == R.id.iv_head_right) {
            // In terName mode the button returns RESULT_OK and closes. Otherwise it opens
            // RouteActivity with request code 1011, and a RESULT_OK from there also closes this
            // screen in onActivityResult.
            if (mTerName != null) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(this, RouteActivity.class);
                intent.putExtra("map_key_selected_device", mDevice);
                startActivityForResult(intent, 1011);
            }
        }
    }

    /**
     * Returns true after showing a toast when the range is rejected: start after end, or start
     * earlier than DateUtil.get90DaysAgoTime. Both sides are parsed as yyyy-MM-dd HH:mm. Equal
     * start and end pass. A ParseException is printed and the method returns false.
     */
    private boolean dateCheck(String startTime, String endTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = dateFormat.parse(startTime);
            Date endDate = dateFormat.parse(endTime);
            if (startDate.getTime() > endDate.getTime()) {
                ToastHelper.showToast(getS(R.string.starttime_not_greater_endtime));
                return true;
            }
            String ninetyDaysAgoTime = DateUtil.get90DaysAgoTime();
            Date ninetyDaysAgoDate = dateFormat.parse(ninetyDaysAgoTime);
            if (ninetyDaysAgoDate.getTime() > startDate.getTime()) {
                ToastHelper.showToast(getS(R.string.beyond_the_limit_of_time));
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the map for mTrackLogModelList and restarts from index 0. Mileage becomes
     * cumulative: segment values 0.0, 1.2, 0.8 become 0.0, 1.2, 2.0, so the last record holds the
     * total that refreshControllerUI shows. Interior points with a StayTime of 300 or more get a
     * stop marker carrying their record, which the click listener reads back.
     */
    private void initAnim() {
        mIMapView.hideInfoWindow();
        playIndex = 0;
        mIncludeTrailReplaySelect.setVisibility(View.GONE);
        mPoints.clear();
        List<MarkerItem> markerItems = new ArrayList<>();
        double sum = 0; //记录里程
        for (int i = 0; i < mTrackLogModelList.size(); i++) {
            TrackLogModel trackLogModel = mTrackLogModelList.get(i);
            sum = sum + trackLogModel.Mileage;   //里程叠加
            trackLogModel.Mileage = sum;      //存为累计里程
            LocationData locationData = new LocationData(trackLogModel.BLatitude, trackLogModel.BLongitude);
            mPoints.add(locationData);
            if (i != 0 && i != mTrackLogModelList.size() - 1) {   //起点和终点不加入
                if (trackLogModel.StayTime >= 300) {   //停留时间5分钟以上
                    MarkerItem markerItem = new MarkerItem(locationData, R.mipmap.icon_stop,
                            trackLogModel);
                    markerItems.add(markerItem);
                }
            }
        }

        // Seek bar progress equals playIndex, so its max is the last point index; for example, 50
        // points give 0..49.
        mSeekBar.setMax(mPoints.size() - 1);
        // A non-null start id means a previous trail is on the map; its markers and line are
        // removed so trails do not stack.
        if (mStartMarkerId != null) {
            mIMapView.removeMarker(mStartMarkerId);
            mIMapView.removeMarker(mEndMarkerId);
            mIMapView.removeLine(mLineId);
        }
        // Needs at least one point. Both observers guarantee this with their size checks.
        mStartMarkerId = mIMapView.addMarker(mPoints.get(0), R.mipmap.icon_start, 0);   //起点
        mEndMarkerId = mIMapView.addMarker(mPoints.get(mPoints.size() - 1), R.mipmap.icon_end, 0);  //终点
        mLineId = mIMapView.drawLine(mPoints, Color.BLUE);
        mIMapView.addMoreMarker(markerItems, 2, mOnMarkerClickListener);
        mIMapView.setMapBounds(mPoints, false);   //轨迹扫到视野内
        // playPause toggles. Here it starts playback when isPause is true, and it is also subject
        // to playPause's 300 ms guard.
        playPause();
    }

    /**
     * The marker's object is the TrackLogModel given in initAnim. Its raw Latitude/Longitude go to
     * the device component's address lookup. On success, an info window is shown at the record's
     * BLatitude/BLongitude with the address and the device name: TerName unless it is null, empty
     * or the text "null", otherwise IMEI.
     */
    OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
        @Override
        public void onMarkerClick(Object object) {
            final TrackLogModel trackLogModel = (TrackLogModel) object;
            String latLng = trackLogModel.Latitude + "," + trackLogModel.Longitude;
            CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                    .addParam("device_key_latlog", latLng)
                    .cancelOnDestroyWith(TrailReplayActivity.this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    if (result.isSuccess()) {
                        InfoWindowCreater infoWindowCreater = new InfoWindowCreater(TrailReplayActivity.this);
                        String name;
                        if (mDevice.TerName != null && !mDevice.TerName.isEmpty() && !mDevice.TerName.equals("null")) {
                            name = mDevice.TerName;
                        } else {
                            name = mDevice.IMEI;
                        }
                        String address = result.getDataItem("device_key_device_address");
                        View infoWindow = infoWindowCreater.create(name, trackLogModel, address);
                        mIMapView.showInfoWindow(infoWindow, new LocationData(trackLogModel.BLatitude, trackLogModel.BLongitude));
                    }
                }
            });
        }
    };

    /**
     * Index of the current point in mPoints and mTrackLogModelList. It is written both by the UI
     * thread (seek bar, buttons, playPause) and by the MyRunable worker thread.
     */
    int playIndex = 0;       //播放位置

    /**
     * Shows the record at playIndex: name, time, speed, location type, mileage so far and total.
     * Returns early when no trail is loaded.
     */
    private void refreshControllerUI() {

        if (mTrackLogModelList.size() == 0) {
            return;
        }

        TrackLogModel model = mTrackLogModelList.get(playIndex);
        // The text views are found on the first call only; a null title view marks that nothing
        // has been looked up yet.
        if (mTvPlaybackPlayerControlAndShowTitle == null) {
            mTvPlaybackPlayerControlAndShowTitle = (TextView) findViewById(R.id.tv_playback_player_control_and_show_title);
            mTvPlaybackPlayerControlAndShowTime = (TextView) findViewById(R.id.tv_playback_player_control_and_show_time);
            mTvPlaybackPlayerControlAndShowSpeed = (TextView) findViewById(R.id.tv_playback_player_control_and_show_speed);
            mTvPlaybackPlayerControlAndShowNavigation = (TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation);
            mTvPlaybackPlayerControlAndShowCheckAddr = (TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr);
            mTvPlaybackRealJourney = (TextView) findViewById(R.id.tv_playback_real_journey);
            mTvPlaybackTotalJourney = (TextView) findViewById(R.id.tv_playback_total_journey);
        }

        mTvPlaybackPlayerControlAndShowTitle.setText(mTerName == null ? mDevice.TerName : mTerName);
        mTvPlaybackPlayerControlAndShowTime.setText(model.LocateTime1);
        mTvPlaybackPlayerControlAndShowSpeed.setText(String.valueOf(model.Speed));

        String locateType;
        // Type 2 shows the locate_type_jizhan string, 6 and 7 the locate_type_wifi string, and any
        // other value the locate_type_weixing string.
        switch (model.LocateType) {
            case 2:
                locateType = getS(R.string.locate_type_jizhan);
                break;
            case 6:
            case 7:
                locateType = getS(R.string.locate_type_wifi);
                break;
            default:
                locateType = getS(R.string.locate_type_weixing);
                break;
        }

        mTvPlaybackPlayerControlAndShowNavigation.setText(locateType);
        // Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse the
        // formatted text. The round trip drops trailing zeros: 2.5 formats as "2.50" and displays
        // "2.5km"; 3 formats as "3.00" and displays "3.0km".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        String realJourney = String.valueOf(Double.valueOf(df.format(model.Mileage)));
        String totalJourney = String.valueOf(Double.valueOf(df.format(mTrackLogModelList.get(mTrackLogModelList.size() - 1).Mileage)));
        mTvPlaybackRealJourney.setText(realJourney + "km");
        mTvPlaybackTotalJourney.setText(totalJourney + "km");

        // When paused and not dragging, the address line is left as refreshAddress wrote it;
        // otherwise it is reset to the check-address prompt.
        if (isPause && !isTrackingTouch) {  //暂停&&不拖动过程中，地址由后台返回
        } else {
            mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
            mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
        }
    }

    /**
     * Looks up the address of the record at playIndex through the device component, using its raw
     * Latitude/Longitude. The callback runs on the main thread, is cancelled with this activity,
     * and writes the address in black. A failed result leaves the text unchanged. Uses the text
     * view found by refreshControllerUI.
     */
    private void refreshAddress() {
        TrackLogModel trackLogModel = mTrackLogModelList.get(playIndex);
        String latLng = trackLogModel.Latitude + "," + trackLogModel.Longitude;
        CC.obtainBuilder("component_device").setActionName("device_get_address_by_latlng")
                .addParam("device_key_latlog", latLng)
                .cancelOnDestroyWith(TrailReplayActivity.this)
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    String address = result.getDataItem("device_key_device_address");
                    mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(Color.BLACK);
                    mTvPlaybackPlayerControlAndShowCheckAddr.setText(address);
                }
            }
        });
    }

    /**
     * Speed passed to initAnimation for each new segment, so a change takes effect from the next
     * segment.
     */
    double animSpeed = MapFactory.SPEED_SLOW;  //播放速度

    /**
     * Cycles SLOW → NORMAL → FAST → SLOW, switching to the 1x, 2x or 3x label and icon.
     */
    public void changeSpeed() {
        if (animSpeed == MapFactory.SPEED_SLOW) {
            animSpeed = MapFactory.SPEED_NORMAL;
            mSpeed.setText(R.string.playback_player_and_show_speed_2x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed2x);
        } else if (animSpeed == MapFactory.SPEED_NORMAL) {
            animSpeed = MapFactory.SPEED_FAST;
            mSpeed.setText(R.string.playback_player_and_show_speed_3x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed3x);
        } else if (animSpeed == MapFactory.SPEED_FAST) {
            animSpeed = MapFactory.SPEED_SLOW;
            mSpeed.setText(R.string.playback_player_and_show_speed_1x);
            mIvPlaybackPlaySpeed.setImageResource(R.mipmap.icon_speed1x);
        }
    }

    /**
     * Shared with the worker thread. It is set false when playback starts; MyRunable checks it
     * before each segment and leaves the loop when it is true.
     */
    boolean isPause = true;

    /**
     * Time of the last accepted playPause call, used for the 300 ms guard.
     */
    long prePressTime = 0;

    /**
     * Toggles play and pause, ignoring any call less than 300 ms after the last accepted one,
     * whether it comes from a button or from code. Starting jumps to the current point and hands a
     * new MyRunable to the executor. Pausing stops the animation and fetches the current address.
     */
    public void playPause() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - prePressTime >= 300) {
            prePressTime = nowTime;
        } else {
            return;
        }
        if (isPause) {
            if (mTvPlaybackPlayerControlAndShowCheckAddr != null) {   //控件尚未初始化时为空
                mTvPlaybackPlayerControlAndShowCheckAddr.setTextColor(getResources().getColor(R.color.playback_player_and_show_tv_check_address_color));
                mTvPlaybackPlayerControlAndShowCheckAddr.setText(R.string.playback_player_and_show_check_address);
            }
            // For example, with 10 points a finished replay sits at 9, so play starts over at 0.
            if (playIndex == mPoints.size() - 1) {  //针对播放完成后重新开始
                playIndex = 0;
            }

            if (playIndex == 0) {
                mIMapView.cleanAnimation();   //播放前清除动画
            }
            mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
            refreshControllerUI();
            isPause = false;   //控制参数  播放状态

            // The task starts from whatever playIndex holds when it begins running.
            mExecutorService.execute(new MyRunable());
        } else {
            // Setting isPause is what makes the worker stop at its next loop check.
            mIMapView.stopAnimation();
            isPause = true;
            refreshAddress();
        }
        updataPlayState();   //刷新播放控制键UI 暂停<-->播放
    }

    /**
     * Worker that drives the replay segment by segment. It is its own AnimationListener, so
     * initAnimation reports back to the same monitor the loop waits on.
     */
    private class MyRunable implements Runnable, AnimationListener {
        private LocationData mFromL;
        private LocationData mToL;

        @Override
        public void run() {
            // Each pass animates one segment, playIndex → playIndex+1. For example, 4 points from
            // 0 give segments 0→1, 1→2 and 2→3; after the last, playIndex is 3, the end branch
            // sets isPause and the loop ends.
            for (int pIndex = playIndex; pIndex < mPoints.size() - 1; pIndex++) {
                playIndex = pIndex;
                // Pause is checked only at the start of a pass, so a segment already waiting
                // completes its wait before the loop exits.
                if (isPause) {
                    break;
                }
                mFromL = mPoints.get(playIndex);
                mToL = mPoints.get(playIndex + 1);
                // playIndex moves to the destination before the animation, so the seek bar and the
                // later UI refresh show the point being reached.
                playIndex = playIndex + 1;
                mSeekBar.setProgress(playIndex);
                //初始化移动效果
                mIMapView.initAnimation(mFromL, mToL, R.mipmap.baidumap_device_icon_moving, this, animSpeed, Color.GREEN);
                // The animation start is posted to the UI thread, while the worker goes on to
                // block below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIMapView.startAnimation();    //开始移动
                    }
                });

                synchronized (this) {
                    try {
                        // Blocks until animationEnd calls notify on this instance. Then the UI
                        // refresh is posted and the marker is placed on the reached point.
                        wait();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshControllerUI();
                            }
                        });

                        mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reaching the last point marks the replay paused and, on the UI thread, fetches
                // the end address and updates the play icon.
                if (playIndex == mPoints.size() - 1) {           //播放到终点
                    isPause = true;   //控制参数  播放状态
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAddress();
                            updataPlayState();    //刷新播放控制键UI 暂停<-->播放
                        }
                    });
                }
            }
        }

        /**
         * 动画显示完毕
         */
        @Override
        public void animationEnd() {
            // Wakes the worker waiting in run, so it continues with the next segment.
            synchronized (this) {
                notify();
            }
        }
    }

    /**
     * Only drags change playIndex here. setProgress calls from playback and goAhead happen while
     * isTrackingTouch is false and are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isTrackingTouch) {
            playIndex = progress;
            mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
            refreshControllerUI();
        }
    }

    /**
     * Whether a replay was running when a drag began, so it can be resumed when the drag ends.
     */
    boolean animPlayStateSeekBar;

    /**
     * A running replay is paused for the drag. isTrackingTouch is set first, so UI refreshes
     * during the drag show the check-address prompt.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = true;
        if (!isPause) {
            playPause();
            animPlayStateSeekBar = true;   //记录播放状态
        } else {
            animPlayStateSeekBar = false;
        }
    }

    boolean isTrackingTouch = false;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTrackingTouch = false;
        // Resumes only when the replay was running before the drag and the thumb was not left on
        // the last point; for example, with 20 points, releasing at 19 stays paused.
        if (animPlayStateSeekBar && playIndex < mPoints.size() - 1) {  //在拖拽前为播放且未移到终点
            playPause();    //拖拽后继续播放
        }
        // If playback is still paused, whether from before the drag or because the drag ended at
        // the last point, the chosen point's address is fetched.
        if (isPause) {   //有可能移动到终点
            refreshAddress();
        }
    }

    /**
     * @param isNext true:后一位 false前一位
     */
    public void goAhead(boolean isNext) {
        // Steps one point at a time and needs at least two points. A running replay is stopped
        // directly rather than through playPause, so the 300 ms guard does not apply. The index is
        // kept within 0..size-1.
        if (mPoints != null && mPoints.size() > 1) {     //至少2个点
            if (!isPause) {    //运行中做停止处理
                mIMapView.stopAnimation();
                isPause = true;
            }
            if (isNext && playIndex < mPoints.size() - 1) {
                playIndex++;
            }
            if (!isNext && playIndex > 0) {
                playIndex--;
            }

            mIMapView.jumpToPoint(mPoints, playIndex, Color.GREEN);
            refreshControllerUI();
            updataPlayState();    //刷新播放控制键UI 暂停<-->播放
            // setProgress here does not move playIndex again, because onProgressChanged ignores
            // changes when no drag is in progress.
            mSeekBar.setProgress(playIndex);  //拖动条的移动
            refreshAddress();
        }
    }

    //更新图标状态
    private void updataPlayState() {
        // The background image is chosen from isPause, so every caller must set isPause before
        // calling this.
        mPlayPause.setBackgroundResource(isPause ? R.mipmap.btn_play_pause : R.mipmap.btn_play_on);    //暂停->播放
    }

    /**
     * Whether a replay was running when the activity paused, so onResume can restart it.
     */
    boolean animPlayState;   //记录动画状态

    @Override
    protected void onResume() {
        super.onResume();
        mIMapView.onResume();
        if (animPlayState) {
            playPause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIMapView.onPause();

        // Leaving the screen pauses a running replay through playPause and records that it was
        // running.
        if (!isPause) {
            playPause();
            animPlayState = true;
        } else {
            animPlayState = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running replay and sets isPause, so the worker loop ends at its next check.
        if (!isPause) {
            mIMapView.stopAnimation();
            isPause = true;
        }
        // shutdown lets already submitted tasks finish and accepts no new ones.
        mExecutorService.shutdown();
        mMapContainer.removeAllViews();
        mIMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Two pickers edit the start and end text. Both allow times from "2016-01-01 00:00" up to the
     * time of creation; empty results leave the text unchanged.
     */
    private void initDatePicker() {
        // 通过自定义控件添加日期选择

        mStartDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    mTvPlaybackStartTime.setText(time);
                }
            }
        }, "2016-01-01 00:00", DateUtil.getNowTime());

        mStartDatePicker.showSpecificTime(true); // 显示时和分
        mStartDatePicker.setIsLoop(true); // 允许循环滚动

        mEndDatePicker = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    mTvPlaybackEndTime.setText(time);
                }
            }
        }, "2016-01-01 00:00", DateUtil.getNowTime());
        mEndDatePicker.showSpecificTime(true); // 显示时和分
        mEndDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, closes this screen too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
