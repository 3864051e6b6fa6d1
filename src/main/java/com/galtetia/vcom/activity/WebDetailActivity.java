package com.galtetia.vcom.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.ApproveAdapter;
import com.galtetia.vcom.model.Approve;
import com.galtetia.vcom.utils.WebViewUtils;

/*
 * Intent:
 * 1) extra_url -- the page to show
 * 2) extra_pos -- the approval row (ApproveAdapter) the page belongs to, -1 for the HR info page
 * 3) extra_is_hide -- hides the home button (the HR info page is opened from the home screen)
 */
public class WebDetailActivity extends WeComActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        int pos = extras.getInt("extra_pos", -1);
        Approve approve = pos >= 0 ? ApproveAdapter.getInstance(this).getItem(pos) : null;
        ((TextView) findViewById(R.id.titleBar)).setText(approve != null ? approve.line_1 : getString(R.string.appcenter_screen_hr_info));

        findViewById(R.id.btn_home).setVisibility(extras.getBoolean("extra_is_hide", false) ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);

        mWebView = findViewById(R.id.webView1);
        WebViewUtils.getWebSettings(mWebView);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(extras.getString("extra_url", ""));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_detail;
    }
}
