/*
 * Shows the saved accounts as a drop-down list under an anchor view. The constructor builds a
 * ListView backed by a PopAdapter and wires the caller's item click listener. setData copies the
 * accounts into a local list and hands them to the adapter. showPopup toggles the window, creating
 * the PopupWindow on the first show and sizing it from the screen width and the account count,
 * then passes it to the adapter.
 */
package cn.zalvotec.user.widget;

import android.app.Activity;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.user.R;
import cn.zalvotec.user.adapter.PopAdapter;
import cn.zalvotec.user.data.local.entiry.UserBean;

import java.util.ArrayList;
import java.util.List;

public class PopupAccountList {

    private PopupWindow mPopWindow;
    private ListView mPopLV;

    private Context mContext;
    private final PopAdapter mAdapter;

    /**
     * Local copy used only to decide whether to show the list and how tall the window should be;
     * the adapter receives the caller's list itself.
     */
    List<UserBean> mAccountPasswordList = new ArrayList<>();

    public PopupAccountList(Context context, AdapterView.OnItemClickListener listenr) {
        mPopLV = new ListView(context);
        mContext = context;
        mPopLV.setDivider(null);
        mPopLV.setEnabled(true);
        mAdapter = new PopAdapter(context);
        mPopLV.setAdapter(mAdapter);
        mPopLV.setOnItemClickListener(listenr);
    }

    public void setData(List<UserBean> userBeans) {
        mAccountPasswordList.clear();
        mAccountPasswordList.addAll(userBeans);
        mAdapter.setData(userBeans);
    }

    public void setOnPopItemClickListener(OnPopItemClickListener listener) {
        mAdapter.setOnPopItemClickListener(listener);
    }

    /**
     * Calling this while the window is visible dismisses it; otherwise it is shown, as long as at
     * least one account exists.
     */
    public void showPopup(final View anchor) {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            // With no accounts the call returns before any window is created.
            if (mAccountPasswordList == null || mAccountPasswordList.size() <= 0) {
                return;
            }

            // The window is built once, so its size is fixed by the account count at that time,
            // and later setData calls do not resize it.
            if (mPopWindow == null) {
                if (displayMetrics == null) {
                    displayMetrics = new DisplayMetrics();
                }
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The width is the screen width less 50 dp, converted to pixels by
                // ScreenUtil.dip2px.
                int width = displayMetrics.widthPixels - ScreenUtil.dip2px(mContext, 50);
                // More than four accounts fixes the height at 202 dp, while four or fewer wrap the
                // content; for example, 5 accounts give 202 dp and 4 give wrap_content.
                if (mAccountPasswordList.size() > 4) {
                    int height = ScreenUtil.dip2px(mContext, 202);
                    mPopWindow = new PopupWindow(mPopLV, width, height, false);
                } else {
                    mPopWindow = new PopupWindow(mPopLV, width, ViewGroup.LayoutParams
                            .WRAP_CONTENT, false);
                }

                mAdapter.setPopWindow(mPopWindow);
            }

            // These settings are applied again on every show; taps outside the window are handled
            // by the touch interceptor set below.
            mPopWindow.setOutsideTouchable(false);
            mPopWindow.setFocusable(true);

            mPopWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.mipmap
                    .rectangle2));
            // Placed below the anchor, shifted 4 px right and 10 px up.
            mPopWindow.showAsDropDown(anchor, 4, -10);

            if (mPopWindow != null) {
                // The interceptor is replaced on every show. An ACTION_OUTSIDE event dismisses the
                // window and is consumed, and all other events pass on to the list.
                mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        //是否消费掉这个事件
                        boolean isExecute = false;
                        // 按下了外部区域
                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            // 隐藏显示登录账号列表的弹窗
                            mPopWindow.dismiss();
                            isExecute = true;
                        }
                        return isExecute;
                    }
                });
            }
        }
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    /**
     * Created once and filled only when the window is first built.
     */
    private DisplayMetrics displayMetrics;

    /**
     * 登录栏操作账号列表的回调接口
     */
    public interface OnPopItemClickListener {

        /**
         * 回调
         *
         * @param position 点击的索引位置
         */
        void onPopItemClick(int position);
    }
}
