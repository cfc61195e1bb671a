/*
 * Loads the command list for the device passed in the launching intent and sorts each command into
 * one of three sections (switches, one-tap commands, settings) by its control type, option count,
 * order type and code. Each non-empty section is shown in a ListView sized to its rows. The user
 * fetched through a CC call and a new OrderRepository build the OrderViewModel, whose list
 * LiveData feeds the sorter and whose loading LiveData drives the loading dialog and blocks taps.
 * Taps are routed by the tag set during sorting: switches send their stored value at once, one-tap
 * commands show a confirm dialog, and settings open an edit dialog whose confirmed value is
 * written back to the model and sent. The showQueryResult flag is shared between these paths;
 * while it is true the list observer re-sorts but leaves the views alone.
 */
package cn.zalvotec.order.ui;

import android.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.order.R;
import cn.zalvotec.order.adapter.OnItemClickListener;
import cn.zalvotec.order.adapter.OnoffAdapter;
import cn.zalvotec.order.adapter.OrderAdapter;
import cn.zalvotec.order.adapter.SettingAdapter;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;
import cn.zalvotec.order.viewmodel.OrderViewModel;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

public class DeviceOrderActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {
    private User mUser;
    private SwipeRefreshLayout mSrfRefresh;
    private TextView mTvSwitchOnOff;
    private ListView mLvSwitchOnOff;
    private TextView mTvSetting;
    private ListView mLvSetting;
    private TextView mTvOrder;
    private ListView mLvOrder;
    private Device mDevice;

    private OrderViewModel mOrderViewModel;
    /**
     * Copied from the view model's loading LiveData by the observer in subscribeUI; onItemClick
     * reads it to ignore taps while a request runs.
     */
    private Boolean mIsLoading;
    private OnoffAdapter mOnoffAdapter;
    private SettingAdapter mSettingAdapter;
    private OrderAdapter mOrderAdapter;
    /**
     * The adapters are built on these same list objects in initView, so the list observer clears
     * and refills them in place and then notifies the adapter.
     */
    List<OrderModel> onoffOrderList = new ArrayList<>();
    List<OrderModel> settingOrderList = new ArrayList<>();
    List<OrderModel> orderOrderList = new ArrayList<>();
    /**
     * Set true by sendOrder before it reloads the list, and reset to false on creation and by
     * pull-to-refresh.
     */
    private boolean showQueryResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_order);
        // Starts false so that the first list result is drawn.
        showQueryResult = false;
        // The device's TerId keys every list request and every command sent from this screen.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        // The current user is fetched synchronously through a CC component call and passed to the
        // view model factory in subscribeUI.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
        // Order matters: initView creates the adapters that addListener hooks this activity into,
        // and subscribeUI creates mOrderViewModel, which the refresh listener only uses later when
        // the user pulls.
        initView();
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_title_order);
        mSrfRefresh = findViewById(R.id.srf_refresh);
        mSrfRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the loading dialog driven by the view
                // model shows progress instead.
                mSrfRefresh.setRefreshing(false);
                // Clearing the flag lets the reloaded result redraw the sections.
                showQueryResult = false;
                // The returned LiveData is ignored here; redrawing relies on the observer attached
                // in subscribeUI.
                mOrderViewModel.getOrderListByTerId(mDevice.TerId);
            }
        });
        mTvSwitchOnOff = findViewById(R.id.tv_switch_on_off);
        mLvSwitchOnOff = findViewById(R.id.lv_switch_on_off);
        mOnoffAdapter = new OnoffAdapter(this, onoffOrderList);
        mLvSwitchOnOff.setAdapter(mOnoffAdapter);
        mTvSetting = findViewById(R.id.tv_setting);
        mLvSetting = findViewById(R.id.lv_setting);
        mSettingAdapter = new SettingAdapter(this, settingOrderList);
        mLvSetting.setAdapter(mSettingAdapter);
        mTvOrder = findViewById(R.id.tv_order);
        mLvOrder = findViewById(R.id.lv_order);
        mOrderAdapter = new OrderAdapter(this, orderOrderList);
        mLvOrder.setAdapter(mOrderAdapter);
    }

    @Override
    public void addListener(@IdRes int... ids) {
        // rl_return is passed in from onCreate; onClick below finishes the activity when it is
        // tapped.
        super.addListener(ids);
        // All three adapters report taps to onItemClick, which tells them apart by the type tag
        // set during sorting.
        mOnoffAdapter.setOnItemClickListener(this);
        mSettingAdapter.setOnItemClickListener(this);
        mOrderAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    private void subscribeUI() {
        // The factory carries the repository and the user into the view model.
        OrderViewModel.Factory factory = new OrderViewModel.Factory(new OrderRepository(), mUser);
        mOrderViewModel = ViewModelProviders.of(this, factory).get(OrderViewModel.class);
        // The observer is bound to this activity's lifecycle, so it runs again for each new list
        // result while the screen is active.
        mOrderViewModel.getOrderListByTerId(mDevice.TerId).observe(this, new Observer<List<OrderModel>>() {

            @Override
            public void onChanged(@Nullable List<OrderModel> orderModels) {
                // Clearing first makes each result replace the previous one instead of appending
                // to it.
                onoffOrderList.clear();
                settingOrderList.clear();
                orderOrderList.clear();
                for (OrderModel orderModel : orderModels) {
                    // Splitting on commas counts the options; for example "0,1" gives two parts,
                    // which is what qualifies a radio command as a switch.
                    String[] split = orderModel.OptionValues.split(",");
                    // Rules are checked in order: a radio with exactly two options becomes a
                    // switch (101); otherwise a non-zero OrderType makes a one-tap command (102);
                    // everything else, including every item with code 1072, becomes a setting
                    // (103).
                    if (orderModel.ControlType.equals("radio") && split.length == 2 && !orderModel.OrderCode.equals("1072")) {
                        orderModel.type = 101;
                        onoffOrderList.add(orderModel);
                    } else if (orderModel.OrderType != 0 && !orderModel.OrderCode.equals("1072")) {
                        orderModel.type = 102;
                        orderOrderList.add(orderModel);
                    } else {
                        orderModel.type = 103;
                        settingOrderList.add(orderModel);
                    }
                }
                // A section header is only ever made visible here, never hidden, so a section that
                // empties on reload keeps its header.
                if (!showQueryResult) {
                    if (onoffOrderList.size() > 0) {
                        mTvSwitchOnOff.setVisibility(View.VISIBLE);
                        mOnoffAdapter.notifyDataSetChanged();
                        // Called after the adapter is notified so the measured rows match the new
                        // data; each list then shows all of its rows without scrolling.
                        setListOrGridViewHeightBasedOnChildren(mLvSwitchOnOff);
                    }
                    if (settingOrderList.size() > 0) {
                        mTvSetting.setVisibility(View.VISIBLE);
                        mSettingAdapter.notifyDataSetChanged();
                        setListOrGridViewHeightBasedOnChildren(mLvSetting);
                    }
                    if (orderOrderList.size() > 0) {
                        mTvOrder.setVisibility(View.VISIBLE);
                        mOrderAdapter.notifyDataSetChanged();
                        setListOrGridViewHeightBasedOnChildren(mLvOrder);
                    }
                }
            }
        });
        mOrderViewModel.isLoading().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                // Shows or dismisses the base activity's loading dialog to match the view model's
                // state.
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onItemClick(final OrderModel orderModel) {
        // Any tap during a running request is dropped without feedback.
        if (mIsLoading) {
            return;
        }
        switch (orderModel.type) {
            case 101:
                // Switch commands are sent with the value already stored on the model, and the
                // reply message is shown as a toast. Each tap adds a new observer to the returned
                // LiveData.
                mOrderViewModel.sendOrder(mDevice.TerId, orderModel.OrderCode, orderModel.OrderValue)
                        .observe(this, new Observer<BaseModel>() {

                            @Override
                            public void onChanged(@Nullable BaseModel baseModel) {
                                ToastHelper.showToast(baseModel.Msg);
                            }
                        });
                break;
            case 102:
                sendOrder(orderModel);
                break;
            case 103:
                setOrder(orderModel);
                break;
        }
    }

    /**
     * Codes 1072 and VK1072 get a dialog for mode, type and number; every other code gets a
     * free-text dialog prefilled with the stored value.
     */
    private void setOrder(final OrderModel orderModel) {
        switch (orderModel.OrderCode) {
            case "1072":
            case "VK1072": {
                final View v_dialog = View.inflate(this, R.layout.dialog_tracking, null);
                final TextView tv_title = v_dialog.findViewById(R.id.tv_title);
                final RadioButton rb_saving = v_dialog.findViewById(R.id.rb_saving);
                final RadioButton rb_tracking = v_dialog.findViewById(R.id.rb_tracking);
                final RadioButton rb_continue = v_dialog.findViewById(R.id.rb_continue);
                final RadioButton rb_deadline = v_dialog.findViewById(R.id.rb_deadline);
                final EditText et_continue = v_dialog.findViewById(R.id.et_continue);
                final EditText et_deadline = v_dialog.findViewById(R.id.et_deadline);
                final LinearLayout ll_tracking = v_dialog.findViewById(R.id.ll_tracking);
                tv_title.setText(orderModel.Description);
                // The literal text "null" marks a command with no stored value; the dialog then
                // keeps the layout's default checks and empty fields.
                if (!orderModel.OrderValue.equals("null")) {
                    // 把已经发送过的OrderValue显示到对话框中
                    String[] values = orderModel.OrderValue.split(",");
                    // The first field picks the mode: "0" checks saving and hides the tracking
                    // panel, anything else checks tracking. For "1,1,48" this checks tracking and
                    // deadline and puts 48 in the deadline field.
                    if (values[0].equals("0")) {
                        rb_saving.setChecked(true);
                        ll_tracking.setVisibility(View.GONE);
                    } else {
                        rb_tracking.setChecked(true);
                        ll_tracking.setVisibility(View.VISIBLE);
                    }
                    // Later fields are read only when present, so a value like "1" sets only the
                    // mode.
                    if (values.length > 1) {
                        if (values[1].equals("0")) {
                            rb_continue.setChecked(true);
                            rb_deadline.setChecked(false);
                            if (values.length > 2) {
                                et_continue.setText(values[2]);
                                // Moves the cursor to the end of the restored text.
                                et_continue.setSelection(et_continue.getText().toString().length());
                            }
                        } else {
                            rb_deadline.setChecked(true);
                            rb_continue.setChecked(false);
                            if (values.length > 2) {
                                et_deadline.setText(values[2]);
                                et_deadline.setSelection(et_deadline.getText().toString().length());
                            }
                        }
                    }
                }

                // Checking saving hides the tracking options; unchecking it shows them again.
                rb_saving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            ll_tracking.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // This listener and the next make checking either continue or deadline uncheck the
                // other.
                rb_continue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb_deadline.setChecked(false);
                        }
                    }
                });
                rb_deadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            rb_continue.setChecked(false);
                        }
                    }
                });
                // Focusing a number field selects its matching type, so typing into a field also
                // chooses that type.
                et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            rb_continue.setChecked(true);
                            rb_deadline.setChecked(false);
                        }
                    }
                });
                et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            rb_continue.setChecked(false);
                            rb_deadline.setChecked(true);
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(v_dialog);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*OrderValue Format: 模式,类型,数值
                         * 模式：0 节能模式，1 追踪模式
                         * 类型：0 连续，1 截止
                         * eg：
                         * 0,0,3
                         * 1,1,48
                         * 1,0,120
                         */
                        String orderValue;
                        // The value is built as mode,type,number, the number taken from the
                        // field of the chosen type.
                        if (rb_saving.isChecked()) {//节能模式
                            // In each mode an unchecked continue falls through to deadline, so the
                            // type is 1 whenever continue is not checked; tracking with 48 in the
                            // deadline field gives "1,1,48".
                            if (rb_continue.isChecked()) {
                                orderValue = "0,0," + et_continue.getText().toString();
                            } else {
                                orderValue = "0,1," + et_deadline.getText().toString();
                            }
                        } else {//追踪模式
                            if (rb_continue.isChecked()) {
                                orderValue = "1,0," + et_continue.getText().toString();
                            } else {
                                orderValue = "1,1," + et_deadline.getText().toString();
                            }
                        }
                        // Storing the value on the model means reopening this dialog restores what
                        // was last sent.
                        orderModel.OrderValue = orderValue;
                        // The returned LiveData is not observed, so no reply toast follows this
                        // send.
                        mOrderViewModel.sendOrder(mDevice.TerId, orderModel.OrderCode, orderModel.OrderValue);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            }
            default: {
                final View v_dialog = View.inflate(this, R.layout.alert_dialog, null);
                final TextView tv_title = v_dialog.findViewById(R.id.tv_title);
                TextView tv_help = v_dialog.findViewById(R.id.tv_help);
                final EditText et_msg = v_dialog.findViewById(R.id.et_msg);
                tv_title.setText(orderModel.Description);
                tv_help.setText(orderModel.HelpText);
                // The same "null" marker is shown as an empty field.
                if (orderModel.OrderValue.equals("null")) {
                    et_msg.setText("");
                } else {
                    et_msg.setText(orderModel.OrderValue);
                }
                // Places the cursor after any prefilled text.
                et_msg.setSelection(et_msg.getText().toString().length());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(v_dialog);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as typed, with no format check here.
                        orderModel.OrderValue = et_msg.getText().toString();
                        mOrderViewModel.sendOrder(mDevice.TerId, orderModel.OrderCode, orderModel.OrderValue);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
                break;
            }
        }
    }

    private void sendOrder(final OrderModel orderModel) {
        // Setting the flag before reloading makes the list observer refill the data without
        // redrawing the sections while this dialog is open.
        showQueryResult = true;
        mOrderViewModel.getOrderListByTerId(mDevice.TerId);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(orderModel.Description);
        // A message is shown only for a non-empty stored value whose description starts with a
        // fixed prefix or whose code is 1032; the text goes through stringFormat first.
        if (orderModel.OrderValue != null && !orderModel.OrderValue.isEmpty() && (orderModel.Description.startsWith("\u67e5\u8be2") || orderModel.OrderCode.equals("1032"))) {
            builder.setMessage(stringFormat(orderModel.OrderValue));
        }
        // The positive button is labelled research when the stored value is longer than five
        // characters, so "12345" gets confirm and "123456" gets research.
        builder.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(orderModel.OrderValue.length() > 5 ? R.string.research : R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The command is sent with an empty value, and the reply message
                                // is shown as a toast.
                                mOrderViewModel.sendOrder(mDevice.TerId, orderModel.OrderCode, "")
                                        .observe(DeviceOrderActivity.this, new Observer<BaseModel>() {

                                            @Override
                                            public void onChanged(@Nullable BaseModel baseModel) {
                                                ToastHelper.showToast(baseModel.Msg);
                                            }
                                        });
                            }
                        }).show();
    }

    /**
     * Each carriage return becomes CR LF, so "a\rb" turns into "a\r\nb" and shows as two lines; a
     * value that already holds "\r\n" becomes "\r\r\n".
     */
    public String stringFormat(String s) {
        return s.replace("\r", "\r\n");
    }

    /**
     * Sets the layout height of a GridView or ListView to the summed natural height of its rows
     * plus the gaps between them; any other view type is left unchanged.
     */
    public void setListOrGridViewHeightBasedOnChildren(View view) {
        // measure all its children to determine the total height
        if (view instanceof GridView) {
            GridView gridView = (GridView) view;
            ListAdapter listAdapter = gridView.getAdapter();
            // A view without an adapter keeps its current height.
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            // Rows are counted as item count divided by column count, rounded up, so 7 items in 3
            // columns give 3 rows.
            int length = (listAdapter.getCount() + gridView.getNumColumns() - 1) / gridView.getNumColumns();
            for (int i = 0; i < length; i++) {
                // The height of each item measured here is counted as the height of one row.
                View listItem = listAdapter.getView(i, null, gridView);
                // measure(0, 0) passes unspecified specs, so each item reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // totalHeight + verticalSpacing * (rows - 1)
            params.height = totalHeight + gridView.getVerticalSpacing() * (length - 1);
            gridView.setLayoutParams(params);
        } else if (view instanceof ListView) { //ListView
            ListView listView = (ListView) view;
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            // getView is called with no view to reuse, so a fresh row view is created for each
            // item and measured on its own.
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // n rows have n - 1 dividers between them; three rows of 50 pixels with a 2-pixel
            // divider give 154.
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }
}
