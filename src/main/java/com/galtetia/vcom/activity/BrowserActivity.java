package com.galtetia.vcom.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtetia.vcom.R;

public class BrowserActivity extends WeComActivity implements View.OnClickListener {

    public static final String EXTRA_KEY_URL = "url";
    private static final String TAG = "BrowserActivity";


    private String url;
    private WebView webView;
    private TextView tvTitle;
    private PackageManager packageManager;
    private ProgressBar progressBar;

    /**
     * Each progress update makes the bar visible again, so it reappears for every new page until
     * onPageFinished hides it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    };

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps the url field in step with the page actually loading, including links followed
            // inside the WebView.
            BrowserActivity.this.url = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            tvTitle.setText(view.getTitle());
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // The buttons reflect history after each load. For example, after following one link,
            // back becomes enabled and forward stays disabled.
            findViewById(R.id.btn_action_prev).setEnabled(view.canGoBack());
            findViewById(R.id.btn_action_next).setEnabled(view.canGoForward());
            super.onPageFinished(view, url);
        }

    };

    private Intent getShareIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle = findViewById(R.id.tv_action_title);
        packageManager = getPackageManager();
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_KEY_URL);
        if (!url.toLowerCase().matches("^(http|https)://.*")) {
            url = "http://" + url;
        }
        webView = findViewById(R.id.browser_webview);
        progressBar = findViewById(R.id.progressBar);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // On recreation the saved history is restored instead of loading the start address again,
        // so the user stays on the page they reached.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }

        findViewById(R.id.btn_action_close).setOnClickListener(this);
        findViewById(R.id.btn_action_prev).setOnClickListener(this);
        findViewById(R.id.btn_action_next).setOnClickListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_close:
                finish();
                break;
            case R.id.btn_action_prev:
                webView.goBack();
                break;
            case R.id.btn_action_next:
                webView.goForward();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // The back key goes back one page while history allows, and closes the activity only from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
