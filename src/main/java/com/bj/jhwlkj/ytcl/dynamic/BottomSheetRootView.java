/*
 * Builds the bottom sheet's button grid from a text resource. injectInto reads the raw file,
 * BottomSheetLayoutParse turns it into entities, and each entity becomes an inflated button view,
 * four to a horizontal row. Rows are appended to the given ViewGroup in file order. Every button
 * shares the caller's click listener and carries its identifier as the view tag, so the listener
 * can tell them apart.
 */
package com.bj.jhwlkj.ytcl.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ScreenUtil;

import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.utils.IOReaderTool;

import java.util.List;

public class BottomSheetRootView {

    private Context mContext;

    public BottomSheetRootView(Context context) {
        mContext = context;
    }

    public void injectInto(ViewGroup targetViewGroup, View.OnClickListener listener) {
        String fileString = IOReaderTool.getAssets2String(mContext, R.raw.bottom_sheet_bottom_layout);
        List<BottomSheetButtonEntity> list = BottomSheetLayoutParse.parseFileString(fileString);
        // 每行 均分4 组按钮
        int j = 0;
        // Float division makes this the ceiling of size/4: 6 buttons give 1.5, so i runs 0 and 1
        // for two rows; an empty list gives no rows.
        for (int i = 0; i < list.size() / 4f; i++) {
            //生成横向排列 视图
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(0, ScreenUtil.dip2px(mContext, 14f), 0, ScreenUtil.dip2px(mContext, 14f));
            linearLayout.setLayoutParams(llParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // 本行结束时的按钮下标
            int lineItemsCount = (i + 1) * 4;
            // 遍历按钮,添加button，不足时用空白视图占位
            for (; j < lineItemsCount; j++) {
                // j carries over between rows, so each row continues from the index where the
                // previous one stopped, and j % 4 is the column.
                if (j < list.size()) {
                    final BottomSheetButtonEntity buttonEntity = list.get(j);
                    // The item layout must keep the divider ImageView as child 0 and a
                    // LinearLayout holding icon then title as child 1; these casts depend on that
                    // order.
                    ViewGroup rootView = (ViewGroup) View.inflate(mContext, R.layout.item_bottom_sheet_botton2, null);
                    ImageView iv_line = (ImageView) rootView.getChildAt(0);
                    LinearLayout ll_item_bottom_sheet = (LinearLayout) rootView.getChildAt(1);
                    ImageView icon = (ImageView) ll_item_bottom_sheet.getChildAt(0);
                    TextView title = (TextView) ll_item_bottom_sheet.getChildAt(1);
                    // 如果是每行第一个按钮，就不显示 分割线
                    if (j % 4 == 0) {
                        // INVISIBLE rather than GONE keeps the divider's space, so first-column
                        // buttons keep the same inner layout as the others.
                        iv_line.setVisibility(View.INVISIBLE);
                    }
                    //根据名字取得图片id
                    int imageResId = -1;
                    try {
                        String packageName = mContext.getPackageName();
                        // getIdentifier searches mipmap resources by name and returns 0 when none
                        // matches; -1 remains only if the lookup throws.
                        imageResId = mContext.getResources().getIdentifier(buttonEntity.imageResName, "mipmap", packageName);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    // 赋值视图
                    icon.setImageResource(imageResId);
                    title.setText(buttonEntity.title);
                    rootView.setTag(buttonEntity.identifier);
                    // 设置事件
                    rootView.setOnClickListener(listener);
                    // 设置参数
                    LinearLayout.LayoutParams rootViewLpm = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    // Zero width with weight 1 splits each row into four equal columns.
                    rootView.setLayoutParams(rootViewLpm);

                    linearLayout.addView(rootView);
                }else {
                    View view = new View(mContext);
                    // A blank spacer with the same weight keeps the buttons in a short last row as
                    // wide as those in a full row.
                    LinearLayout.LayoutParams rootViewLpm = new LinearLayout.LayoutParams(0, 1, 1);
                    view.setLayoutParams(rootViewLpm);
                    linearLayout.addView(view);

                }
            }
            targetViewGroup.addView(linearLayout);
        }
    }

}
