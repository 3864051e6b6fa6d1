/*
 * Shows a web page whose address comes from SharedPref, posts the device, company, building and
 * login values to it as a form body, and keeps link handling inside the activity. onCreate reads
 * the stored values and installs a chrome client that drives the progress bar. It also installs a
 * view client that sends navigations to handleUrl, then posts the form and wires the three
 * buttons. handleUrl hands mailto, tel and intent links to other apps and loads every other URL
 * into the same WebView. onPageFinished caches whether history can move back or forward, and the
 * back key and the arrow buttons read only those cached flags.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galtetia.vcom.R;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.galtetia.vcom.utils.WebViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class HomelyDetailsActivity extends WeComActivity implements View.OnClickListener {

    /**
     * Log tag used for the redirect trace in the request overload of shouldOverrideUrlLoading.
     */
    public String TAG = "QuestionnaireActivity";

    private WebView mWebView;

    private ProgressDialog dialog;
    public ProgressBar pbLoading;
    /**
     * Copied from the WebView in onPageFinished and read by onClick and onBackPressed; both start
     * false, so the arrow buttons and the back key do nothing until the first page has finished.
     */
    public boolean mCanForward = false;
    public boolean mCanGoBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        super.onCreate(savedInstanceState);
        pbLoading = findViewById(R.id.loadingbar);
        mWebView = findViewById(R.id.webView1);

        // 設置 Web View BackgroundColor
        mWebView.setBackgroundColor(0xFFFFFFFF);
        // WebViewUtils is applied before any client is set or any page is requested.
        WebViewUtils.getWebSettings(mWebView);

        // All five values are read with an empty-string default; only the URL is checked, and the
        // other values are posted as they are, even when empty.
        final String homelyUrl = SharedPref.getInstance(this).getValue("HomelyUrl", "");
        String staffId = SharedPref.getInstance(this).getValue("StaffID", "");
        String companyCode = SharedPref.getInstance(this).getValue("CompanyCode", "");
        String buildingCode = SharedPref.getInstance(this).getValue("BuildingCode", "");
        String deviceId = SharedPref.getInstance(this).getValue("DeviceId", "");
        // Without a target URL there is nothing to post, so the activity shows the loading error
        // and closes before any WebView client is installed.
        if (homelyUrl.isEmpty()) {
            Toast.makeText(this, R.string.loading_err, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again whenever a load is under way: progress 30 makes a hidden
                // bar visible and sets it to 30, while at 100 the value is set and then the bar is
                // hidden, so it never stays on screen at full.
                if (newProgress < 100) {
                    if (pbLoading.getVisibility() == View.GONE) {
                        pbLoading.setVisibility(View.VISIBLE);
                    }
                }
                pbLoading.setProgress(newProgress);
                if (newProgress == 100) {
                    pbLoading.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d(TAG, "homely redirect url: " + url);
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This overload serves older API levels. Any URL except about:blank goes to
                // handleUrl; about:blank raises the retry dialog and returns false, so the WebView
                // goes on to load the blank page behind it.
                if (!url.equals("about:blank")) {
                    return handleUrl(view, url);
                }
                // The dialog is only built while the activity is not finishing, so no dialog is
                // attached to a window that is closing.
                if (HomelyDetailsActivity.this != null && !HomelyDetailsActivity.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomelyDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder
                            .setMessage(R.string.conn_fail_tryagain)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    {
                                        // CLEAR_TOP brings an existing HomeActivity forward and
                                        // removes the activities above it, this one finishes as
                                        // well, and extra_check_adv is passed as false.
                                        Intent intent = new Intent(HomelyDetailsActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("extra_check_adv", false);
                                        startActivity(intent);
                                        finish();
                                    }


                                }

                            });
                    builder.create().show();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden here as well as at progress 100, and both history flags are
                // refreshed after each finished page, so the buttons follow the page now shown.
                if (pbLoading != null) {
                    pbLoading.setVisibility(View.GONE);
                }
                mCanGoBack = view.canGoBack();
                mCanForward = view.canGoForward();
                super.onPageFinished(view, url);
            }

        });
        try {
            // The body is form-encoded, each value through URLEncoder: "a b" becomes "a+b". The
            // buttons are wired only after the load has started. UTF-8 is supported on
            // every Java platform, so the catch branch is not expected to run.
            mWebView.postUrl(homelyUrl, ("deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&CompanyCode=" + URLEncoder.encode(companyCode, "UTF-8") + "&buildingCode=" + URLEncoder.encode(buildingCode, "UTF-8") + "&SSO=" + URLEncoder.encode(loginUsername, "UTF-8")).getBytes());
            findViewById(R.id.btn_homely_back).setOnClickListener(this);
            findViewById(R.id.btn_homely_forward).setOnClickListener(this);
            findViewById(R.id.btn_home).setOnClickListener(this);
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this, R.string.loading_err, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns true on every path, so callers always tell the WebView not to load the URL itself.
     * Null or empty URLs are dropped; mailto, tel and intent links go to other apps; any other URL
     * is loaded into webView explicitly, which keeps ordinary links inside this activity.
     */
    public boolean handleUrl(WebView webView, String url) {
        if (url == null || url.isEmpty()) {
            return true;
        }
        // A failure to start another app, for example when no mail or dialer app is installed, is
        // only printed; the current page stays.
        if (MailTo.isMailTo(url)) {
            try {
                startActivity(newEmailIntent(MailTo.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("intent://")) {
            try {
                // The BROWSABLE category is added and the component and selector are cleared, so
                // the intent can only reach activities that accept browsable implicit intents, not
                // a component named inside the link.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = getPackageManager();
                    // When no activity matches, the link's browser_fallback_url extra is loaded
                    // into the WebView instead.
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        webView.loadUrl(fallbackUrl);
                    }
                    return true;
                }
            } catch (URISyntaxException e) {
                // A malformed intent URI is dropped, and returning true keeps the WebView from
                // loading it.
                return true;
            }
        } else {
            webView.loadUrl(url);
        }
        return true;
    }

    private Intent newEmailIntent(MailTo mailTo) {
        StringBuilder mailTo_url = new StringBuilder();
        mailTo_url.append("mailto:");
        mailTo_url.append(mailTo.getTo());
        // the first query parameter starts with '?', the following ones with '&'
        String separator = "?";
        if (mailTo.getCc() != null && !mailTo.getCc().isEmpty()) {
            mailTo_url.append(separator);
            mailTo_url.append("cc=");
            mailTo_url.append(mailTo.getCc());
            separator = "&";
        }
        if (mailTo.getSubject() != null && !mailTo.getSubject().isEmpty()) {
            mailTo_url.append(separator);
            mailTo_url.append("subject=");
            mailTo_url.append(Uri.encode(mailTo.getSubject()));
            separator = "&";
        }
        if (mailTo.getBody() != null && !mailTo.getBody().isEmpty()) {
            mailTo_url.append(separator);
            mailTo_url.append("body=");
            mailTo_url.append(Uri.encode(mailTo.getBody()));
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mailTo_url.toString()));
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back only steps the WebView history, using the flag cached in onPageFinished; when that
        // flag is false the press is consumed and the activity stays open.
        if (mCanGoBack) {
            mWebView.goBack();
        }
    }

    /**
     * 顯示是否回首頁dialog
     */
    private void showBackWecomDialog() {
        // Confirming calls reachMainPage; the cancel button only dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.back_to_wecom)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reachMainPage();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();
        // Set after show: a touch outside the dialog no longer dismisses it, while the back key
        // still does.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Back and forward are guarded by the cached flags rather than by asking the WebView, so
        // they follow the last finished page.
        switch (v.getId()) {
            case R.id.btn_homely_back:
                if (mCanGoBack) {
                    mWebView.goBack();
                }
                break;

            case R.id.btn_homely_forward:
                if (mCanForward) {
                    mWebView.goForward();
                }
                break;
            case R.id.btn_home:
                showBackWecomDialog();
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        // Layout used for this screen; it must contain webView1, loadingbar and the three button
        // ids, because onCreate uses them without null checks.
        return R.layout.activity_homely_details;
    }
}
