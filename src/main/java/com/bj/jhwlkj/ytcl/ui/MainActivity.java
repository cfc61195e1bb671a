package com.bj.jhwlkj.ytcl.ui;

import android.os.Bundle;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;

import com.bj.jhwlkj.ytcl.R;

/**
 * Main screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onClick(View v) {

    }
}
