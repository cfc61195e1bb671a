/*
 * Shows a paged list of devices for the current user or for an agent picked on another screen,
 * with run-status tabs and a sort popup. Every change of tab, sort, agent, or a pull to refresh
 * resets pageIndex to 1 and calls refreshData, while scrolling to the end raises pageIndex for the
 * next page. The list is updated only by the observer attached in subscribeUI: page 1 replaces
 * mDeviceList, later pages append to it, and the adapter shares that list. The addListener
 * override uses views found in initView, so onCreate must call initView before it.
 */
package cn.zalvotec.device.ui;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;
import cn.zalvotec.device.widget.SortPopupWindow;
import cn.zalvotec.device.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.device.widget.refresh.RefreshLayout;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    private SortPopupWindow mSortPopupWindow;
    private TextView mTvSort;
    private RadioGroup mRgDeviceListCondition;
    private HeaderAndFooterWrapper mWrapper;
    private RecyclerView mRecyclerView;
    private RefreshLayout mSrfRefresh;
    /**
     * Passed by reference to DeviceListAdapter and changed in place, so the wrapper's
     * notifyDataSetChanged shows new rows.
     */
    private List<Device> mDeviceList = new ArrayList<>();
    private TextView mTvUserName;
    private AppBarLayout mAppBarLayout;
    private DeviceListViewModel mDeviceListViewModel;
    private static final int AGENT_REQUEST_CODE = 404;
    private User mUser;
    /**
     * Set from the response's TotalItems; load-more stops once the list holds that many items.
     */
    int totalSize = 0;
    /**
     * Holds 1 to 4 for the all, online, offline and other tabs, and picks the label shown with the
     * count.
     */
    int buttonID = 1;
    String sortField = "VirSortField";
    /**
     * Either empty or a fragment starting with " AND " that is sent with each request to filter by
     * RunStatus.
     */
    String condition = "";
    String sortWay = "";
    /**
     * One-based page number; it is reset to 1 on any change of filter, sort or agent and on pull
     * to refresh.
     */
    int pageIndex = 1;
    int pageSize = 15;
    /**
     * Stays empty until an agent is picked; the very first request uses mUser.AgentID instead.
     */
    String agentId = "";
    private Boolean mIsLoading = false;
    private TextView mTvItemCounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        mUser = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
        initView();
        // The override below also wires the scroll, app bar, tab and refresh listeners, so it
        // needs initView's views.
        addListener(R.id.rl_return, R.id.iv_head_agent, R.id.ll_user_name, R.id.iv_head_right, R.id.ll_sort);

        subscribeUI();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.car_list);

        // PopupWindow
        mSortPopupWindow = new SortPopupWindow();
        // mOnItemClickListener is an instance field initializer, so it is already set when
        // onCreate runs.
        mSortPopupWindow.initPopupWindow(this, mOnItemClickListener);

        // SwipeRefreshLayout
        mSrfRefresh = (RefreshLayout) findViewById(R.id.srf_refresh);
        mSrfRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        // The refresh spinner scales in, starting at -20 and ending at 100 pixels from the top.
        mSrfRefresh.setProgressViewOffset(true, -20, 100);

        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_data_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 设备列表
        DeviceListAdapter adapter = new DeviceListAdapter(this, mDeviceList);
        mWrapper = new HeaderAndFooterWrapper(adapter);
        mRecyclerView.setAdapter(mWrapper);

        //过滤条件
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mRgDeviceListCondition = (RadioGroup) findViewById(R.id.rg_device_list_condition);
        ((RadioButton) mRgDeviceListCondition.getChildAt(0)).setChecked(true);

        //车辆数量
        mTvItemCounts = (TextView) findViewById(R.id.tv_item_counts);
        mTvUserName = (TextView) findViewById(R.id.tv_userName);
        String userName;
        // The name label shows a fixed string for one specific test account, the account name for
        // the "agent" role, and a default group string for everyone else.
        if ("electrombiletest".equals(mUser.Account)) {
            userName = getS(R.string.ti_yan_account);
        } else if ("agent".equals(mUser.Role)) {
            userName = mUser.Account;
        } else {
            userName = getS(R.string.default_groups);
        }
        mTvUserName.setText(userName);
        mTvSort = (TextView) findViewById(R.id.tv_sort);
        // This check ignores case, unlike the one above; for non-agents it hides the agent switch
        // icon and its arrow.
        if (!"agent".equalsIgnoreCase(mUser.Role)) {
            findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
            findViewById(R.id.iv_devicelist_arrow).setVisibility(View.GONE);
        }
    }

    @Override
    public void addListener(@IdRes int... ids) {
        super.addListener(ids);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull to refresh is allowed only when the list cannot scroll further up and the
                // app bar sits at the top.
                mSrfRefresh.setEnabled(canRefresh());
            }
        });
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mSrfRefresh.setEnabled(canRefresh());
            }
        });

        mRgDeviceListCondition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int checkedButtonId = group.getCheckedRadioButtonId();
                // 全部
                if (checkedButtonId == R.id.rb_type_all) {
                    condition = "";
                    buttonID = 1;
                } else if (checkedButtonId == R.id.rb_type_online) {
                    condition = " AND RunStatus in (1,2)";
                    buttonID = 2;
                } else if (checkedButtonId == R.id.rb_type_offline) {
                    condition = " AND RunStatus =3";
                    buttonID = 3;
                } else if (checkedButtonId == R.id.rb_type_others) {
                    condition = " AND RunStatus =9";
                    buttonID = 4;
                }
                pageIndex = 1;
                refreshData();
            }
        });

        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                refreshData();
            }
        });
        mSrfRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A load gesture during a running request only stops the load indicator.
                if (mIsLoading) {
                    mSrfRefresh.setLoading(false);
                    return;
                }
                // For example, with totalSize 40 and 15 items loaded, page 2 is requested; once 40
                // or more are held, or the list is empty, no more data is shown.
                if (mDeviceList.size() == 0 || mDeviceList.size() >= totalSize) {
                    mSrfRefresh.setNoMoreData();
                } else {
                    pageIndex++;
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        //返回
        if (viewId == R.id.rl_return) {
            finish();
        } else if (viewId == R.id.ll_sort) {
            // The popup appears below the sort row, shifted by -30dp horizontally and -20dp
            // vertically.
            mSortPopupWindow.show(findViewById(R.id.ll_sort), ScreenUtil.dip2px(this, -30),
                    ScreenUtil.dip2px(this, -20));
        } else if (viewId == R.id.iv_head_agent || viewId == R.id.ll_user_name) {
            // 切换机构
            if (!mIsLoading) {
                Intent intent = new Intent(this, AgentListActivity.class);
                startActivityForResult(intent, AGENT_REQUEST_CODE);
            }
        } else if (viewId == R.id.iv_head_right) {
            // 搜索
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each popup row keeps its label text in its tag, which becomes the sort caption.
            final String text = (String) view.getTag();
            mTvSort.setText(text);
            // Positions 0 to 2 map to the default field, the name in ascending order, and the last
            // communication time in descending order; any other position keeps the previous sort
            // but still reloads.
            switch (position) {
                case 0:
                    sortField = "VirSortField";
                    sortWay = "";
                    break;
                case 1:
                    sortField = "TerName";
                    sortWay = "";
                    break;
                case 2:
                    sortField = "LastComTime";
                    sortWay = "DESC";
                    break;
            }
            pageIndex = 1;
            refreshData();
        }

    };

    /**
     * 请求最新车辆数据
     */

    private void subscribeUI() {
        DeviceListViewModel.Factory factory = new DeviceListViewModel.Factory(
                new DeviceRepository(), mUser);
        mDeviceListViewModel = ViewModelProviders.of(this, factory).get(DeviceListViewModel.class);
        // The first request uses fixed paging and nulls for sortWay and condition, while later
        // requests pass the current field values. Only the LiveData returned here has an observer,
        // so later results arrive through this callback.
        mDeviceListViewModel.getDeviceList(1, 15, sortField, null, null, mUser.AgentID, true).observe(DeviceListActivity.this, new Observer<DeviceListModel>() {
            @Override
            public void onChanged(@Nullable DeviceListModel deviceListModel) {
                totalSize = deviceListModel.TotalItems;
                String type = "";
                switch (buttonID) {
                    case 1:
                        type = "全部";
                        break;
                    case 2:
                        type = "在线";
                        break;
                    case 3:
                        type = "离线";
                        break;
                    case 4:
                        type = "其他";
                        break;
                }
                mTvItemCounts.setText(type + "(" + totalSize + ")");
                // Page 1 replaces the rows; any later page appends to them.
                if (pageIndex == 1)
                    mDeviceList.clear();
                mDeviceList.addAll(deviceListModel.Items);
                mWrapper.notifyDataSetChanged();
                // Stops both the pull-to-refresh spinner and the load-more indicator once a page
                // arrives.
                mSrfRefresh.setRefreshing(false);
                mSrfRefresh.setLoading(false);
            }
        });
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                    // The tabs are disabled while loading, so the filter cannot change in the
                    // middle of a request.
                    for (int i = 0; i < mRgDeviceListCondition.getChildCount(); i++) {
                        mRgDeviceListCondition.getChildAt(i).setEnabled(false);
                    }
                } else {
                    mLoadingDialog.dismiss();
                    for (int i = 0; i < mRgDeviceListCondition.getChildCount(); i++) {
                        mRgDeviceListCondition.getChildAt(i).setEnabled(true);
                    }
                }
            }
        });
    }

    private void refreshData() {
        // Ignores the returned LiveData and relies on the observer attached in subscribeUI.
        mDeviceListViewModel.getDeviceList(pageIndex, pageSize, sortField, sortWay, condition, agentId, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // AgentID defaults to 0 when missing; it is stored as a string in agentId and used
                // by every later request.
                int agentId = data.getIntExtra("AgentID", 0);
                String agentName = data.getStringExtra("AgentName");
                this.agentId = String.valueOf(agentId);
                mTvUserName.setText(agentName);
                pageIndex = 1;
                refreshData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canRefresh() {
        // getY() equals 0 only while the app bar is at its top position.
        return !mRecyclerView.canScrollVertically(-1) && mAppBarLayout.getY() == 0;
    }

    @Override
    public String getS(int resid) {
        // Resolves a string resource; initView uses it for the name label.
        return getResources().getString(resid);
    }
}
