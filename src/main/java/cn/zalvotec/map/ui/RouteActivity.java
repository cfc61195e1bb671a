/*
 * Lists a device's recorded routes over a date window, one page at a time, and fills in a place
 * name for each route's start and end. onCreate reads the device from the intent and builds the
 * list and the refresh controls. subscribeUI then sets the default window to the last 90 days,
 * creates the RouteViewModel and makes the first request. Pulling down restarts at page 1, loading
 * more asks for the next page, and a calendar result restarts with the chosen window; each path
 * clears or extends mRouteModelList and notifies the adapter. The observer set in subscribeUI
 * appends the routes it receives and starts two address lookups per route.
 */
package cn.zalvotec.map.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.adapter.RouterAdapter;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.viewmodel.RouteViewModel;
import cn.zalvotec.device.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.device.widget.refresh.RefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity extends BaseActivity {
    private Device mDevice;
    /**
     * These stay "0" and "" when the intent carries no device; terId goes with every route request
     * and to the calendar screen.
     */
    private String terId = "0", terName = "";

    private RecyclerView mRvRoute;
    private HeaderAndFooterWrapper mRouteAdapter;
    private List<RouteModel> mRouteModelList = new ArrayList<>();
    private View mLlRouteNoRoute;
    private RouteViewModel mRouteViewModel;
    /**
     * requestStartTime and requestEndTime are the window sent to the server and change with a
     * calendar result; startTime and endTime keep the window computed in subscribeUI and are what
     * the calendar screen receives. All use the pattern yyyy-MM-dd HH:mm:ss.
     */
    private String requestStartTime, startTime, requestEndTime, endTime;
    /**
     * Mirrors the view model's loading flag for the scroll and load listeners; it holds null until
     * that LiveData first delivers a value.
     */
    private Boolean mIsLoading;
    /**
     * pageIndex starts at 1 and returns to 1 whenever the list is cleared; pageTotal is the page
     * size sent with each request; mPreRequestTime is how many days before now the default window
     * starts.
     */
    private int pageIndex = 1, pageTotal = 10, mPreRequestTime = 90;
    public static final int OPEN_TRAIL_REPLAY = 11036; //跳转到轨迹回放页面
    public static final int OPEN_CALENDAR = 11038; //跳转到日历
    private RefreshLayout mRflRefresh;
    /** The address lookups still running; they are dropped when the screen is destroyed. */
    private CompositeDisposable mAdrRequests = new CompositeDisposable();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // Without this extra mDevice stays null, the terId and terName defaults are used, and null
        // is passed to RouterAdapter.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        if (mDevice != null) {
            terId = String.valueOf(mDevice.TerId);
            terName = mDevice.TerName;
        }
        initView();
        addListener(R.id.iv_head_right,R.id.rl_return);
        subscribeUI();
    }
    private void initView(){
        ImageView iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_head_right.setImageResource(R.mipmap.icon_calendar);
        iv_head_right.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getS(R.string.playback_history_route));
        mRvRoute = (RecyclerView) findViewById(R.id.rv_route);
        // The RecyclerView and every notifyDataSetChanged here use the wrapper, while
        // mRouteModelList, handed to RouterAdapter, is the list this activity clears and appends
        // to.
        mRouteAdapter = new HeaderAndFooterWrapper(new RouterAdapter(this, mRouteModelList, terId, terName,mDevice));
        mRvRoute.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvRoute.setHasFixedSize(true);
        mRvRoute.setAdapter(mRouteAdapter);
        mRflRefresh = (RefreshLayout) findViewById(R.id.rfl_refresh);
        // 首先，设置颜色
        mRflRefresh.setColorSchemeResources(R.color.main_light_blue,R.color.refresh,R.color.main_light_blue,R.color.refresh);
        // 设置Header的样式
        mRflRefresh.setProgressViewOffset(true, -20,100);
        mRvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(mIsLoading){
                    mRflRefresh.setEnabled(false);
                }else{
                    // 只有列表在顶部时才允许下拉刷新
                    mRflRefresh.setEnabled(!recyclerView.canScrollVertically(-1));
                }
            }
        });
        mRflRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Skipped while a request is in flight, so repeated load events cannot advance
                // pageIndex again before the previous page arrives; the LiveData returned here is
                // not observed.
                if(!mIsLoading){
                    pageIndex++;
                    mRouteViewModel.getRouteList(pageIndex, pageTotal, requestStartTime, requestEndTime, terId);
                }
            }
        });
        mRflRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page and empties the list before asking, so the fresh first
                // page is not appended after old rows.
                pageIndex = 1;
                mRouteModelList.clear();
                mRouteAdapter.notifyDataSetChanged();
                mRouteViewModel.getRouteList(pageIndex, pageTotal, requestStartTime, requestEndTime, terId);
            }
        });
        mLlRouteNoRoute = findViewById(R.id.ll_route_no_route);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_head_right) {
            // The calendar opens on the default window held in startTime and endTime; its answer
            // comes back in onActivityResult.
            Intent intent = new Intent(this, CalendarActivity.class);
            intent.putExtra("terId", terId);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            startActivityForResult(intent, OPEN_CALENDAR);
        }
    }

    private void subscribeUI() {
        // End of the default window is now; the start is mPreRequestTime days earlier.
        SimpleDateFormat formatNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());
        requestEndTime = formatNow.format(now);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar is lenient by default, so a day below 1 rolls back through earlier months: day
        // 5 minus 90 gives -85, which lands about three months back.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - mPreRequestTime);
        requestStartTime = formatNow.format(calendar.getTime());
        startTime = requestStartTime;
        endTime = requestEndTime;
        RouteViewModel.Factory factory = new RouteViewModel.Factory(new MapRepository());
        // ViewModelProviders keeps one RouteViewModel per activity scope, so the factory is used
        // only when none exists yet.
        mRouteViewModel = ViewModelProviders.of(this, factory).get(RouteViewModel.class);
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // The scroll and load listeners in initView read this to block pull-to-refresh and
                // paging while it is true.
                mIsLoading = isLoading;
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        // Only the LiveData from this first call gets an observer; the refresh, load and calendar
        // paths call getRouteList again and drop what it returns.
        mRouteViewModel.getRouteList(pageIndex, pageTotal, requestStartTime, requestEndTime, terId).observe(this, new Observer<RouteListModel>() {
            @Override
            public void onChanged(@Nullable RouteListModel routeListModel) {
                // An empty result stops the spinners. Without network it only shows a toast and
                // leaves the list as it is; with network it clears the list and shows the empty
                // view.
                if (routeListModel.TotalItems == 0) {
                    mRflRefresh.setRefreshing(false);
                    mRflRefresh.setLoading(false);
                    NetworkUtil networkUtil = new NetworkUtil();
                    if (!networkUtil.checkNetwork(RouteActivity.this)) {
                        ToastHelper.showToast(getS(cn.zalvotec.base.R.string.check_net));
                    } else {
                        ToastHelper.showToast(getS(R.string.no_route));
                        mRouteModelList.clear();
                        mRouteAdapter.notifyDataSetChanged();
                        mLlRouteNoRoute.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRflRefresh.setRefreshing(false);
                    mRflRefresh.setLoading(false);
                    mLlRouteNoRoute.setVisibility(View.GONE);
                    // Items are appended rather than replacing the list, which is what lets paging
                    // grow it; the refresh and calendar paths clear it beforehand.
                    mRouteModelList.addAll(routeListModel.Items);
                    mRouteAdapter.notifyDataSetChanged();
                    // Each route starts two lookups, one for its start point and one for its end,
                    // so a page of 10 routes sends 20 requests.
                    for (int i = 0; i < routeListModel.Items.size(); i++) {
                        RouteModel routeModel = routeListModel.Items.get(i);
                        getAdrByLatlng(routeModel, true);
                        getAdrByLatlng(routeModel, false);
                    }
                }
            }
        });
    }

    /**
     * 调用http接口，实现纬度和经度到地址的转换
     *
     * @param routeModel 路线，取其起点或终点的经纬度
     * @param isStart   是否是起点，是起点赋值到startAdr变量否则赋值到endAdr变量
     */
    private void getAdrByLatlng(final RouteModel routeModel, final boolean isStart) {
        // The subscription is kept in mAdrRequests so onDestroy can dispose it; the request runs
        // on a computation thread and the answer is handled on the main thread.
        mAdrRequests.add(new StringRequest() {
            @Override
            public String getUrl() {
                Map<String, String> params = new HashMap<>();
                // isStart picks the S or E coordinate pair for both lat and lng.
                params.put("lat", String.valueOf(isStart ? routeModel.SGpsLat : routeModel.EGpsLat));
                params.put("lng", String.valueOf(isStart ? routeModel.SGpsLng : routeModel.EGpsLng));
                params.put("key", "YOUR_GEOCODER_KEY");
                params.put("poiCount", "2");
                addParams(params);
                return "api/geocoder/GetAddrByCulture";
            }
        }
                .request(true, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String address) throws Exception {
                        // A reply equal to "404" leaves the address unset; any other string
                        // becomes the address.
                        if (!("404").equals(address)) {
                            if (isStart) {
                                routeModel.startAdr = address;
                            } else {
                                routeModel.endAdr = address;
                            }
                            // The whole adapter is refreshed because the row position of
                            // routeModel is not tracked here.
                            mRouteAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the route keeps whatever address it already
                        // had.
                        LogUtil.e(throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == OPEN_TRAIL_REPLAY) {
                // A confirmed trail replay is passed on to this activity's caller and this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            } else {
                // Any other request code with RESULT_OK is read as the calendar answer: its two
                // time strings replace the request window, while startTime and endTime stay
                // unchanged.
                requestStartTime = data.getStringExtra("startTime");
                requestEndTime = data.getStringExtra("endTime");
                pageIndex = 1;
                mRouteModelList.clear();
                mRouteAdapter.notifyDataSetChanged();
                mRouteViewModel.getRouteList(pageIndex, pageTotal, requestStartTime, requestEndTime, terId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super keeps pending address answers from touching the adapter after the
        // screen is gone.
        mAdrRequests.dispose();
        super.onDestroy();
    }
}
