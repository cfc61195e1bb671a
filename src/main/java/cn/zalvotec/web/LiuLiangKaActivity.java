package cn.zalvotec.web;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 流量卡: the SIM data-card page of a device, at the address in "web_key_url".
 */
public class LiuLiangKaActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs after WebActivity has set the title from its extra, so this fixed title replaces
        // it.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.liuliangka_title);
    }
}
