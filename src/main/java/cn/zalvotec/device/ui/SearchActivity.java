/*
 * Offers two search modes, chosen by whether the AGENT_LIST extra is present; mAgentModelMap being
 * null or not then picks the title, the adapter and the search path in onClick. Agent search
 * filters the passed map in memory and returns the picked agent as the activity result. Device
 * search gets the current user from the user component, loads that user's devices through the view
 * model and filters them in mDeviceObserver, using the word kept in mKeyword. Both paths refill
 * the list given to their adapter and end in showResult.
 */
package cn.zalvotec.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.adapter.SimpleAgentListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.data.romote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Started with AGENT_LIST (the tree's agents by AgentID) it finds agents by name and returns the
 * picked one's AgentID and AgentName; started without it, it finds the user's devices by name or
 * IMEI, shown as device list rows.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Device search asks for one page of this many rows and filters them here, so only those rows
     * can ever match.
     */
    private static final int SEARCH_PAGE_SIZE = 1000;

    private HashMap<Integer, AgentModel> mAgentModelMap;
    private List<AgentModel> mAgentList = new ArrayList<>();
    private List<Device> mDeviceList = new ArrayList<>();
    private String mKeyword;
    private RecyclerView.Adapter mAdapter;
    private EditText mEtSearch;
    private DeviceListViewModel mDeviceListViewModel;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Null when started for device search; that null is the mode switch used throughout.
        mAgentModelMap = (HashMap<Integer, AgentModel>) getIntent().getSerializableExtra("AGENT_LIST");
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mAgentModelMap != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.search_agent);
            mEtSearch.setHint(R.string.search_agent_hint);
            SimpleAgentListAdapter adapter = new SimpleAgentListAdapter(this, mAgentList);
            adapter.setOnItemClickLitener(new SimpleAgentListAdapter.OnItemClickLitener() {
                @Override
                public void onItemSearchClick(AgentModel data) {
                    Intent intent = new Intent();
                    intent.putExtra("AgentID", data.AgentID);
                    intent.putExtra("AgentName", data.AgentName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            mAdapter = adapter;
        } else {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.search_device);
            mEtSearch.setHint(R.string.search_device_hint);
            mAdapter = new DeviceListAdapter(this, mDeviceList);
            subscribeUI();
        }
        recyclerView.setAdapter(mAdapter);
        addListener(R.id.rl_return, R.id.tv_search);
    }

    private void subscribeUI() {
        // The component call returns its result directly, so the user is known before the view
        // model is built.
        User user = CC.obtainBuilder("component_user").setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
        mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(
                new DeviceRepository(), user)).get(DeviceListViewModel.class);
        mDeviceListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_return) {
            finish();
        } else if (viewId == R.id.tv_search) {
            String keyword = mEtSearch.getText().toString().trim();
            // An empty or blank entry does nothing, not even closing the keyboard.
            if (keyword.isEmpty()) {
                return;
            }
            closeKeyboard();
            if (mAgentModelMap != null) {
                searchAgents(keyword);
            } else {
                searchDevices(keyword);
            }
        }
    }

    private void searchAgents(String keyword) {
        // Cleared first so each search shows only its own matches.
        mAgentList.clear();
        for (AgentModel agentModel : mAgentModelMap.values()) {
            // A case-sensitive substring match; agents with no name never match.
            if (agentModel.AgentName != null && agentModel.AgentName.contains(keyword)) {
                mAgentList.add(agentModel);
            }
        }
        showResult(mAgentList.size());
    }

    /** Loads the user's devices, then keeps those whose name or IMEI holds the keyword. */
    private void searchDevices(String keyword) {
        mKeyword = keyword;
        // Each search asks the view model again with the same fixed arguments; the keyword is
        // applied only in mDeviceObserver.
        mDeviceListViewModel.getDeviceList(1, SEARCH_PAGE_SIZE, "TerName", "", "", "", true)
                .observe(this, mDeviceObserver);
    }

    /**
     * Kept as one field so every search registers the same observer object.
     */
    private Observer<DeviceListModel> mDeviceObserver = new Observer<DeviceListModel>() {
        @Override
        public void onChanged(@Nullable DeviceListModel deviceListModel) {
            mDeviceList.clear();
            for (Device device : deviceListModel.Items) {
                // String.valueOf keeps a missing name or IMEI from throwing; a device matches when
                // either field holds the keyword.
                if (String.valueOf(device.TerName).contains(mKeyword) || String.valueOf(device.IMEI).contains(mKeyword)) {
                    mDeviceList.add(device);
                }
            }
            showResult(mDeviceList.size());
        }
    };

    /**
     * Redraws the whole list in both modes and shows a toast when the count is 0.
     */
    private void showResult(int count) {
        mAdapter.notifyDataSetChanged();
        if (count == 0) {
            ToastHelper.showToast(getS(R.string.search_no_result));
        }
    }
}
