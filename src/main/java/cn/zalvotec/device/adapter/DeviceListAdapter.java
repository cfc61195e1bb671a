/*
 * Lists devices with a status colour and icon, and opens other app components through CC calls.
 * The constructor builds one BottomSheetDialog that all rows share. A row's more button stores
 * that row's device in mDevice, shows the action at index 3 only for IndustryCode 3, puts the
 * device name in the sheet and shows it. Sheet actions go through mOnClickListener, which switches
 * on the tapped view's String tag. Each action passes mDevice to a named component action. Tapping
 * the row body opens the app component with that device.
 */
package cn.zalvotec.device.adapter;

import android.content.Context;
import android.graphics.Color;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import com.bj.jhwlkj.ytcl.dynamic.BottomSheetRootView;
import cn.zalvotec.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private List<Device> mDeviceList;
    private Context mContext;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Last child of the sheet layout, holding the action views; child index 3 is the action
     * toggled per device.
     */
    private final LinearLayout mSheetActionLayout;
    /**
     * Title of the shared sheet, rewritten each time the sheet is opened for a device.
     */
    private TextView tv_terName;
    /**
     * Device from the most recently tapped row or more button; every sheet action reads it.
     */
    private Device mDevice;

    public DeviceListAdapter(Context context, List<Device> deviceList) {
        this.mContext = context;
        this.mDeviceList = deviceList;

        ViewGroup view_bottom_sheet = (ViewGroup) View.inflate(mContext, R.layout.include_device_list_bottom_sheet, null);
        tv_terName = (TextView) view_bottom_sheet.findViewById(R.id.tv_terName);
        BottomSheetRootView bottomSheetRootView = new BottomSheetRootView(mContext);
        // mOnClickListener is a field initializer, which runs before this constructor body, so it
        // is already set when handed over here.
        bottomSheetRootView.injectInto(view_bottom_sheet, mOnClickListener);
        // Takes the sheet's last child as the action row; the cast requires it to be a
        // LinearLayout.
        mSheetActionLayout = (LinearLayout) view_bottom_sheet.getChildAt(view_bottom_sheet.getChildCount() - 1);

        // Hidden by default; INVISIBLE keeps its space in the layout.
        View obdView = mSheetActionLayout.getChildAt(3);
        obdView.setVisibility(View.INVISIBLE);

        mBottomSheetDialog= new BottomSheetDialog(mContext);
        mBottomSheetDialog.setContentView(view_bottom_sheet);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false));
    }


    @Override
    public int getItemCount() {
        return mDeviceList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Device device = mDeviceList.get(position);

        holder.tv_device_state.setText(device.RunStatusName);

        String textColor;
        int imageRes;
        // Any RunStatus other than 1, 2 or 3 falls to the default grey icon.
        switch (device.RunStatus) {
            case 1://运动
                textColor = "#0ca908";
                imageRes = R.mipmap.icon_ev_move;
                break;
            case 2: //停车
                textColor = "#3989ff";
                imageRes = R.mipmap.icon_ev_stop;
                break;
            case 3: //离线
                textColor = "#999999";
                imageRes = R.mipmap.icon_ev_offline;
                break;
            default: //未激活
                textColor = "#cccccc";
                imageRes = R.mipmap.icon_ev_unused;
        }

        // parseColor accepts the "#rrggbb" strings chosen above.
        holder.tv_device_state.setTextColor(Color.parseColor(textColor));
        holder.iv_device_state.setImageResource(imageRes);

        holder.tv_terName.setText(device.TerName);
        holder.tv_imei.setText("IMEI: " + device.IMEI);

        holder.iv_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevice = device;
                if (mDevice != null) {
                    // The sheet is shared, so the index-3 action must be set explicitly both ways.
                    // Otherwise a previous OBD-type device would leave it visible for the next
                    // device.
                    if (mDevice.IndustryCode == 3) {
                        View obdView = mSheetActionLayout.getChildAt(3);
                        obdView.setVisibility(View.VISIBLE);
                    }else {
                        View obdView = mSheetActionLayout.getChildAt(3);
                        obdView.setVisibility(View.INVISIBLE);
                    }
                    tv_terName.setText(mDevice.TerName);
                    mBottomSheetDialog.show();
                }
            }
        });

        holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDevice = device;
                // Opens app_open_main in component_app, passing the row's device under
                // device_key_selected_device.
                CC.obtainBuilder("component_app").setActionName("app_open_main")
                        .addParam("device_key_selected_device", device)
                        .build().call();
            }
        });
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Every action view needs a String tag; a null tag makes the String switch throw
            // NullPointerException.
            String identifier = (String) v.getTag();
            switch (identifier) {
                case "current_playback":
                    CC.obtainBuilder("component_map").setActionName("map_open_realtime")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "playback":
                    CC.obtainBuilder("component_map").setActionName("map_open_trail_replay")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "cycling_statistics":
                    CC.obtainBuilder("component_statistics")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "goto_tracking":
                    CC.obtainBuilder("component_trace").setActionName("trace_open_trace")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "device_info":
                    CC.obtainBuilder("component_device").setActionName("device_open_device_info")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "order_text":
                    CC.obtainBuilder("component_order").setActionName("order_open_order")
                            .addParam("map_key_selected_device", mDevice)
                            .build().call();
                    break;
                case "flow_card":
                    // The loading dialog is shown only when hosted by DeviceListActivity and is
                    // dismissed in the callback under the same check.
                    if (mContext instanceof DeviceListActivity) {
                        ((DeviceListActivity) mContext).mLoadingDialog.show();
                    }
                    // Asks component_device for the device's ICCID page using TerId and the app
                    // name. The result arrives asynchronously on the main thread.
                    CC.obtainBuilder("component_device").setActionName("device_get_iccid")
                            .addParam("web_key_app_name", mContext.getString(R.string.app_name))
                            .addParam("web_key_device_id", mDevice.TerId)
                            .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (mContext instanceof DeviceListActivity) {
                                ((DeviceListActivity) mContext).mLoadingDialog.dismiss();
                            }

                            // On success opens the returned web_key_url in component_web; on
                            // failure shows the ICCID-missing toast.
                            if (result.isSuccess()) {
                                CC.obtainBuilder("component_web").setActionName("web_show_liuliangka")
                                        .addParam("web_key_url", result.getDataItem("web_key_url"))
                                        .build().call();
                            } else {
                                ToastHelper.showToast(mContext.getString(R.string.toast_iccid_is_null));
                            }
                        }
                    });
                    break;
                // Target of the action that is shown only for IndustryCode 3.
                case "obd_obd":
                    CC.obtainBuilder("component_obd").setActionName("device_open_obd")
                    .addParam("map_key_selected_device", mDevice)
                    .build().call();
                    break;
            }
        }
    };

    /**
     * Caches row views once per holder so binding avoids repeated findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_more_btn, iv_device_state;
        TextView tv_device_state, tv_terName, tv_imei;
        LinearLayout ll_item_content;


        public ViewHolder(View view) {
            super(view);
            tv_terName = (TextView) view.findViewById(R.id.tv_terName);
            tv_imei = (TextView) view.findViewById(R.id.tv_imei);
            tv_device_state = (TextView) view.findViewById(R.id.tv_device_state);
            iv_device_state = (ImageView) view.findViewById(R.id.iv_device_state);
            iv_more_btn = (ImageView) view.findViewById(R.id.iv_more_btn);
            ll_item_content = (LinearLayout) view.findViewById(R.id.ll_item_content);
        }
    }
}
