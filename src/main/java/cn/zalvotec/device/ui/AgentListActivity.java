/*
 * Shows a hierarchy of agents as a scrolling list of the current level and a breadcrumb grid of
 * the path from the topmost ancestor down to the current node, and returns a tapped search
 * result's ID and name to the caller. Each delivery from the view model is indexed by AgentID into
 * mAgentModelMap and linked into child lists. The first delivery restores the breadcrumb and rows
 * saved per account in a local database; later deliveries swap fresh objects into the shown lists.
 * Navigation rebuilds the breadcrumb by walking ParentID links through the map, and onDestroy
 * saves both lists and the scroll position for the next visit.
 */
package cn.zalvotec.device.ui;

import android.app.Activity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.AgentListAdapter;
import cn.zalvotec.device.adapter.ParentAgentAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.local.AgentBean;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.data.local.ParentBean;
import cn.zalvotec.device.data.romote.model.AgentModel;
import cn.zalvotec.device.viewmodel.AgentListViewModel;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvReturnToPreviousLevel;
    User mUser;
    /**
     * Rows shown by the list adapter. The adapter holds this same list object, so it is edited in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    List<AgentModel> mAgentList = new ArrayList<>();
    /**
     * Breadcrumb path, with the topmost ancestor at index 0 and the current node last. It is
     * shared in place with the grid adapter.
     */
    List<AgentModel> mParentAgentList = new ArrayList<>();
    private AgentListAdapter mAgentListAdapter;
    private ParentAgentAdapter mParentAgentAdapter;
    private RecyclerView mRvAgentBranchNode;
    private GridView mGvAgentRootNode;
    /**
     * Every loaded agent keyed by AgentID. ParentID lookups here drive both tree building and
     * breadcrumb walks, and a missing key ends a walk.
     */
    HashMap<Integer, AgentModel> mAgentModelMap = new HashMap<>();
    private ImageView mIvBackToTop;
    private AgentListViewModel mAgentListViewModel;
    /**
     * Mirrors the view model's loading flag so the search button does nothing while data is
     * loading.
     */
    private boolean mIsLoading = false;
    private AnimationSet animationSet_out;
    private AnimationSet animationSet_in;
    /**
     * Cleared by the first agent list delivery, which alone restores the cache.
     */
    boolean isFirst = true;//是否是第一次

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        // The current user comes from another component through CC. Its Account selects the cache
        // database and it is given to the view model factory, so it must be read before
        // subscribeUI.
        mUser = CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
        initView();
        // addListener, inherited from BaseActivity, is given the ids that onClick handles.
        addListener(R.id.rl_return, R.id.tv_return_to_previous_level, R.id.iv_back_to_top, R.id.iv_head_right);
        // Subscribing last means the observers run only after initView has created the adapters
        // and views they touch.
        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.agentlist_title);
        mRvAgentBranchNode = (RecyclerView) findViewById(R.id.rv_agent_branch_node);
        mRvAgentBranchNode.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAgentListAdapter = new AgentListAdapter(this, mAgentList);
        mAgentListAdapter.setOnItemClickLitener(new AgentListAdapter.OnItemClickLitener() {
            @Override
            public void onItemSearchClick(AgentModel agentModel) {
                Intent intent = new Intent();
                intent.putExtra("AgentID", agentModel.AgentID);
                intent.putExtra("AgentName", agentModel.AgentName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            // Shows the breadcrumb for the given agent: old path entries are collapsed, then the
            // path is rebuilt upward from it so that it ends with this agent.
            @Override public void parentShow(AgentModel agentModel) {
                mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                mGvAgentRootNode.setVisibility(View.VISIBLE);
                for (AgentModel parentModel : mParentAgentList) {
                    parentModel.state = AgentModel.COLLAPSED;
                }
                mParentAgentList.clear();

                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }
        });
        mRvAgentBranchNode.setAdapter(mAgentListAdapter);

        mGvAgentRootNode = (GridView) findViewById(R.id.gv_agent_root_node);

        mParentAgentAdapter = new ParentAgentAdapter(mParentAgentList, this);
        mGvAgentRootNode.setAdapter(mParentAgentAdapter);

        mGvAgentRootNode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the last cell, the current node, does nothing. An earlier cell makes
                // that ancestor current: its children fill the list and the path is rebuilt to end
                // at it. For example, path [A,B,C] with B tapped lists B's children and leaves
                // [A,B].
                if (position != mParentAgentList.size() - 1) {
                    AgentModel agentModel = mParentAgentList.get(position);

                    // Rows are collapsed before removal so they do not keep an expanded state if
                    // shown again later.
                    for (AgentModel child : mAgentList) {
                        closeChild(child);
                    }

                    mAgentList.clear();
                    mAgentList.addAll(agentModel.subAgentList);
                    mAgentListAdapter.notifyDataSetChanged();

                    for (AgentModel parentModel : mParentAgentList) {
                        parentModel.state = AgentModel.COLLAPSED;
                    }
                    mParentAgentList.clear();
                    getParentAgents(agentModel);
                    mParentAgentAdapter.notifyDataSetChanged();
                }
            }
        });

        mTvReturnToPreviousLevel = (TextView) findViewById(R.id.tv_return_to_previous_level);
        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.icon_back_to_top_in);
        mIvBackToTop = (ImageView) findViewById(R.id.iv_back_to_top);
        mIvBackToTop.setVisibility(View.GONE);
        // Starting the out animation while hidden puts the icon in its hidden end state from the
        // start.
        mIvBackToTop.startAnimation(animationSet_out);
        mRvAgentBranchNode.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItemPosition = linearManager.findFirstVisibleItemPosition();

                // Scrolling up (dy < 0) with the first visible index above 10 reveals the
                // back-to-top icon; any scroll with dy >= 0 hides it if shown. For example, index
                // 12 while scrolling up shows it, while index 8 leaves it hidden.
                if (dy < 0) {
                    if (firstItemPosition > 10 && mIvBackToTop.getVisibility() == View.GONE) {
                        mIvBackToTop.setVisibility(View.VISIBLE);
                        mIvBackToTop.startAnimation(animationSet_in);
                    }
                } else {
                    if (mIvBackToTop.getVisibility() == View.VISIBLE) {
                        mIvBackToTop.startAnimation(animationSet_out);
                        mIvBackToTop.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Recursively prepends agentModel and each ancestor found through ParentID, collapsing each,
     * so the list reads from the top ancestor down to agentModel. It stops when a ParentID is not
     * in the map and always returns null. For example, C under B under A gives [A,B,C]. Callers
     * clear mParentAgentList first, since entries are only added.
     */
    private AgentModel getParentAgents(AgentModel agentModel) {
        if (agentModel != null) {
            agentModel.state = AgentModel.COLLAPSED;
            mParentAgentList.add(0, agentModel);
            AgentModel parentModel = mAgentModelMap.get(agentModel.ParentID);
            return getParentAgents(parentModel);
        }
        return null;
    }

    /**
     * Collapses a node that has children and recurses only into children marked EXPANDED; a leaf
     * keeps its state.
     */
    public void closeChild(AgentModel model) {
        if (model.subAgentList != null) {
            model.state = AgentModel.COLLAPSED;
            for (AgentModel agentModel : model.subAgentList) {
                if (agentModel.state == AgentModel.EXPANDED) {
                    closeChild(agentModel);
                }
            }
        }
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_return) {
            finish();
        } else if (viewId == R.id.iv_head_right) {//搜索
            // The whole agent map is handed to the search screen as a Serializable extra, so
            // search covers every loaded agent, not just the shown level.
            if (!mIsLoading) {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("AGENT_LIST", mAgentModelMap);
                startActivityForResult(intent, AGENT_SEARCH_REQUEST_CODE);
            }
        } else if (viewId == R.id.tv_return_to_previous_level) {//返回上级
            // With one entry or fewer, the view returns to the top: the root is shown as the first
            // row followed by its children, and the breadcrumb is hidden. On an empty list get(0)
            // throws, which is why the button shows only with a path.
            if (mParentAgentList.size() <= 1) {
                AgentModel agentModel = mParentAgentList.get(0);

                for (AgentModel child : mAgentList) {
                    closeChild(child);
                }

                mAgentList.clear();
                mAgentList.add(agentModel);
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel parentModel : mParentAgentList) {
                    parentModel.state = AgentModel.COLLAPSED;
                }
                mParentAgentList.clear();
                // The root row is marked expanded because its children are listed right below it.
                agentModel.state = AgentModel.EXPANDED;
                mTvReturnToPreviousLevel.setVisibility(View.GONE);
                mGvAgentRootNode.setVisibility(View.GONE);

            } else {
                // With two or more entries, the second-last entry, which is the parent of the
                // current node, becomes current. For example, [A,B,C] becomes [A,B] with B's
                // children listed.
                AgentModel agentModel = mParentAgentList.get(mParentAgentList.size() - 2);

                for (AgentModel child : mAgentList) {
                    closeChild(child);
                }

                mAgentList.clear();
                mAgentList.addAll(agentModel.subAgentList);
                mAgentListAdapter.notifyDataSetChanged();

                for (AgentModel parentModel : mParentAgentList) {
                    parentModel.state = AgentModel.COLLAPSED;
                }
                mParentAgentList.clear();
                getParentAgents(agentModel);
                mParentAgentAdapter.notifyDataSetChanged();
            }

        } else if (viewId == R.id.iv_back_to_top) {
            mRvAgentBranchNode.scrollToPosition(0);
        }
    }

    private void subscribeUI() {
        // The view model is built with a new repository and the current user.
        final AgentListViewModel.Factory factory = new AgentListViewModel.Factory(new DeviceRepository(), mUser);
        mAgentListViewModel = ViewModelProviders.of(this, factory).get(AgentListViewModel.class);
        mAgentListViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override public void onChanged(@Nullable Boolean aBoolean) {
                // Kept for the search button; it also shows or dismisses the loading dialog
                // inherited from BaseActivity.
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mAgentListViewModel.getAgentList().observe(this, new Observer<List<AgentModel>>() {
            @Override public void onChanged(@Nullable List<AgentModel> agentModels) {
                // topLevel tracks the smallest AgentLevel seen, and tempList keeps all agents at
                // that level, reset whenever a smaller level appears. For example, levels 3,2,3,2
                // leave the two level-2 agents.
                int topLevel = Integer.MAX_VALUE;
                List<AgentModel> tempList = new ArrayList<>();
                for (AgentModel agentModel : agentModels) {
                    // Every agent starts at state 2 with no children; the second pass raises any
                    // agent that turns out to have children to state 1.
                    agentModel.state = AgentModel.HIDDEN;
                    agentModel.subAgentList = null;
                    // An agent with a repeated AgentID replaces the earlier map entry.
                    mAgentModelMap.put(agentModel.AgentID, agentModel);
                    if (agentModel.AgentLevel < topLevel) {
                        topLevel = agentModel.AgentLevel;
                        tempList.clear();
                        tempList.add(agentModel);
                    } else if (agentModel.AgentLevel == topLevel) {
                        tempList.add(agentModel);
                    }
                }

                // Second pass, so that a parent listed after its child is already in the map.
                // The first pass emptied every child list, so a repeated delivery of the same
                // objects does not add a child twice.
                for (AgentModel agentModel : agentModels) {
                    AgentModel model = mAgentModelMap.get(agentModel.ParentID);
                    if (model != null) {
                        if (model.subAgentList == null) {
                            model.subAgentList = new ArrayList<>();
                        }
                        model.subAgentList.add(agentModel);
                        // Any agent with at least one child ends up COLLAPSED, overriding the
                        // value set in the first pass.
                        model.state = AgentModel.COLLAPSED;
                    }
                }

                if (isFirst) {
                    isFirst = false;
                    getParentCache(tempList);
                } else {
                    //刷新数据，父和子，
                    refreshData();
                }

            }
        });
    }

    /**
     * Replaces each shown row with the fresh object of the same AgentID, carrying the old row's
     * state over, and does the same for breadcrumb entries without copying state. Entries whose ID
     * is no longer loaded are dropped.
     */
    private void refreshData() {
        List<AgentModel> tempList = new ArrayList<>();
        for (AgentModel agentModel : mAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                AgentModel freshModel = mAgentModelMap.get(agentModel.AgentID);
                freshModel.state = agentModel.state;
                tempList.add(freshModel);
            }
        }
        // If no shown row survives, the old rows stay in the list, while the breadcrumb below is
        // always replaced, possibly by an empty list.
        if (tempList.size() > 0) {
            mAgentList.clear();
            mAgentList.addAll(tempList);
        }

        tempList.clear();
        for (AgentModel agentModel : mParentAgentList) {
            if (mAgentModelMap.containsKey(agentModel.AgentID)) {
                AgentModel freshModel = mAgentModelMap.get(agentModel.AgentID);
                tempList.add(freshModel);
            }
        }
        mParentAgentList.clear();
        mParentAgentList.addAll(tempList);

        mAgentListAdapter.notifyDataSetChanged();
        mParentAgentAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the saved breadcrumb for this account and maps the saved IDs to loaded agents,
     * skipping IDs no longer present. The grid and return button show only if at least one ID
     * matched. The row cache is read only after this, so both lists are filled before the adapters
     * are notified.
     */
    private void getParentCache(final List<AgentModel> tempList) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        LiveData<List<ParentBean>> parentList = agentDatabase.getParentList();
        parentList.observe(this, new Observer<List<ParentBean>>() {
            @Override public void onChanged(@Nullable List<ParentBean> parentBeanList) {
                if (parentBeanList != null && parentBeanList.size() > 0) {
                    mParentAgentList.clear();
                    for (ParentBean parentBean : parentBeanList) {
                        if (mAgentModelMap.containsKey(parentBean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(parentBean.agentid);
                            mParentAgentList.add(agentModel);
                        }
                    }
                    if (mParentAgentList.size() > 0) {
                        mTvReturnToPreviousLevel.setVisibility(View.VISIBLE);
                        mGvAgentRootNode.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every delivery of this LiveData, including an empty one, so the list is
                // filled even without a saved breadcrumb.
                getAgentCache(tempList);
            }
        });
    }

    private void getAgentCache(final List<AgentModel> tempList) {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        LiveData<List<AgentBean>> agentList = agentDatabase.getAgentList();
        agentList.observe(this, new Observer<List<AgentBean>>() {
            @Override public void onChanged(@Nullable List<AgentBean> agentBeanList) {
                // Saved rows are appended in their stored order with their saved state; with no
                // saved rows, or none still loaded, the top-level agents are used instead. Entries
                // are added without clearing, so a repeat call appends again.
                if (agentBeanList != null && agentBeanList.size() > 0) {
                    for (AgentBean bean : agentBeanList) {
                        if (mAgentModelMap.containsKey(bean.agentid)) {
                            AgentModel agentModel = mAgentModelMap.get(bean.agentid);
                            agentModel.state = bean.state;
                            mAgentList.add(agentModel);
                        }
                    }
                }
                if (mAgentList.isEmpty()) {
                    mAgentList.addAll(tempList);
                }

                mAgentListAdapter.notifyDataSetChanged();
                mParentAgentAdapter.notifyDataSetChanged();

                // The saved scroll position is applied after the adapter has the rows. It is 0
                // when none was saved.
                int firstVisibleItemPosition = SPUtil.getInt("firstVisibleItemPosition", 0);
                mRvAgentBranchNode.scrollToPosition(firstVisibleItemPosition);
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A search result with RESULT_OK is passed straight back to this screen's caller, and this
        // screen then closes.
        if (requestCode == AGENT_SEARCH_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        saveCache();
        super.onDestroy();
    }

    /**
     * Clears the account's tables first so rows from an earlier save do not mix in. It then writes
     * the breadcrumb IDs in path order and each row's ID with its state, skipping empty inserts.
     * These are the tables getParentCache and getAgentCache read on the next visit.
     */
    private void saveCache() {
        AgentDatabase agentDatabase = AgentDatabase.getInstance(this, mUser.Account);
        agentDatabase.cleanTable();

        List<ParentBean> parentBeanList = new ArrayList<>();
        for (AgentModel agentModel : mParentAgentList) {
            parentBeanList.add(new ParentBean(agentModel.AgentID));
        }
        if (parentBeanList.size() > 0) {
            agentDatabase.insertParentList(parentBeanList);
        }

        List<AgentBean> agentBeanList = new ArrayList<>();
        for (AgentModel agentModel : mAgentList) {
            agentBeanList.add(new AgentBean(agentModel.AgentID, agentModel.state));
        }
        if (agentBeanList.size() > 0) {
            agentDatabase.insertAgentList(agentBeanList);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRvAgentBranchNode.getLayoutManager();
        // The first visible row index is stored under the key getAgentCache reads to scroll back.
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        SPUtil.putInt("firstVisibleItemPosition", firstVisibleItemPosition);
    }

    /**
     * Marks the search screen's result in onActivityResult.
     */
    private static final int AGENT_SEARCH_REQUEST_CODE = 33125;

}
