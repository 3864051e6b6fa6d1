/*
 * Shows a questionnaire or exam page in a WebView and turns the page's own navigations into app
 * actions. onCreate reads the intent extras into fields, builds the page address from the stored
 * URL, the login user and the attempt count, and loads it once both clients are set. The
 * WebViewClient then inspects each URL the page tries to open. When cateType is 1002, the result
 * and action query parameters decide whether to finish, go back to PlayerActivity with the same
 * video extras, or return result code 150, and the back key is ignored. In other categories an
 * about:blank load opens a retry dialog and a BlankPage load opens a thank-you dialog.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtetia.vcom.R;
import com.galtetia.vcom.utils.WebViewUtils;

/*
 * Intent:
 * 1) extra_url -- current test url with questions
 * 2) extra_cate_id
 * 3) extra_title
 * 4) extra_video_id
 * 5) extra_current_attemp -- for exam
 * 6) extra_video_url
 * 7) extra_history_id
 */
public class QuestionnaireActivity extends WeComActivity {
    /**
     * Query parameter names and values that the page puts in its URLs; shouldOverrideUrlLoading
     * compares the values with equalsIgnoreCase, so "FAIL" matches as well as "Fail".
     */
    private static final String EXAM_ACTION = "action";
    private static final String ACTION_REPLAY = "Replay";
    private static final String ACTION_BACK = "Back";
    private static final String QUEST_RESULT = "result"; // pass or fail
    private static final String QUEST_RESULT_FAIL = "Fail";
    private static final String QUEST_RESULT_ERROR = "Error";

    public String TAG = "QuestionnaireActivity";
    private String mUrl = "";
    private String mVideoUrl = "";
    private String mHistoryId = "";
    private String mTitle;
    private int mCateId;
    /**
     * Category type from the "cateType" extra, -1 when absent; the value 1002 switches on the
     * player flow in onCreate, shouldOverrideUrlLoading and onBackPressed.
     */
    private int cateType;
    private String mVid = "";
    /**
     * Exam attempt count, sent in the page URL and, after an action navigation, incremented and
     * passed on to PlayerActivity.
     */
    private int mCurrentAttemp;
    private ProgressBar pbLoading;
    /**
     * Read from the intent only in the 1002 flow, so in other categories it keeps its default of
     * false.
     */
    public boolean mTimebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cateType is read before super.onCreate runs, so it already holds the intent value during
        // the superclass setup.
        Bundle bundle = getIntent().getExtras();
        cateType = bundle.getInt("cateType", -1);
        super.onCreate(savedInstanceState);

        if (cateType == 1002) { // PlayItem, back navigation is disabled
            findViewById(R.id.btn_back).setVisibility(View.INVISIBLE); // cant not back to previous page
            // The video URL and history id are kept only in this flow, because only its result
            // handling starts PlayerActivity with them.
            mVideoUrl = bundle.getString("extra_video_url");
            mHistoryId = bundle.getString("extra_history_id");
            mTimebar = bundle.getBoolean("extra_timebar", false);
        } else { // other cate just normal screen
            // Back and home clicks go to the onClick inherited from WeComActivity, since this
            // class defines none.
            findViewById(R.id.btn_back).setOnClickListener(this);
            findViewById(R.id.btn_home).setOnClickListener(this);
        }

        mVid = bundle.getString("extra_video_id");
        mCateId = bundle.getInt("extra_cate_id");

        mTitle = bundle.getString("extra_title", "");
        // When opened from the history or search screens, the extra title is that screen's name,
        // so it is replaced by the category name from getCateById whenever one exists for mCateId.
        if (mTitle.equals(getString(R.string.func_history)) ||
                mTitle.equals(getString(R.string.category_search))) {
            if (getCateById(mCateId) != null) {
                mTitle = getCateById(mCateId);
            }
        }

        ((TextView) findViewById(R.id.titleBar)).setText(mTitle); // current activity title
        // Defaults to 0 when the extra is missing, so a first exam load sends currentAttemp=0.
        mCurrentAttemp = getIntent().getExtras().getInt("extra_current_attemp", 0);

        pbLoading = findViewById(R.id.loadingbar);

        mUrl = bundle.getString("extra_url");
        // Reports a view of type 6 for this category and video; the result handlers report type 4
        // before going back to the player. mVid must hold an integer string, or Integer.valueOf
        // throws NumberFormatException.
        requestViewCount(mCateId, 6, Integer.valueOf(mVid));

        // mUrl must already contain a query string, because parameters are appended with "&".
        // Example: "...?id=5" with user u and attempt 0 becomes
        // "...?id=5&Username=u&currentAttemp=0".
        final String pageUrl = mUrl + "&Username=" + loginUsername + "&currentAttemp=" + mCurrentAttemp;

        final WebView webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        webView.setBackgroundColor(Color.parseColor("#EF5046"));
        WebViewUtils.getWebSettings(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page navigates to comes through here; returning true stops the
                // WebView from loading it, false lets it load normally.
                if (cateType == 1002) {
                    try {
                        Uri uri = Uri.parse(url);
                        // A result parameter is checked first, so a URL carrying both result and
                        // action is handled as a survey result.
                        if (uri.getQueryParameter(QUEST_RESULT) != null) { // survey final answer submitted
                            if (uri.getQueryParameter(QUEST_RESULT).equalsIgnoreCase(QUEST_RESULT_FAIL)) {
                                //not pass
                                requestViewCount(mCateId, 4, Integer.valueOf(mVid));
                                // A failed survey restarts the same video: the video id, video
                                // URL, history id, questionnaire URL, time bar flag and category
                                // go to PlayerActivity. FLAG_ACTIVITY_FORWARD_RESULT makes a
                                // result set by PlayerActivity reach the activity that started
                                // this one.
                                Intent intent = new Intent(QuestionnaireActivity.this, PlayerActivity.class);
                                intent.putExtra("extra_video_id", mVid);
                                intent.putExtra("extra_video_url", mVideoUrl);
                                intent.putExtra("extra_history_id", mHistoryId);
                                intent.putExtra("extra_quest_url", mUrl);
                                intent.putExtra("extra_timebar", mTimebar);
                                intent.putExtra("extra_cate_id", mCateId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                finish();
                                Toast.makeText(QuestionnaireActivity.this, getString(R.string.quest_not_pass), Toast.LENGTH_LONG).show();
                            } else { // Success or Error
                                // Any value other than Fail finishes the activity; Error shows the
                                // error toast and every other value shows the pass toast.
                                finish();
                                if (uri.getQueryParameter(QUEST_RESULT).equalsIgnoreCase(QUEST_RESULT_ERROR)) {
                                    Toast.makeText(QuestionnaireActivity.this, getString(R.string.quest_error), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(QuestionnaireActivity.this, getString(R.string.quest_pass), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (uri.getQueryParameter(EXAM_ACTION) != null && !uri.getQueryParameter(EXAM_ACTION).isEmpty()) {
                            // The count rises for any non-empty action. Values other than Replay
                            // and Back fall through to the final return false. Example: a page
                            // loaded with currentAttemp=0 sends 1 to PlayerActivity on Replay.
                            mCurrentAttemp++;
                            if (uri.getQueryParameter(EXAM_ACTION).equalsIgnoreCase(ACTION_REPLAY)) {
                                Toast.makeText(QuestionnaireActivity.this, getString(R.string.exam_not_pass), Toast.LENGTH_LONG).show();
                                // go back to PlayItem screen
                                requestViewCount(mCateId, 4, Integer.valueOf(mVid));
                                // Unlike the survey fail path, this passes the incremented attempt
                                // count and no category id.
                                Intent intent = new Intent(QuestionnaireActivity.this, PlayerActivity.class);
                                intent.putExtra("extra_video_id", mVid);
                                intent.putExtra("extra_video_url", mVideoUrl);
                                intent.putExtra("extra_history_id", mHistoryId);
                                intent.putExtra("extra_quest_url", mUrl);
                                intent.putExtra("extra_timebar", mTimebar);
                                intent.putExtra("extra_current_attemp", mCurrentAttemp);
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                finish();
                                return true;
                            } else if (uri.getQueryParameter(EXAM_ACTION).equalsIgnoreCase(ACTION_BACK)) {
                                // Back ends the exam with result code 150 for the caller instead
                                // of going back to the player.
                                setResult(150);
                                finish();
                                return true;
                            }
                        } else if (url != null && url.contains("Questionnaire/BlankPage")) {
                            // questionnaire finished and redirected to blank page
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionnaireActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            alertDialogBuilder
                                    .setMessage(R.string.thx_for_your_comment)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                }
                                            });

                            // The dialog can't be cancelled, so OK, which finishes the activity,
                            // is the only way to close it.
                            alertDialogBuilder.setCancelable(false);
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            return true;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // In other categories, a navigation to about:blank is taken as a failed
                    // connection.
                    if (url.equals("about:blank")) {
                        //connection fail
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionnaireActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        alertDialogBuilder
                                .setMessage(R.string.conn_fail_tryagain)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // OK goes back to VideoDetailsActivity with
                                                // FLAG_ACTIVITY_CLEAR_TOP, which removes the
                                                // activities above an existing instance of it, and
                                                // finishes this one.
                                                Intent intent = new Intent(QuestionnaireActivity.this, VideoDetailsActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("extra_check_adv", false);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                        // Unlike the thank-you dialogs this one stays cancelable, so closing it
                        // without OK leaves the page open.
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return true;
                    } else if (url != null && url.contains("Questionnaire/BlankPage")) {
                        // questionnaire finished and redirected to blank page
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionnaireActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        alertDialogBuilder
                                .setMessage(R.string.thx_for_your_comment)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                finish();
                                            }
                                        });

                        // As in the 1002 branch, the dialog can't be cancelled, so OK, which
                        // finishes the activity, is the only way to close it.
                        alertDialogBuilder.setCancelable(false);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return true;
                    }
                }
                // Reached for every URL not handled above, including after an exception in the
                // 1002 branch, so the WebView loads it itself.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // show loading if not finish yet
                if (newProgress < 100 && pbLoading.getVisibility() == View.GONE) {
                    pbLoading.setVisibility(View.VISIBLE);
                }
                // Progress is updated on every callback; at 100 the bar is hidden, and the next
                // load below 100 shows it again through the check above.
                pbLoading.setProgress(newProgress);

                if (newProgress == 100) {
                    pbLoading.setVisibility(View.GONE);
                }
            }
        });

        // Loaded only after both clients are set, so redirects and progress of the first load go
        // through them.
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen with the resolved title each time the activity comes to the front.
        sendTrackerEvent(getString(R.string.appcenter_screen_comment), mTitle, null);
    }

    @Override
    public void onBackPressed() {
        // In the 1002 flow the back key does nothing, matching the hidden back button, so the
        // page's result and action URLs end the screen.
        if (cateType != 1002) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_questionnaire;
    }

}
