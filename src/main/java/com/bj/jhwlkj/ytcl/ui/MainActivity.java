/*
 * Hosts the device map fragment supplied by the map component, with a device panel and a menu over
 * it. The map reaches this screen through a dynamic CC component registered only while resumed;
 * its calls set mDevice and redraw the panel on the UI thread, and mDevice is then what the panel
 * buttons, the location dialog and the flow-card lookup act on. mUser is the account handed to the
 * map and message service and checked by the alarm-count receiver. Adding or switching an account
 * goes through the user component and refreshes mUser, map, panel and message service; logout and
 * a successful password change log out and close.
 */
package com.bj.jhwlkj.ytcl.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.msg.ComponentMsg;
import cn.zalvotec.user.UserGlobal;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.billy.cc.core.component.IDynamicComponent;
import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.dynamic.BottomSheetRootView;
import com.bj.jhwlkj.ytcl.widget.ChangeUserDialog;
import com.bj.jhwlkj.ytcl.widget.LocationDititalDialog;

/**
 * Main screen: the device map of the logged-in user, or of the one device passed in
 * "device_key_selected_device"; a panel for the device selected on the map; and the menu entries.
 */
public class MainActivity extends BaseActivity {

    /**
     * Re-read from the user component after every account switch.
     */
    private User mUser;
    /**
     * The device the panel shows; null while the panel is hidden.
     */
    private Device mDevice;
    /**
     * Shown by showDevice for a device and hidden for null.
     */
    private View mDevicePanel;
    private View mMenu;
    /**
     * BottomSheetRootView injects the panel buttons here; showDevice finds the OBD button by its
     * tag.
     */
    private ViewGroup mPanelButtons;
    /**
     * Both dialogs are created on first use and then reused.
     */
    private LocationDititalDialog mLocationDialog;
    /**
     * Set to null after an account switch so the next opening builds a new dialog.
     */
    private ChangeUserDialog mChangeUserDialog;

    /**
     * Answers the map's calls: "dynamic_main_action_device" shows the panel for a device or hides
     * it for null, "dynamic_main_receive_selected_device" refreshes it with fresh data.
     */
    private IDynamicComponent mDynamicComponent = new IDynamicComponent() {
        @Override
        public String getName() {
            // The name the map component addresses its calls to.
            return "component_dynamic_app";
        }

        @Override
        public boolean onCall(CC cc) {
            final String action = cc.getActionName();
            // Null in the hide case; read here and captured as a final for the posted task.
            final Device device = cc.getParamItem("map_key_selected_device");
            // Views are touched only on the UI thread, since a call may arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("dynamic_main_action_device".equals(action)) {
                        showDevice(device);
                    } else if ("dynamic_main_receive_selected_device".equals(action) && mDevice != null) {
                        showDevice(device);
                    }
                }
            });
            // The caller gets success at once and does not wait for the posted panel update.
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }
    };

    /**
     * Keeps an agent's new-alarm count from the polling service as the alarm list's receiver does, so
     * the list fetches the announced alarms when it opens.
     */
    private BroadcastReceiver mAlarmCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0 and stores nothing.
            int newAlarmCount = intent.getIntExtra("new_alarm_count", 0);
            if (newAlarmCount > 0 && "agent".equalsIgnoreCase(mUser.Role)) {
                // Only agents' counts are kept, compared by role ignoring case, under a key that
                // begins with the user id: user id 42 gives "42new_alarm_countlunxun".
                SPUtil.putInt(mUser.UserId + "new_alarm_countlunxun", newAlarmCount);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mUser must be set before the map fragment and the message service are handed it below.
        mUser = loggedInUser();
        // After an automatic login at the splash, logs in with the saved login in the background,
        // which fills UserGlobal.
        if (UserGlobal.password == null) {
            CC.obtainBuilder("component_user").setActionName("user_login_without_interface").build().callAsync(null);
        }
        // Null unless this screen was opened for one device.
        Device device = getIntent().getParcelableExtra("device_key_selected_device");
        // A synchronous call; the returned fragment then replaces whatever is in the map
        // container.
        Fragment fragment = CC.obtainBuilder("component_map")
                .setActionName("map_get_device_map_fragment")
                .addParam("user_key_user", mUser)
                .addParam("map_key_selected_device", device)
                .build().call().getDataItem("map_key_device_fragment");
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container_map, fragment).commit();

        mDevicePanel = findViewById(R.id.ll_device_panel);
        mMenu = findViewById(R.id.ll_main_menu);
        mPanelButtons = (ViewGroup) findViewById(R.id.ll_panel_buttons);
        // Injection must come before any showDevice, which looks up the OBD button inside
        // mPanelButtons.
        new BottomSheetRootView(this).injectInto(mPanelButtons, mOnSheetClickListener);
        // Every menu and panel id is routed to onClick below.
        addListener(R.id.tv_main_menu, R.id.tv_main_device_list, R.id.tv_location_details, R.id.tv_close_panel,
                R.id.tv_main_message, R.id.tv_main_message_setting, R.id.tv_main_modify_psw,
                R.id.tv_main_change_user, R.id.tv_main_about, R.id.tv_main_logout);

        startMsgService();
        // Registered here and unregistered in onDestroy, so it lives as long as the screen.
        registerReceiver(mAlarmCountReceiver, new IntentFilter("action_send_agent_alarm_count"));
        ComponentMsg.initGeTuiPushService(this);
        CC.obtainBuilder("component_web").setActionName("web_init_webview").build().call();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in front, so the screen on top gets the map's calls.
        CC.registerComponent(mDynamicComponent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        CC.unregisterComponent(mDynamicComponent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call made in onCreate.
        unregisterReceiver(mAlarmCountReceiver);
        super.onDestroy();
    }

    private User loggedInUser() {
        // Synchronous lookup of the current account from the user component.
        return CC.obtainBuilder("component_user").setActionName("user_get_user").build().call()
                .getDataItem("user_key_user");
    }

    private void startMsgService() {
        // Runs at creation and after each switch, both times after mUser has been set.
        CC.obtainBuilder("component_msg").setActionName("msg_start_msg_service")
                .addParam("user_key_user", mUser)
                .build().call();
    }

    /**
     * Fills name, state and address; a device with IndustryCode 3 shows the OBD button, any other
     * code makes it INVISIBLE, which keeps its place in the row.
     */
    private void showDevice(Device device) {
        // mDevice changes before the null check, so hiding also clears what the panel buttons and
        // location dialog act on.
        mDevice = device;
        if (device == null) {
            mDevicePanel.setVisibility(View.GONE);
            return;
        }
        ((TextView) findViewById(R.id.tv_terName)).setText(device.TerName);
        ((TextView) findViewById(R.id.tv_device_state)).setText(device.RunStatusName);
        ((TextView) findViewById(R.id.tv_device_address)).setText(device.address);
        // As in the device list's sheet, OBD is offered for IndustryCode 3 only.
        mPanelButtons.findViewWithTag("obd_obd").setVisibility(device.IndustryCode == 3 ? View.VISIBLE : View.INVISIBLE);
        mDevicePanel.setVisibility(View.VISIBLE);
    }

    /**
     * The account in the settings changed: the map, the panel and the message service follow it.
     */
    private void onUserChanged() {
        // The new account is read first because the map loop and the message service below are
        // given mUser; the panel is hidden since its device belonged to the old account.
        mUser = loggedInUser();
        mChangeUserDialog = null;
        showDevice(null);
        CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_open_close_loop")
                .addParam("user_key_user", mUser)
                .build().call();
        startMsgService();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_main_menu) {
            // The menu button only toggles the menu; every other click first hides it.
            mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        mMenu.setVisibility(View.GONE);
        if (id == R.id.tv_main_device_list) {
            startActivity(new Intent(this, DeviceListActivity.class));
        } else if (id == R.id.tv_location_details) {
            if (mLocationDialog == null) {
                mLocationDialog = new LocationDititalDialog(this);
            }
            // The dialog is reused, so it gets the current mDevice each time it opens.
            mLocationDialog.setData(mDevice);
            mLocationDialog.show();
        } else if (id == R.id.tv_close_panel) {
            showDevice(null);
            // The map is told to drop its selection too, so map and panel agree.
            CC.obtainBuilder("component_dynamic_map").setActionName("dynamic_map_refresh_selected_device")
                    .addParam("map_key_selected_device", null)
                    .build().call();
        } else if (id == R.id.tv_main_message) {
            CC.obtainBuilder("component_msg").setActionName("msg_open_message").setContext(this).build().call();
        } else if (id == R.id.tv_main_message_setting) {
            CC.obtainBuilder("component_msg").setActionName("msg_open_message_setting").setContext(this).build().call();
        } else if (id == R.id.tv_main_modify_psw) {
            // cancelOnDestroyWith cancels the call when this activity is destroyed, so the
            // callback does not run on a closed screen.
            CC.obtainBuilder("component_user").setActionName("user_open_modifypsw").setContext(this)
                    .cancelOnDestroyWith(this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // The saved password is now wrong, so a changed password means logging in again.
                    if (result.isSuccess()) {
                        logout();
                    }
                }
            });
        } else if (id == R.id.tv_main_change_user) {
            if (mChangeUserDialog == null) {
                mChangeUserDialog = new ChangeUserDialog();
                mChangeUserDialog.setOnChangeUserClickListener(mOnChangeUserClickListener);
            }
            mChangeUserDialog.show(this, v);
        } else if (id == R.id.tv_main_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.tv_main_logout) {
            logout();
        }
    }

    private void logout() {
        // The user component logs out first, then this screen closes; both the logout entry and a
        // successful password change end here.
        CC.obtainBuilder("component_user").setActionName("user_logout").setContext(this).build().call();
        finish();
    }

    private ChangeUserDialog.OnChangeUserClickListener mOnChangeUserClickListener = new ChangeUserDialog.OnChangeUserClickListener() {
        @Override
        public void onAddAccountClick() {
            // An added account is logged in at once, so it becomes the current one.
            CC.obtainBuilder("component_user").setActionName("user_open_add_account").setContext(MainActivity.this)
                    .cancelOnDestroyWith(MainActivity.this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    // A cancelled or failed add leaves the current account as it was.
                    if (result.isSuccess()) {
                        onUserChanged();
                    }
                }
            });
        }

        @Override
        public void onChangeUserItemClick(User item, final Dialog dialog) {
            // The loading dialog covers the switch until the result arrives; the account dialog
            // closes only on success, so after a failure and its toast the user can pick again.
            mLoadingDialog.show();
            // The background login is given the chosen account under "app_selete_account".
            CC.obtainBuilder("component_user").setActionName("user_login_without_interface")
                    .addParam("app_selete_account", item)
                    .cancelOnDestroyWith(MainActivity.this)
                    .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                @Override
                public void onResult(CC cc, CCResult result) {
                    mLoadingDialog.dismiss();
                    if (result.isSuccess()) {
                        dialog.dismiss();
                        onUserChanged();
                    } else {
                        ToastHelper.showToast(result.getErrorMessage());
                    }
                }
            });
        }
    };

    /**
     * The panel's buttons that open a screen for the device: tag, component and action, as the
     * device list's sheet calls them (statistics takes no action name).
     */
    private static final String[][] SHEET_SCREENS = {
            {"current_playback", "component_map", "map_open_realtime"},
            {"playback", "component_map", "map_open_trail_replay"},
            {"cycling_statistics", "component_statistics", null},
            {"goto_tracking", "component_trace", "trace_open_trace"},
            {"device_info", "component_device", "device_open_device_info"},
            {"order_text", "component_order", "order_open_order"},
            {"obd_obd", "component_obd", "device_open_obd"},
    };

    /**
     * The panel's buttons, told apart by their tag, open the same screens as the device list's
     * sheet for the device the panel shows; the flow card first asks for the device's ICCID.
     */
    private View.OnClickListener mOnSheetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flow card first needs the device's ICCID, fetched asynchronously with the app
            // name and TerId; success opens the page at the returned url, and any failure shows
            // the same toast.
            if ("flow_card".equals(v.getTag())) {
                mLoadingDialog.show();
                CC.obtainBuilder("component_device").setActionName("device_get_iccid")
                        .addParam("web_key_app_name", getS(R.string.app_name))
                        .addParam("web_key_device_id", mDevice.TerId)
                        .cancelOnDestroyWith(MainActivity.this)
                        .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        mLoadingDialog.dismiss();
                        if (result.isSuccess()) {
                            CC.obtainBuilder("component_web").setActionName("web_show_liuliangka")
                                    .addParam("web_key_url", result.getDataItem("web_key_url"))
                                    .build().call();
                        } else {
                            ToastHelper.showToast(getS(R.string.toast_iccid_is_null));
                        }
                    }
                });
                // Keeps the flow card out of the table lookup below.
                return;
            }
            // Other buttons are matched by tag against SHEET_SCREENS and open that screen for
            // mDevice; a tag found in neither place does nothing.
            for (String[] screen : SHEET_SCREENS) {
                if (screen[0].equals(v.getTag())) {
                    CC.obtainBuilder(screen[1]).setActionName(screen[2])
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                }
            }
        }
    };
}
