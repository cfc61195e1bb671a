package com.bj.jhwlkj.ytcl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.bj.jhwlkj.ytcl.R;

/**
 * First-run guide: its start button records that the first run is over, then routes like the
 * splash screen's later path (main screen for a saved login, login otherwise) and finishes.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        addListener(R.id.btn_guide_start);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            // Written before routing, so the first run counts as over even if the next screen
            // fails to open.
            SPUtil.putBoolean("is_first_run", false);
            // A synchronous call; anything but Boolean TRUE, including a missing item, counts as
            // no saved login.
            Object autoLogin = CC.obtainBuilder("component_user")
                    .setActionName("user_check_login_status")
                    .build()
                    .call()
                    .getDataItem("user_key_auto_login");
            if (Boolean.TRUE.equals(autoLogin)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                CC.obtainBuilder("component_user")
                        .setActionName("user_open_login")
                        .build()
                        .call();
            }
            // Finished in both branches, so back never returns to the guide.
            finish();
        }
    }
}
