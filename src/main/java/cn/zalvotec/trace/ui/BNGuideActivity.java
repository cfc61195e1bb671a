/*
 * Shows the Baidu navigation SDK's route-guide view under a title bar with a back button. The view
 * comes from the SDK's route guide manager in onCreate and that manager is told onDestroy when the
 * activity goes, so the guide lives as long as this screen; resetEnd reaches the same manager
 * statically.
 */
package cn.zalvotec.trace.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.trace.R;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 *描述：百度导航引导页，显示导航SDK为刚算好的路线给出的引导视图
 */
public class BNGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bn_guide);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.nav_guide_title);
        ViewGroup container = (ViewGroup) findViewById(R.id.fl_container_guide);
        // The guide view is built for this activity and needs the container, so it must come after
        // setContentView.
        container.addView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this));
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy();
        super.onDestroy();
    }

    /**
     * 重设终点：车辆移动后，正在进行的导航改去新位置；没有打开引导页时不起作用
     */
    public static void resetEnd(BNRoutePlanNode endNode) {
        BaiduNaviManagerFactory.getRouteGuideManager().resetEndNodeInNavi(endNode);
    }
}
