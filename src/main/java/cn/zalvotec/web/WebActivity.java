package cn.zalvotec.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;

/**
 * Shows the page in "web_key_url" under the title in "web_key_title".
 */
public class WebActivity extends BaseActivity {

    /**
     * Subclasses call super first, then may replace the title set here from web_key_title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("web_key_title"));
        WebView webView = (WebView) findViewById(R.id.wv_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_key_url"));
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        // Return leaves the screen at once rather than going back through the pages visited inside
        // the view.
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
