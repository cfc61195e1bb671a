/*
 * Robolectric tests drive DeviceListActivity, AgentListActivity and SearchActivity against the
 * TrackerServer tables, some of which a test edits before a screen loads. They check counts, row
 * status styling, paging, filters, sorting, the agent tree and its saved view, search, and header
 * controls that depend on the role. Each test first writes auto-login values through SPUtil, then
 * builds an activity and waits for text or rows, because loads finish off the main thread. Row
 * helpers scroll a RecyclerView until a holder is bound and read one TextView per row, so
 * assertions compare plain string lists. Activity results are handed back by hand with
 * receiveResult to chain the search, tree and list screens, and CC components are replaced by
 * Recorder instances that are unregistered in finally.
 */
package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.data.local.AgentDatabase;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IDynamicComponent;
import com.bj.jhwlkj.ytcl.AppTestBase;
import com.bj.jhwlkj.ytcl.ui.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import trackerserver.TrackerServer;

/**
 * A tall portrait screen applies to every test unless the test sets its own qualifiers, as the
 * back-to-top test does with a 200dp height so that its list overflows.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class DeviceListTest extends AppTestBase {

    /** The tree cache keeps the last account in a static beside sInstance, which the base class clears. */
    @Before
    public void forgetCacheAccount() throws Exception {
        // The private static is reset by reflection before each test, so the tree's cached account
        // never carries over from an earlier test to the next one.
        Field account = AgentDatabase.class.getDeclaredField("sAccount");
        account.setAccessible(true);
        account.set(null, "");
    }

    /**
     * Stores the four auto-login values the activities under test start with. It must run before
     * an activity is built, because each test builds its screen only after calling this.
     */
    private static void loginAs(String account, String password, String role, String agentId) {
        SPUtil.putString("auto_login_account", account);
        SPUtil.putString("auto_login_password", password);
        SPUtil.putString("auto_login_role", role);
        SPUtil.putString("auto_login_agent_id", agentId);
    }

    /**
     * The agent-role account with agent id 1. Its list opens with 24 devices and its tree has 总代理
     * at the root.
     */
    private static void zhangsan() {
        loginAs("zhangsan", "123456", "agent", "1");
    }

    private static void settle() {
        // Advances the main looper by 100 ms and runs whatever is due by then, such as posted
        // layout passes. It does not wait for work on background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Queues a countdown behind pending disk-IO work and blocks until it runs. This proves that
     * earlier saves are finished only if diskIO() runs its tasks one at a time in submission
     * order, and the saved-tree tests depend on that.
     */
    private static void drainDiskIO() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(drained::countDown);
        drained.await();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity activity, int id, String expected) {
        // Retries through waitFor because counts and titles are set only after asynchronous loads
        // return.
        waitFor(() -> expected.equals(text(activity, id)));
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the row's itemView, or null when no holder is bound for that position even after
     * scrolling, for example at a position past the laid-out end.
     */
    private static View row(RecyclerView rv, int position) {
        settle();
        // A holder exists only for rows that are laid out. Scrolling and then settling lets the
        // layout pass bind a row that is off screen.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
            settle();
        }
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // A null here lets column() stop at a missing row instead of throwing.
        return holder == null ? null : holder.itemView;
    }

    /** The text of one view in each row, up to the first row without it (a footer) or not laid out yet. */
    private static List<String> column(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        // getItemCount() is read again on each pass. Rows appended by a load-more that a scroll
        // triggers are therefore included.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            TextView view = row == null ? null : row.findViewById(id);
            // The no-more-data footer is a bare TextView, so looking up a child id on it returns
            // null and ends the scan there.
            if (view == null) {
                break;
            }
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<String> agents(Activity tree) {
        List<String> names = new ArrayList<>();
        for (String name : column(list(tree, R.id.rv_agent_branch_node), R.id.tv_item_agentName)) {
            // Drops a trailing parenthesised suffix: '总代理(16/24)' becomes '总代理', so tree names
            // compare without their counts.
            names.add(name.replaceAll("\\(.*\\)$", ""));
        }
        return names;
    }

    private static void waitForAgents(Activity tree, String... names) {
        // The whole column is compared in order, so the wait also fails on extra or repeated rows,
        // which aTurnedTreeListsEachChildOnce relies on.
        waitFor(() -> agents(tree).equals(Arrays.asList(names)));
    }

    private static void tapAgent(Activity tree, int position) {
        // The tests use this click to expand, collapse or descend. It throws NullPointerException
        // if the row cannot be bound.
        row(list(tree, R.id.rv_agent_branch_node), position).findViewById(R.id.rl_item_listview_agent).performClick();
    }

    private static List<String> crumbs(Activity tree) {
        // Breadcrumb cells are built from the GridView's adapter with no convertView, so this
        // reads the adapter's data even while the grid is GONE and has laid nothing out.
        GridView grid = tree.findViewById(R.id.gv_agent_root_node);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.tv_gv_item_agentName)).getText().toString());
        }
        return names;
    }

    private static int drawableRes(View view) {
        // Reads through Robolectric's drawable shadow the resource id the ImageView's drawable was
        // created from, so icons compare as R.mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static DeviceListActivity openList(String counts) {
        // setup() runs create, start, resume and visible. Waiting for the count text means the
        // first page has arrived.
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        waitForText(activity, R.id.tv_item_counts, counts);
        return activity;
    }

    private static AgentListActivity openTree(Intent intent) {
        // The intent is usually one captured from a started activity, so the extras the tree was
        // started with reach it.
        return Robolectric.buildActivity(AgentListActivity.class, intent).setup().get();
    }

    private static void search(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
    }

    /** A component that is not in the tree yet: records each call and answers with its result. */
    private static final class Recorder implements IDynamicComponent {
        /**
         * The CC component name this recorder registers under; tests also find a recorder by it.
         */
        final String mName;
        /**
         * Copy-on-write because CC may call onCall on a thread other than the test thread, which
         * reads the list.
         */
        final List<String> mCalls = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a test can switch the answer to an error partway through and the
         * calling thread sees the change. By default it succeeds with a URL that the flow-card
         * path forwards to component_web.
         */
        volatile CCResult mAnswer = CCResult.success("web_key_url", "about:blank#card");

        Recorder(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public boolean onCall(CC cc) {
            // Builds a summary of the call: the action name, then the selected device's TerId if
            // one is present, then each of the three web keys that is present as key=value. For
            // example 'map_open_realtime 1001'; a null action prints as 'null', as the statistics
            // row expects.
            Device device = cc.getParamItem("map_key_selected_device");
            StringBuilder call = new StringBuilder(String.valueOf(cc.getActionName()));
            if (device != null) {
                call.append(' ').append(device.TerId);
            }
            for (String key : new String[]{"web_key_device_id", "web_key_app_name", "web_key_url"}) {
                if (cc.getParamItem(key) != null) {
                    call.append(' ').append(key).append('=').append((Object) cc.getParamItem(key));
                }
            }
            mCalls.add(call.toString());
            // The result is sent synchronously, before returning. Returning false then tells CC
            // that no asynchronous result will follow.
            CC.sendCCResult(cc.getCallId(), mAnswer);
            return false;
        }
    }

    @Test
    public void listOpensWithFirstPageCountAndStatusRows() {
        zhangsan();
        // openList blocks until the count shows 24 devices for the agent account.
        DeviceListActivity activity = openList("全部(24)");
        assertEquals("车辆列表", text(activity, R.id.tv_title));
        RecyclerView rv = list(activity, R.id.rv_data_list);
        // Only the first page of 15 of the 24 devices is loaded; load-more adds the rest.
        assertEquals(15, rv.getAdapter().getItemCount());
        // by TerId: 1001 parked, 1003 offline, 1004 moving, 1005 not activated
        int[][] rows = {{0, 0xff3989ff, R.mipmap.icon_ev_stop}, {2, 0xff999999, R.mipmap.icon_ev_offline},
                {3, 0xff0ca908, R.mipmap.icon_ev_move}, {4, 0xffcccccc, R.mipmap.icon_ev_unused}};
        // Each entry holds a position, the state text colour as ARGB, and the state icon resource.
        for (int[] expected : rows) {
            View row = row(rv, expected[0]);
            assertEquals(expected[1], ((TextView) row.findViewById(R.id.tv_device_state)).getCurrentTextColor());
            assertEquals(expected[2], drawableRes(row.findViewById(R.id.iv_device_state)));
        }
        View first = row(rv, 0);
        assertEquals("车辆01", ((TextView) first.findViewById(R.id.tv_terName)).getText().toString());
        assertEquals("IMEI: 868001000000001", ((TextView) first.findViewById(R.id.tv_imei)).getText().toString());
        assertEquals("停车", ((TextView) first.findViewById(R.id.tv_device_state)).getText().toString());
    }

    @Test
    public void loadingStateLoadMoreRefreshAndSort() throws Exception {
        zhangsan();
        DeviceListActivity activity = openList("全部(24)");
        RecyclerView rv = list(activity, R.id.rv_data_list);
        settle();
        // A huge scroll reaches the bottom and triggers load-more, and the second page brings the
        // adapter to all 24 devices.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 24);
        settle();
        rv.scrollBy(0, 100000);
        // everything is shown: no request, a no-more footer row instead
        assertFalse(activity.mLoadingDialog.isShow());
        // The 24 devices plus one footer row.
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals("没有更多数据了", ((TextView) row(rv, 24)).getText().toString());

        // SwipeRefreshLayout offers no public way to fire its listener without a gesture, so the
        // private mListener is read and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.srf_refresh))).onRefresh();
        // While the refresh is loading, the dialog shows and the filter buttons are disabled. Both
        // are undone once the first page of 15 returns.
        assertTrue(activity.mLoadingDialog.isShow());
        assertFalse(activity.findViewById(R.id.rb_type_online).isEnabled());
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        assertFalse(activity.mLoadingDialog.isShow());
        assertTrue(activity.findViewById(R.id.rb_type_online).isEnabled());

        activity.findViewById(R.id.ll_sort).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sorts = (ListView) popup.getContentView();
        // Position 2 of the sort popup is the time sort. performItemClick takes a view, a position
        // and an id, and all three come from the adapter.
        sorts.performItemClick(sorts.getAdapter().getView(2, null, sorts), 2, 2);
        assertFalse(popup.isShowing());
        assertEquals("时间排序", text(activity, R.id.tv_sort));
        // newest LastComTime first
        waitFor(() -> "车辆23".equals(column(rv, R.id.tv_terName).get(0)));
        // Colours are read from fresh views of the same adapter after reopening. The chosen item
        // is drawn in main_light_blue and item 0 is not, so the highlight follows the selection.
        activity.findViewById(R.id.ll_sort).performClick();
        int blue = activity.getResources().getColor(R.color.main_light_blue);
        assertEquals(blue, ((TextView) sorts.getAdapter().getView(2, null, sorts)).getCurrentTextColor());
        assertFalse(blue == ((TextView) sorts.getAdapter().getView(0, null, sorts)).getCurrentTextColor());
    }

    @Test
    public void filterConditionsSelectByRunStatus() {
        zhangsan();
        DeviceListActivity activity = openList("全部(24)");
        RecyclerView rv = list(activity, R.id.rv_data_list);
        // Parallel arrays: each button index has its expected count label and its allowed states.
        // The other three counts add up to the total: 16 + 4 + 4 = 24.
        int[] buttons = {R.id.rb_type_online, R.id.rb_type_offline, R.id.rb_type_others, R.id.rb_type_all};
        String[] counts = {"在线(16)", "离线(4)", "其他(4)", "全部(24)"};
        List<List<String>> states = Arrays.asList(Arrays.asList("行驶", "停车"), Arrays.asList("离线"),
                Arrays.asList("未激活"), Arrays.asList("行驶", "停车", "离线", "未激活"));
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            waitForText(activity, R.id.tv_item_counts, counts[i]);
            List<String> shown = column(rv, R.id.tv_device_state);
            // Shown rows are capped at the 15-row page. For '全部(24)' the digits give 24 and
            // min(15, 24) = 15; for '离线(4)' the result is 4.
            assertEquals(Math.min(15, Integer.parseInt(counts[i].replaceAll("\\D", ""))), shown.size());
            // The message prints the states that were seen if a row has a state outside the
            // filter. Repeated states are allowed.
            assertTrue(shown.toString(), states.get(i).containsAll(shown));
        }
    }

    @Test
    public void rowOpensMainAndSheetButtonsCallTheirComponents() {
        zhangsan();
        DeviceListActivity activity = openList("全部(24)");
        RecyclerView rv = list(activity, R.id.rv_data_list);
        // Clicking the row content starts MainActivity with the row's Device parcelled under
        // device_key_selected_device.
        row(rv, 0).findViewById(R.id.ll_item_content).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1001, ((Device) main.getParcelableExtra("device_key_selected_device")).TerId);

        // One dialog serves every row. Opening it for row 4 (TerId 1005) and then for row 0
        // updates the same dialog's name and OBD button, which is VISIBLE for the first row and
        // INVISIBLE for the second.
        row(rv, 4).findViewById(R.id.iv_more_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View content = sheet.getWindow().getDecorView();
        assertTrue(sheet.isShowing());
        assertEquals("车辆05", ((TextView) sheet.findViewById(R.id.tv_terName)).getText().toString());
        assertEquals(View.VISIBLE, content.findViewWithTag("obd_obd").getVisibility());
        row(rv, 0).findViewById(R.id.iv_more_btn).performClick();
        assertEquals("车辆01", ((TextView) sheet.findViewById(R.id.tv_terName)).getText().toString());
        assertEquals(View.INVISIBLE, content.findViewWithTag("obd_obd").getVisibility());

        // Each entry holds a button tag, the component that must receive the call, and the
        // Recorder's expected summary of the last call.
        String[][] buttons = {{"current_playback", "component_map", "map_open_realtime 1001"},
                {"playback", "component_map", "map_open_trail_replay 1001"},
                {"cycling_statistics", "component_statistics", "null 1001"},
                {"goto_tracking", "component_trace", "trace_open_trace 1001"},
                {"device_info", "component_device", "device_open_device_info 1001"},
                {"order_text", "component_order", "order_open_order 1001"},
                {"obd_obd", "component_obd", "device_open_obd 1001"}};
        List<Recorder> recorders = new ArrayList<>();
        // All seven recorders are registered before any click. component_web is reached only
        // through the flow-card path.
        for (String name : new String[]{"component_map", "component_statistics", "component_trace",
                "component_device", "component_order", "component_obd", "component_web"}) {
            recorders.add(new Recorder(name));
            CC.registerComponent(recorders.get(recorders.size() - 1));
        }
        try {
            for (String[] button : buttons) {
                content.findViewWithTag(button[0]).performClick();
                // get() throws if a component named in the table has no recorder.
                Recorder recorder = recorders.stream().filter(r -> r.mName.equals(button[1])).findFirst().get();
                assertEquals(button[2], recorder.mCalls.get(recorder.mCalls.size() - 1));
            }
            // The indexes follow the registration order: 3 is component_device and 6 is
            // component_web.
            Recorder device = recorders.get(3);
            Recorder web = recorders.get(6);
            content.findViewWithTag("flow_card").performClick();
            assertTrue(activity.mLoadingDialog.isShow());
            waitFor(() -> web.mCalls.size() == 1);
            // Index 1 because call 0 was the device_info button above. The flow card first asks
            // component_device for the ICCID with the device id and app name, then passes the
            // returned URL to component_web.
            assertEquals("device_get_iccid web_key_device_id=1001 web_key_app_name=车辆追踪", device.mCalls.get(1));
            assertEquals("web_show_liuliangka web_key_url=about:blank#card", web.mCalls.get(0));
            assertFalse(activity.mLoadingDialog.isShow());

            // With an error answer, the card path ends in a toast and never reaches component_web,
            // so its call count stays at 1.
            device.mAnswer = CCResult.error("no card");
            content.findViewWithTag("flow_card").performClick();
            waitFor(() -> "未查询到该设备的流量卡(ICCID)信息".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, web.mCalls.size());
        } finally {
            // Unregistering in finally stops these recorders from answering CC calls in later
            // tests even when an assertion fails.
            recorders.forEach(CC::unregisterComponent);
        }
    }

    @Test
    public void treeExpandsGoesDeeperBackAndItsPickReloadsTheList() {
        zhangsan();
        DeviceListActivity activity = openList("全部(24)");
        // The head icon starts the tree. The captured intent is used to build it here, and later
        // to deliver its result.
        activity.findViewById(R.id.iv_head_agent).performClick();
        Intent treeIntent = nextStarted();
        AgentListActivity tree = openTree(treeIntent);
        waitForAgents(tree, "总代理");
        // The root row's text carries the counts 16/24, matching the list's online and total
        // figures.
        assertEquals("总代理(16/24)", column(list(tree, R.id.rv_agent_branch_node), R.id.tv_item_agentName).get(0));
        // At the top levels, taps expand in place: first the root, then 北京分公司. Tapping 北京分公司 again
        // collapses it.
        tapAgent(tree, 0);
        waitForAgents(tree, "总代理", "北京分公司", "上海分公司");
        tapAgent(tree, 1);
        waitForAgents(tree, "总代理", "北京分公司", "朝阳区网点", "海淀区网点", "上海分公司");
        tapAgent(tree, 1);
        waitForAgents(tree, "总代理", "北京分公司", "上海分公司");
        tapAgent(tree, 1);
        // two levels below the top: the children replace the list and the breadcrumb shows the path
        tapAgent(tree, 2);
        waitForAgents(tree, "朝阳一站", "朝阳二站");
        // The breadcrumb lists the path down to the level being shown, and it becomes visible once
        // the tree is below the top.
        assertEquals(Arrays.asList("总代理", "北京分公司", "朝阳区网点"), crumbs(tree));
        assertEquals(View.VISIBLE, tree.findViewById(R.id.gv_agent_root_node).getVisibility());
        tapAgent(tree, 0);
        waitForAgents(tree, "朝阳一站", "朝阳一站一组", "朝阳二站");

        GridView grid = tree.findViewById(R.id.gv_agent_root_node);
        // Clicking breadcrumb 1 shows that agent's children and trims the path after it.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitForAgents(tree, "朝阳区网点", "海淀区网点");
        assertEquals(Arrays.asList("总代理", "北京分公司"), crumbs(tree));
        // Return goes up one level on each click. At the top, the breadcrumb and the return button
        // are both GONE.
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        waitForAgents(tree, "北京分公司", "上海分公司");
        assertEquals(Arrays.asList("总代理"), crumbs(tree));
        tree.findViewById(R.id.tv_return_to_previous_level).performClick();
        waitForAgents(tree, "总代理", "北京分公司", "上海分公司");
        assertEquals(View.GONE, tree.findViewById(R.id.gv_agent_root_node).getVisibility());
        assertEquals(View.GONE, tree.findViewById(R.id.tv_return_to_previous_level).getVisibility());

        // rl_item_search picks the agent in that row. The tree finishes with RESULT_OK, and its
        // result is fed to the list by hand, which reloads for 北京分公司's 17 devices and shows its
        // name.
        row(list(tree, R.id.rv_agent_branch_node), 1).findViewById(R.id.rl_item_search).performClick();
        assertTrue(tree.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        shadowOf(activity).receiveResult(treeIntent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        waitForText(activity, R.id.tv_item_counts, "全部(17)");
        assertEquals("北京分公司", text(activity, R.id.tv_userName));
    }

    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void backToTopShowsWhenScrolledUpFarDown() {
        zhangsan();
        // An empty intent is enough to open the tree on its own.
        AgentListActivity tree = openTree(new Intent());
        waitForAgents(tree, "总代理");
        tapAgent(tree, 0);
        waitFor(() -> list(tree, R.id.rv_agent_branch_node).getAdapter().getItemCount() == 3);
        tapAgent(tree, 2);
        tapAgent(tree, 1);
        RecyclerView rv = list(tree, R.id.rv_agent_branch_node);
        // These taps reach a level of 15 agents, which overflows the 200dp screen.
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        View top = tree.findViewById(R.id.iv_back_to_top);
        rv.scrollBy(0, 100000);
        settle();
        // At the very bottom after scrolling down, the button is hidden. A small upward scroll
        // shows it, and scrolling down again hides it.
        assertEquals(View.GONE, top.getVisibility());
        rv.scrollBy(0, -10);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        settle();
        // The click returns the list to position 0.
        assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        rv.scrollBy(0, 10);
        assertEquals(View.GONE, top.getVisibility());
    }

    /** Goes two levels below zhangsan's top and leaves, which saves that view. */
    private static void leaveZhangsansTreeAtChaoyang(CountDownLatch held) throws Exception {
        zhangsan();
        ActivityController<AgentListActivity> first = Robolectric.buildActivity(AgentListActivity.class).setup();
        waitForAgents(first.get(), "总代理");
        // The same taps as the tree test: expand the root, expand 北京分公司, then descend into 朝阳区网点.
        tapAgent(first.get(), 0);
        tapAgent(first.get(), 1);
        tapAgent(first.get(), 2);
        waitForAgents(first.get(), "朝阳一站", "朝阳二站");
        // Occupies the disk executor until held reaches zero, so the save queued when the screen
        // is torn down waits behind it. A latch of 0 passes straight through.
        new AppExecutors().diskIO().execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        first.pause().stop().destroy();
    }

    @Test
    public void treeRestoresItsLastViewPerAccount() throws Exception {
        // A latch of zero, so the save runs at once, and drainDiskIO waits until it is done.
        leaveZhangsansTreeAtChaoyang(new CountDownLatch(0));
        drainDiskIO();

        // A new tree for the same account opens at the saved level, with the breadcrumb and the
        // return button showing, and it still expands.
        ActivityController<AgentListActivity> second = Robolectric.buildActivity(AgentListActivity.class).setup();
        waitForAgents(second.get(), "朝阳一站", "朝阳二站");
        assertEquals(Arrays.asList("总代理", "北京分公司", "朝阳区网点"), crumbs(second.get()));
        assertEquals(View.VISIBLE, second.get().findViewById(R.id.tv_return_to_previous_level).getVisibility());
        tapAgent(second.get(), 0);
        waitForAgents(second.get(), "朝阳一站", "朝阳一站一组", "朝阳二站");
        second.pause().stop().destroy();
        drainDiskIO();

        // The user account with agent id 3 sees its own top, 上海分公司(2/4), with no breadcrumb, so
        // the saved view stays with the first account.
        loginAs("lisi", "654321", "user", "3");
        AgentListActivity other = openTree(new Intent());
        waitForAgents(other, "上海分公司");
        assertEquals("上海分公司(2/4)", column(list(other, R.id.rv_agent_branch_node), R.id.tv_item_agentName).get(0));
        assertTrue(crumbs(other).isEmpty());
    }

    @Test
    public void aTurnedTreeListsEachChildOnce() {
        zhangsan();
        ActivityController<AgentListActivity> tree = Robolectric.buildActivity(AgentListActivity.class).setup();
        waitForAgents(tree.get(), "总代理");
        // the turned screen's own fetch is refused, so it shows what the kept view model hands it again
        TrackerServer.table("users").get(0).getAsJsonObject().addProperty("Password", "changed");
        // recreate() rebuilds the activity as a configuration change would, while the kept view
        // model stays in place.
        tree.recreate();
        waitForAgents(tree.get(), "总代理");
        tapAgent(tree.get(), 0);
        // Exactly three rows: a child listed twice would fail the ordered comparison.
        waitForAgents(tree.get(), "总代理", "北京分公司", "上海分公司");
    }

    @Test
    public void aSavedPathOfAgentsNoLongerInTheTreeShowsTheTopWithoutReturn() throws Exception {
        CountDownLatch held = new CountDownLatch(0);
        leaveZhangsansTreeAtChaoyang(held);
        drainDiskIO();
        // Moving the first row of the users table to agent 3 leaves the saved 朝阳区网点 path pointing
        // at agents outside the new tree.
        TrackerServer.table("users").get(0).getAsJsonObject().addProperty("AgentID", "3");
        AgentListActivity moved = openTree(new Intent());
        waitForAgents(moved, "上海分公司");
        assertTrue(crumbs(moved).isEmpty());
        // With the path discarded, the screen has nothing to return to.
        assertEquals(View.GONE, moved.findViewById(R.id.tv_return_to_previous_level).getVisibility());
    }

    @Test
    public void aViewSavedJustBeforeAnAccountChangeStaysWithItsAccount() throws Exception {
        // A latch of 1 holds the disk thread, so the agent account's save is still queued when the
        // account changes.
        CountDownLatch held = new CountDownLatch(1);
        leaveZhangsansTreeAtChaoyang(held);
        // lisi's tree opens while zhangsan's save still waits on the disk thread
        loginAs("lisi", "654321", "user", "3");
        AgentListActivity other = openTree(new Intent());
        // The save is released and the test waits for it only after the other account's tree
        // exists.
        held.countDown();
        drainDiskIO();
        waitForAgents(other, "上海分公司");
        assertTrue(crumbs(other).isEmpty());

        // Back on the agent account, the delayed save was stored under that account and restores
        // 朝阳区网点.
        zhangsan();
        AgentListActivity again = openTree(new Intent());
        waitForAgents(again, "朝阳一站", "朝阳二站");
        assertEquals(Arrays.asList("总代理", "北京分公司", "朝阳区网点"), crumbs(again));
    }

    @Test
    public void treeIsBuiltFromParentIdAndLevelWhateverTheOrder() {
        // Empties the agents table and re-adds its elements in reverse, so parents no longer come
        // before their children in the data.
        JsonArray agents = TrackerServer.table("agents");
        List<JsonElement> reversed = new ArrayList<>();
        agents.forEach(reversed::add);
        while (agents.size() > 0) {
            agents.remove(0);
        }
        for (int i = reversed.size() - 1; i >= 0; i--) {
            agents.add(reversed.get(i));
        }
        zhangsan();
        AgentListActivity tree = openTree(new Intent());
        waitForAgents(tree, "总代理");
        RecyclerView rv = list(tree, R.id.rv_agent_branch_node);
        // The arrow icon reflects depth and state: icon_one_right for the collapsed root,
        // icon_one_down once it is opened, icon_two_right at the second level and icon_three_right
        // at the third.
        assertEquals(R.mipmap.icon_one_right, drawableRes(row(rv, 0).findViewById(R.id.iv_item_arrow)));
        tapAgent(tree, 0);
        // Sibling order follows the reversed table, so 上海分公司 now comes before 北京分公司.
        waitForAgents(tree, "总代理", "上海分公司", "北京分公司");
        assertEquals(R.mipmap.icon_one_down, drawableRes(row(rv, 0).findViewById(R.id.iv_item_arrow)));
        assertEquals(R.mipmap.icon_two_right, drawableRes(row(rv, 2).findViewById(R.id.iv_item_arrow)));
        tapAgent(tree, 2);
        waitForAgents(tree, "总代理", "上海分公司", "北京分公司", "海淀区网点", "朝阳区网点");
        // 海淀区网点 shows no arrow at all, while 朝阳区网点 keeps one.
        assertEquals(View.INVISIBLE, row(rv, 3).findViewById(R.id.iv_item_arrow).getVisibility());
        assertEquals(R.mipmap.icon_three_right, drawableRes(row(rv, 4).findViewById(R.id.iv_item_arrow)));
    }

    @Test
    public void searchFindsAgentsThroughTheTreeAndDevicesFromTheList() {
        zhangsan();
        DeviceListActivity activity = openList("全部(24)");
        activity.findViewById(R.id.iv_head_agent).performClick();
        Intent treeIntent = nextStarted();
        AgentListActivity tree = openTree(treeIntent);
        waitForAgents(tree, "总代理");
        // The tree's search passes the agent list under AGENT_LIST, whereas the list's search
        // passes no extras.
        tree.findViewById(R.id.iv_head_right).performClick();
        Intent searchIntent = nextStarted();
        assertNotNull(searchIntent.getSerializableExtra("AGENT_LIST"));
        SearchActivity agentSearch = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        search(agentSearch, "分公司");
        RecyclerView found = list(agentSearch, R.id.rv_search_result);
        // The agent search matches names that contain the keyword and keeps their counts.
        assertEquals(Arrays.asList("北京分公司(12/17)", "上海分公司(2/4)"), column(found, R.id.tv_item_agentName));
        row(found, 1).findViewById(R.id.rl_rootview).performClick();
        assertTrue(agentSearch.isFinishing());
        // Results are chained by hand: search to tree, which then finishes, and tree to list,
        // which reloads for 上海分公司's 4 devices.
        shadowOf(tree).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(agentSearch).getResultIntent());
        assertTrue(tree.isFinishing());
        shadowOf(activity).receiveResult(treeIntent, Activity.RESULT_OK, shadowOf(tree).getResultIntent());
        waitForText(activity, R.id.tv_item_counts, "全部(4)");
        assertEquals("上海分公司", text(activity, R.id.tv_userName));

        activity.findViewById(R.id.iv_head_right).performClick();
        Intent deviceIntent = nextStarted();
        assertNull(deviceIntent.getExtras());
        SearchActivity deviceSearch = Robolectric.buildActivity(SearchActivity.class, deviceIntent).setup().get();
        RecyclerView devices = list(deviceSearch, R.id.rv_search_result);
        // '车辆1' gives 10 devices, with 车辆10 first.
        search(deviceSearch, "车辆1");
        waitFor(() -> devices.getAdapter().getItemCount() == 10);
        assertEquals("车辆10", column(devices, R.id.tv_terName).get(0));
        // A tail of the IMEI digits finds the single device whose IMEI ends with it.
        search(deviceSearch, "000000024");
        waitFor(() -> column(devices, R.id.tv_terName).equals(Arrays.asList("车辆24")));
        // A keyword containing a quote still completes the search and ends in the no-results toast
        // with an empty list.
        search(deviceSearch, "无此车'");
        waitFor(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, devices.getAdapter().getItemCount());
    }

    @Test
    public void userLabelAndAgentControlsFollowTheRole() {
        zhangsan();
        DeviceListActivity agent = openList("全部(24)");
        // The agent account shows its account name and both tree controls.
        assertEquals("zhangsan", text(agent, R.id.tv_userName));
        assertEquals(View.VISIBLE, agent.findViewById(R.id.iv_head_agent).getVisibility());
        assertEquals(View.VISIBLE, agent.findViewById(R.id.iv_devicelist_arrow).getVisibility());

        loginAs("lisi", "654321", "user", "3");
        // The user account's list is labelled 默认分组 and hides both tree controls.
        DeviceListActivity user = openList("全部(4)");
        assertEquals("默认分组", text(user, R.id.tv_userName));
        assertEquals(View.GONE, user.findViewById(R.id.iv_head_agent).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.iv_devicelist_arrow).getVisibility());

        // the test account is unknown to this server: the refused load leaves an empty, usable list
        loginAs("electrombiletest", "x", "user", "3");
        BaseActivity trial = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals("体验账号", text(trial, R.id.tv_userName));
        // Re-enabled filter buttons show that the refused load has finished. The dialog is then
        // closed and the count text stays empty.
        waitFor(() -> trial.findViewById(R.id.rb_type_online).isEnabled());
        assertFalse(trial.mLoadingDialog.isShow());
        assertEquals("", text(trial, R.id.tv_item_counts));
    }
}
