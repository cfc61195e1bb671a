/*
 * Shows the about screen with its title, the installed version and an update red dot, plus three
 * clickable rows. Back finishes the activity. The update row asks the update component to check
 * for a new version, and the help row opens a web page through the web component; both use CC
 * component calls.
 */
package com.bj.jhwlkj.ytcl.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.R;
import com.bj.jhwlkj.ytcl.utils.IOReaderTool;

public class AboutActivity extends BaseActivity {

    private View mRedPoint;
    private String mCurrentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        addListener(R.id.rl_return, R.id.about_layout2, R.id.about_layout6);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView about_version_number = (TextView) findViewById(R.id.about_version_number);
        tv_title.setText("关于我们");
        // 版本号显示相关配置
        try {
            mCurrentVersion = IOReaderTool.getCurrentVersion(this);
            about_version_number.setText(mCurrentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            // If the version can't be read, the version text stays as the layout defines it.
            e.printStackTrace();
        }
        // 小红点 相关
        mRedPoint = findViewById(R.id.iv_circle_red);
        // The dot shows only when the stored app_update flag is true; with no stored value it is
        // hidden.
        boolean app_update = SPUtil.getBoolean("app_update", false);
        int visibility = app_update ? View.VISIBLE : View.GONE;
        mRedPoint.setVisibility(visibility);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.about_layout2:
                // No new update check starts while the loading dialog is showing.
                if(mLoadingDialog.isShow()){
                    return;
                }
                // call() runs synchronously, passing this activity as the component's context.
                CC.obtainBuilder("component_update")
                        .setActionName("update_check_and_update")
                        .setContext(AboutActivity.this)
                        .build()
                        .call();
                break;
            case R.id.about_layout6:
                String url = "http://www3.tracker.example:82/StaticPage/index.html";
                CC.obtainBuilder("component_web")
                        .setActionName("web_show_url")
                        .addParam("web_key_url", url)
                        .addParam("web_key_title", getS(R.string.baimingdan_setting_help))
                        .build()
                        .call();
                break;

        }
    }
}
