/*
 * Launch screen that waits one second and then routes the user. On a first run it goes to
 * GuideActivity. If the user component reports auto-login it goes to MainActivity; otherwise that
 * component opens the login screen. The splash then finishes itself.
 */
package com.bj.jhwlkj.ytcl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.R;

public class SplashActivity extends BaseActivity {

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A splash that isn't the root of its task closes at once, so the routing flow only runs
        // when it starts a fresh task.
        if (!isTaskRoot()) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);

            // Read once, before the delay; with no stored value this counts as a first run.
            final boolean isFirstRun = SPUtil.getBoolean("is_first_run", true);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFirstRun) {
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                    } else {
                        // A synchronous component call; the returned data item is cast straight to
                        // boolean.
                        boolean autoLogin = (boolean) CC.obtainBuilder("component_user")
                                .setActionName("user_check_login_status")
                                .build()
                                .call()
                                .getDataItem("user_key_auto_login");

                        if (autoLogin) {
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            CC.obtainBuilder("component_user")
                                    .setActionName("user_open_login")
                                    .build()
                                    .call();
                        }
                    }
                    // Runs after every branch, so the splash leaves the back stack whichever
                    // screen was opened.
                    SplashActivity.this.finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left during the delay opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

}
