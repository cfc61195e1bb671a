/*
 * Account-switch popup. Each show vibrates, builds the dialog once, and places it near the top
 * left below the anchor view. The first show asks the user component for logged-in users
 * asynchronously and fills a list that the adapter displays. Taps go to OnChangeUserClickListener.
 * Later shows reuse the views, list, dialog and Context from the first call.
 */
package com.bj.jhwlkj.ytcl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ScreenUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.adapter.AccountAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeUserDialog {

    private OnChangeUserClickListener mListener;

    /**
     * onAddAccountClick runs before the popup is dismissed; onChangeUserItemClick receives the
     * dialog, so the receiver decides whether to close it.
     */
    public interface OnChangeUserClickListener {
        void onAddAccountClick();

        void onChangeUserItemClick(User item, Dialog dialog);
    }

    private Dialog mChangeAccountDialog;
    private ListView mListView;
    private AccountAdapter mAccountAdapter;
    private View mRoot;
    /**
     * The adapter reads this same list, so the callback refills it in place instead of replacing
     * it.
     */
    List<User> mAccountList = new ArrayList<>();

    public void show(Context context, View v) {
        // 设置震动
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator pattern: wait 100 ms, then vibrate 50 ms; -1 means the pattern doesn't repeat.
        long[] pattern = {100, 50};
        vibrator.vibrate(pattern, -1);
        if (mRoot == null) {
            mRoot = LayoutInflater.from(context).inflate(R.layout.dialog_acount_change_less6, null);
            // listView 控制高度
            mListView = (ListView) mRoot.findViewById(R.id.lv_more_device_account);
            TextView addAccount = (TextView) mRoot.findViewById(R.id.more_device_add_account);
            mAccountAdapter = new AccountAdapter(context, mAccountList);
            mListView.setDividerHeight(1);
            mListView.setAdapter(mAccountAdapter);
            mChangeAccountDialog = new Dialog(context, R.style.ChangeDeviceDialog);
            mChangeAccountDialog.setCanceledOnTouchOutside(true);

            // Fetched only on the first show. The callback runs on the main thread, so it can
            // notify the adapter directly; a failed result leaves the list as it was.
            CC.obtainBuilder("component_user")
                    .setActionName("user_get_login_users")
                    .build()
                    .callAsyncCallbackOnMainThread(new IComponentCallback() {
                        @Override
                        public void onResult(CC cc, CCResult result) {
                            if (result.isSuccess()) {
                                ArrayList<User> users = result.getDataItem("user_key_users");
                                mAccountList.clear();
                                mAccountList.addAll(users);
                                mAccountAdapter.notifyDataSetChanged();
                            }
                        }
                    });


            addAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener must be set before a click; it is not null-checked.
                    mListener.onAddAccountClick();
                    mChangeAccountDialog.dismiss();
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User user = mAccountList.get(position);
                    mListener.onChangeUserItemClick(user, mChangeAccountDialog);
                }
            });
        }
        mChangeAccountDialog.show();
        // Checked against the list as it stands when show runs; accounts added later by the
        // callback don't resize it. More than five accounts caps the list at 228dp.
        if (mAccountList.size() > 5) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(context, 228);
            mListView.setLayoutParams(layoutParams);
        }
        Window dialogWindow = mChangeAccountDialog.getWindow();
        dialogWindow.setContentView(mRoot);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        int statusBarHeight = -1;//status bar height
        // Looks up the platform status bar height; if the resource isn't found the value stays -1.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }

        // 把状态栏高度加上：
        int iconHeight = v.getMeasuredHeight();

        lp.x = ScreenUtil.dip2px(context, 15);//新位置X坐标
        // With TOP|LEFT gravity these are offsets from the top left. Example at density 3: status
        // bar 72px, anchor height 168px, 15dp = 45px, so y = 72 + 168 − 45 = 195px.
        lp.y = statusBarHeight + iconHeight - ScreenUtil.dip2px(context, 15);//新位置Y坐标
        dialogWindow.setAttributes(lp);

    }

    public void setOnChangeUserClickListener(OnChangeUserClickListener listener) {
        mListener = listener;
    }
}
