/*
 * Shows an exam's questionnaire web page and reports the outcome back to the activity that started
 * it. onCreate takes the list position and attempt count from the intent and looks the exam up in
 * CombineObjAdapter, finishing with a toast if the position is out of range. init builds the page
 * URL from the exam's questionnaireUrl, the username and the attempt count. The WebViewClient
 * watches each navigation for an "action" query parameter: Replay and Back both set RESULT_OK with
 * "isForceReview" and "currentAttemp" extras and finish. The system back key is ignored, so the
 * page's actions are the normal way out.
 */
package com.galtetia.vcom.activity.exam;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.VNModel;

public class ExamDetailActivity extends WeComActivity {

    private static final String ACTION_BACK = "Back";
    private static final String ACTION_REPLAY = "Replay";
    private static final String ACTION_NOT_EXIST = "NotExist";
    private static final String EXAM_ACTION = "action";
    private static final String CURRENT_ATTEMP = "currentAttemp";
    private static final String QUEST_RESULT = "result";
    private static final String QUEST_RESULT_FAIL = "Fail";
    private static final String QUEST_RESULT_ERROR = "Error";

    private static final int EXAM_MODE_NORMAL = 1;
    private static final int EXAM_MODE_FORCE_REVIEW = 2;
    private static final int EXAM_LEARN_MODE = 3;
    private static final int EXAM_REPEAT_LEARNING = 4;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_exam_detail;
    }

    private String mUrl;
    private VNModel mVN;
    private ProgressBar pbLoading;

    /**
     * Starts from "extra_current_attemp", goes into the URL only when above zero, and is
     * incremented before being returned on Replay.
     */
    private int mCurrentAttemp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden because leaving is meant to happen through the page's own Back or Replay actions.
        findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        pbLoading = findViewById(R.id.loadingbar);

        int pos = getIntent().getExtras().getInt("extra_pos", 0);
        mCurrentAttemp = getIntent().getExtras().getInt("extra_current_attemp", 0);

        if (CombineObjAdapter.getInstance(this).getCount() <= pos) {
            Toast.makeText(this, R.string.loading_err, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVN = CombineObjAdapter.getInstance(this).getItem(pos).vn;
            ((TextView) findViewById(R.id.titleBar)).setText(mVN.name);
            init();
        }
    }

    /**
     * Swallows the system back key.
     */
    @Override
    public void onBackPressed() { }

    private void init() {
        // Uses "&", so questionnaireUrl must already carry a query string; e.g. "q?id=5", user "u"
        // and attempt 2 give "q?id=5&Username=u&currentAttemp=2".
        mUrl = mVN.questionnaireUrl + "&Username=" + loginUsername;
        if (mCurrentAttemp > 0)
            mUrl += "&currentAttemp=" + mCurrentAttemp;

         Log.d("WECOM LOG", mUrl);

        WebView webview = findViewById(R.id.webView1);

        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Call super to do default stuff like log message out to console.
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });

        webview.setBackgroundColor(Color.parseColor("#EF5046"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri uri = Uri.parse(url);
                    // For a link such as "...?action=Replay" this yields "Replay", which is
                    // compared case-insensitively below.
                    String action = uri.getQueryParameter(EXAM_ACTION);

                    if (action != null && !action.isEmpty()) {
                        if (action.equalsIgnoreCase(ACTION_REPLAY)) {
                            // A replay after attempt 1 returns 2, which the caller sends back in
                            // on the next launch.
                            mCurrentAttemp++;
                            Toast.makeText(ExamDetailActivity.this, ExamDetailActivity.this.getString(R.string.exam_not_pass), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            // True only when the exam's examMode is the force-review mode (2).
                            intent.putExtra("isForceReview", mVN.examMode == EXAM_MODE_FORCE_REVIEW);
                            intent.putExtra("currentAttemp", mCurrentAttemp);
                            setResult(RESULT_OK, intent);

                            finish();
                            // Returning true stops the WebView from loading the action URL, since
                            // the activity is finishing.
                            return true;
                        } else if (action.equalsIgnoreCase(ACTION_BACK)) {
                            Intent intent = new Intent();
                            intent.putExtra("isForceReview", mVN.examMode == EXAM_MODE_FORCE_REVIEW);
                            // -1 is returned for Back instead of an attempt count;
                            // ExamPreviewActivity stores it as its attempt count.
                            intent.putExtra("currentAttemp", -1);
                            setResult(RESULT_OK, intent);

                            finish();
                            return true;
                        }
                    }

                } catch (Exception ex) {
                }
               // Any other link, or one whose parsing threw, is loaded normally in the WebView.
               return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the bar again when a new page load starts after an earlier one hid it at
                // 100.
                if (newProgress < 100 && pbLoading.getVisibility() == ProgressBar.GONE) {
                    pbLoading.setVisibility(ProgressBar.VISIBLE);
                }
                pbLoading.setProgress(newProgress);
                if (newProgress == 100) {
                    pbLoading.setVisibility(ProgressBar.GONE);
                }
            }

        });
        webview.loadUrl(mUrl);

    }
}
