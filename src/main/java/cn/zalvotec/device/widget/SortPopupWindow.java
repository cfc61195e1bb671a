/*
 * Builds a drop-down sort menu of three fixed string entries in a ListView wrapped by a
 * PopupWindow, and shows it below an anchor view. initPopupWindow must run before show, because
 * show uses the popup it creates. A tapped row is stored in mPosition, and the adapter reads it
 * when drawing rows to colour that entry. The tap is then passed to the caller's listener after
 * the popup closes.
 */
package cn.zalvotec.device.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.device.R;

import java.util.ArrayList;
import java.util.List;

public class SortPopupWindow {

    private PopupWindow mPopupWindow;
    private ListView mPopupWindowListView;
    private List<String> mPopupItemList;
    private Context mContext;
    private int mPosition;

    /**
     * Fills the list, attaches the adapter and wires up clicks. The popup itself is created only
     * on the first call, as a focusable window 120 dp wide converted to pixels.
     */
    public void initPopupWindow(Context context, AdapterView.OnItemClickListener onItemClickListener){
        mContext = context;
        mPopupWindowListView = new ListView(context);
        mPopupWindowListView.setDividerHeight(1);
        mPopupWindowListView.setDivider(context.getResources().getDrawable(R.mipmap.main_icon_sheet_split_line_1px));
        mPopupWindowListView.setEnabled(true);
        mPopupWindowListView.setBackgroundResource(R.mipmap.pulldown_bg);

        mPopupItemList = new ArrayList<>();
        mPopupItemList.add(context.getResources().getString(R.string.default_sort));
        mPopupItemList.add(context.getResources().getString(R.string.name_sort));
        mPopupItemList.add(context.getResources().getString(R.string.time_sort));


        mPopupWindowListView.setAdapter(popupAdapter);

        if (mPopupWindow == null){
            mPopupWindow = new PopupWindow(mPopupWindowListView, ScreenUtil.dip2px(context,120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        mPopupWindow.setOutsideTouchable(true);
        // A background drawable together with outside touchability lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored before forwarding, so the next drawing of the list shows this row in the
                // highlight colour.
                mPosition = position;
                if (mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                onItemClickListener.onItemClick(adapterView, view, position, id);
            }
        });
    }

    public void show(View parent, int x, int y){
        // Prevents a second showAsDropDown while the popup is already open.
        if (!mPopupWindow.isShowing()){
            mPopupWindow.showAsDropDown(parent, x, y);
        }
    }

    /**
     * Created together with the object, before the list exists. It reads mPopupItemList only when
     * the ListView asks for rows, which happens after initPopupWindow sets the adapter.
     */
    private BaseAdapter popupAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupItemList.size();
        }

        @Override
        public String getItem(int position) {
            return mPopupItemList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) View.inflate(mContext, R.layout.item_device_pop, null);
            String text = mPopupItemList.get(position);
            textView.setText(text);
            if (mPosition == position){
                textView.setTextColor(mContext.getResources().getColor(R.color.main_light_blue));
            }
            textView.setTag(text);
            return textView;
        }
    };
}
