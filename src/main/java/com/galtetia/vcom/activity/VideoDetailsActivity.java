/*
 * Shows the details of one video or audio item, starts its playback and takes a viewer's comment
 * about it. onCreate gets the item from VideoAlbumAdapter when extra_from_id is set, or otherwise
 * from CombineObjAdapter by index. It copies the item's fields into this activity's state and
 * fills the views. Tapping play may first ask for confirmation during configured office hours and
 * over mobile data; requestUpdateServerHistory then posts a play record and opens PlayerActivity
 * with the returned history id before this screen finishes. The comment form is checked locally
 * and posted by requestSubmitFormToServer, while onResume refreshes the view count and sends a
 * screen-tracking event chosen by the cateType extra.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.adapter.VideoAlbumAdapter;
import com.galtetia.vcom.db.VComDB;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.model.VideoModel;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.TextRequest;
import com.bravalin.volley.VolleySingleton;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited state (mDB, mCateId, loginUsername, loginPassword, noticeDialog) and inherited
 * helpers such as noticeDialogShow, showMessageDialog, sendTrackerEvent and reachMainPage.
 */
public class VideoDetailsActivity extends WeComActivity {

    public String TAG = "VideoActivity";

    private EditText etName;
    private EditText etOpinion;
    private EditText etContact;
    private String historyid;

    private boolean check_first = false;
    /**
     * Set when a comment submission starts so that repeat taps on the submit button are ignored;
     * only a failed local field check clears it again.
     */
    private boolean submitClick = false;

    /**
     * Table name passed to VideoAlbumAdapter.getInstance in both extra_from_id lookups.
     */
    private String tbName = "video_manager2";
    private int extraVideoNum;
    /**
     * Chooses the adapter that onCreate reads the item from, and makes back go to the main page.
     */
    private boolean extraFromId = false;
    private String videoUrl, videoID;
    private int videoCateId;
    private String videoName;
    private String videoDesc;
    /**
     * Filled only by setVNData, so items from the extra_from_id branch show an empty duration.
     */
    private String videoThumb, videoDuration = "";
    private String loginHours;
    private ImageView ivThumbnail;
    private TextView tvPassingRate,tvExamRemark;
    private String date, realname, duration;
    private String questionnaireUrl = "";
    /**
     * Stays null unless setVNData copies it from the item; a non-null value hides the comment form
     * and selects the exam remark text.
     */
    private Integer examMode = null;
    private String totalMark, passingRate;
    private TextView tvViewsCount;
    private Bundle extras;

    /**
     * Copied by setVNData; decides whether PlayerActivity is started for a result or plainly.
     */
    private boolean isCompleted = false;

    public boolean mTimebar = false;
    /**
     * Content type 8 is treated as audio (audio background image, audio exam texts) and any other
     * value as video; it stays 2 when the item supplies none.
     */
    public int mContentTypeId = 2;
    private String mTitle = "";
    /**
     * onResume rebuilds the views label from this value.
     */
    public int mVideoViewCount = 0;

    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);

        // Opened here and closed in onDestroy.
        mDB = VComDB.getInstance(this).getReadableDatabase();

        ivThumbnail = findViewById(R.id.iv_video_thumbnail);
        tvPassingRate = findViewById(R.id.tv_passing_rate);
        tvExamRemark = findViewById(R.id.tv_exam_remark);

        // JSON array of office-hour ranges that chkOfficeHours parses on each play tap.
        loginHours = SharedPref.getInstance(this).getValue("hours", "");

        extras = getIntent().getExtras();
        // Without extras nothing below runs, so the play and submit buttons get no listeners and
        // the text views keep their layout values.
        if (extras != null) {
            VideoModel v = null;
            mTitle = extras.getString("extra_title", "");

            // An index into an adapter list, or -1 when absent. In the extra_from_id branch, -1
            // takes the scanned video that GetVideoInfo left in VideoAlbumAdapter.
            extraVideoNum = extras.getInt("extra_video_num", -1);
            extraFromId = extras.getBoolean("extra_from_id", false);
            // -1 when no cateType extra is given; onResume then skips the count refresh and the
            // tracking event.
            mCateId = extras.getInt("cateType", -1);
            if (extraFromId) {

                if (extraVideoNum != -1) {
                    // Only the content type and time-bar flag are copied from the list entry here;
                    // setVNData is not called, so the exam fields and completion state keep their
                    // defaults.
                    VNModel vn = VideoAlbumAdapter.getInstance(this, tbName).getList().get(extraVideoNum);
                    mContentTypeId = vn.contentTypeId;
                    mTimebar = vn.isTimeBar;
                    v = vn.toVideo();
                } else {
                    v = VideoAlbumAdapter.getInstance(this, tbName).getVideo();
                }
            } else {
                //確保搵到CombineObjAdapter 裏面個資料

                if (CombineObjAdapter.getInstance(this).getItem(extraVideoNum) == null) {
                    // A missing item closes the screen at once, and the return stops the rest of
                    // onCreate from reading a null entry.
                    finish();
                    return;
                }
                VNModel vn = CombineObjAdapter.getInstance(this).getItem(extraVideoNum).vn;
                v = vn.toVideo();
                // Copies exam mode, pass marks, time-bar, completion, duration and content type
                // from the item into this activity.
                setVNData(vn);
            }
            // When opened from history or search, the title bar shows the item's category name
            // instead, as long as getCateById resolves it.
            if (mTitle.equals(getString(R.string.func_history)) || mTitle.equals(getString(R.string.category_search))) {
                if (v != null && getCateById(v.cate_id) != null) {
                    mTitle = getCateById(v.cate_id);
                }
            }

            TextView title = findViewById(R.id.titleBar);
            title.setText(mTitle);

            videoID = v.video_id;
            videoCateId = v.cate_id;
            videoUrl = v.url;
            videoThumb = v.thumb;
            videoName = v.name;
            videoDesc = v.desc;
            date = v.updated_at;
            duration = v.duration;
            realname = v.realname;
            questionnaireUrl = v.questionnaireUrl;

            // Read-only items and items with an exam mode hide the comment form; INVISIBLE keeps
            // its space in the layout.
            if (examMode != null || v.readonly) {
                View ll = findViewById(R.id.ll_opinion_container);
                ll.setVisibility(View.INVISIBLE);

                // Shown only for a non-empty passingRate, as totalMark and passingRate joined by a
                // space: totalMark "100" and passingRate "60" give "100 60".
                if(!VNModel.getValueNotNull(passingRate).isEmpty()) {
                    String rate = totalMark + " " + passingRate;
                    tvPassingRate.setText(rate);
                    tvPassingRate.setVisibility(View.VISIBLE);
                }

                if (examMode != null) {
                    // Modes 1 and 2 pick audio or video wording from mContentTypeId, mode 3 shows
                    // the learning text, and any other value leaves the remark as laid out.
                    switch (examMode) {
                        case 1:
                            tvExamRemark.setText(mContentTypeId == 8 ? R.string.exam_audio_mode : R.string.exam_video_mode);
                            break;
                        case 2:
                            tvExamRemark.setText(mContentTypeId == 8 ? R.string.exam_mode_audio_repeat : R.string.exam_mode_video_repeat);
                            break;
                        case 3:
                            tvExamRemark.setText(R.string.learning_mode);
                            break;
                    }
                }
            }

            if (mContentTypeId == 8) {

                Glide.with(VideoDetailsActivity.this)
                        .load(R.drawable.audio_bg)
                        .into(ivThumbnail);
            }else{
                // Both Glide caches are bypassed, so the thumbnail is fetched from its URL each
                // time the screen opens.
                Glide.with(VideoDetailsActivity.this)
                        .load(VNModel.getValueNotNull(videoThumb))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache( true )
                        .into(ivThumbnail);
            }

            TextView tv = findViewById(R.id.tv_videoDesc);
            tv.setText(videoName);

            tv = findViewById(R.id.tv_date);
            // Keeps only the text before the first space of updated_at, dropping a time part if
            // present.
            tv.setText(date.split(" ")[0]);

            tv = findViewById(R.id.textDuration);
            tv.setText(VNModel.getValueNotNull(videoDuration));

            tv = findViewById(R.id.tv_title);
            tv.setText(videoDesc);

            tv = findViewById(R.id.tv_uploader);
            tv.setText(realname);

            tvViewsCount = findViewById(R.id.tv_views_count);
            // The count comes from the model here; onResume later writes the same label from
            // mVideoViewCount.
            String viewStr = v.viewCount + " " + getString(R.string.views);
            tvViewsCount.setText(viewStr);
            mVideoViewCount = v.viewCount;

            etName = findViewById(R.id.et_name);
            etOpinion = findViewById(R.id.et_opinion);
            etContact = findViewById(R.id.et_contact);

            // Only the name and contact fields get the Done handler that hides the keyboard.
            etName.setOnEditorActionListener(onEditorActionListener);
            etContact.setOnEditorActionListener(onEditorActionListener);

            findViewById(R.id.fl_playvideo).setOnClickListener(v1 -> {
                // chkOfficeHours returns false inside office hours, so this branch first asks the
                // user to confirm watching during work time.
                if (!chkOfficeHours()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);

                    builder
                            .setMessage(getString(R.string.dontwatch_inworking))
                            .setPositiveButton(getString(R.string.watch), (dialog, id) -> {

                                final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                final NetworkInfo mob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                                // Mobile data is checked before Wi-Fi, so with both connected the
                                // data-charge warning still appears.
                                if (mob != null && mob.isConnected()) {
                                    AlertDialog.Builder warningDialog = new AlertDialog.Builder(VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                    warningDialog.setCancelable(false)
                                            .setTitle(getString(R.string.use_internet_data))
                                            .setMessage(getString(R.string.maybe_need_fee))
                                            .setPositiveButton(getString(R.string.ok), (dialogWD, idWD) -> {
                                                // This path shows a please-wait notice, which the
                                                // request's listeners dismiss.
                                                noticeDialogShow(getString(R.string.plz_wait));

                                                requestUpdateServerHistory();
                                            })
                                            .setNegativeButton(getString(R.string.cancel), (dialogWD, idWD) -> {
                                            });
                                    warningDialog.create().show();
                                    return;
                                }

                                if (wifi != null && wifi.isConnected()) {

                                    noticeDialogShow(getString(R.string.plz_wait));

                                    requestUpdateServerHistory();
                                    return;
                                }

                                // Reached when neither mobile nor Wi-Fi is connected; no request
                                // is sent.
                                showMessageDialog(VideoDetailsActivity.this, getString(R.string.no_internet_tryagain));
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                                dialog.dismiss();
                            });

                    builder.create().show();
                } else {
                    // Outside office hours: the same network checks, but without the please-wait
                    // notice.
                    final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    final NetworkInfo mob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    if (mob != null && mob.isConnected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.use_internet_data))
                                .setMessage(getString(R.string.maybe_need_fee))
                                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                                    requestUpdateServerHistory();
                                })
                                .setNegativeButton(getString(R.string.cancel), null);
                        builder.create().show();
                        return;
                    }

                    if (wifi != null && wifi.isConnected()) {
                        requestUpdateServerHistory();
                        return;
                    }

                    showMessageDialog(VideoDetailsActivity.this, getString(R.string.no_internet_tryagain));
                }
            });

            findViewById(R.id.btn_form_submit).setOnClickListener(v1 -> {
                // A second tap while a submission is under way does nothing; the flag stays set
                // once a request has been queued.
                if (!submitClick) {
                    submitClick = true;
                    requestSubmitFormToServer();
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_videodetails;
    }

    /**
     * Called only for CombineObjAdapter items.
     */
    private void setVNData(VNModel vn) {
        examMode = vn.examMode;
        passingRate = vn.passingRate;
        totalMark = vn.totalMark;
        mTimebar = vn.isTimeBar;
        isCompleted = vn.isCompleted;
        videoDuration = vn.video_duration;
        mContentTypeId = vn.contentTypeId;
    }

    @Override
    public void onBackPressed() {
        // Items opened with extra_from_id go to the main page on back instead of the default back
        // behaviour.
        if (extraFromId) {
            reachMainPage();
            return;
        }
        super.onBackPressed();
    }

    // Returns false when the current time falls inside one of the configured office-hour ranges
    private boolean chkOfficeHours() {
        // A loginHours value that is not a JSON array, or an entry without day, from or to, throws
        // JSONException and returns false, the same result as being inside office hours.
        try {
            JSONArray jsonArray = new JSONArray(loginHours);

            Date date = new Date();
            // getDay is 0 for Sunday, so today runs from 1 (Sunday) to 7 (Saturday) and is
            // compared with each entry's day.
            int today = date.getDay() + 1;

            int hour = date.getHours();
            int minute = date.getMinutes();

            // Builds an hour-and-minute number with no leading zero on the hour: 9:05 gives "905",
            // 14:30 gives "1430".
            String time = hour + (minute < 10 ? "0" : "") + Integer.toString(minute);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Both bounds are exclusive: with from "900" and to "1800", 9:00 (900) and 18:00
                // (1800) count as outside, while 9:01 (901) counts as inside.
                if (today == jsonObject.getInt("day") &&
                        Integer.parseInt(time) > Integer.parseInt(jsonObject.getString("from")) &&
                        Integer.parseInt(time) < Integer.parseInt(jsonObject.getString("to"))) {
                    Log.e("check office hours", "office hours");
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Posts the play record for videoID and, once the reply is parsed, opens PlayerActivity with
     * its history id and this item's settings.
     */
    private void requestUpdateServerHistory() {
        // Guards against sending the play request twice. It is cleared on a network error, on a
        // reply without a history id and after the player is launched.
        if (!isClicked) {
            isClicked = true;

            // Sends the stored credentials and the video id as form parameters.
            TextRequest request = new TextRequest(Request.Method.POST, URL_SET_PLAY_VIDEO, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", loginUsername);
                    params.put("password", loginPassword);
                    params.put("video_id", videoID);

                    return params;
                }
            };

            // Ignored once the activity is finishing, so no dialog is raised on a closed screen.
            request.setErrorListener(error -> {
                if (!isFinishing()) {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                    }

                    showMessageDialog(VideoDetailsActivity.this, getString(R.string.no_internet_tryagain));

                    isClicked = false;

                }
            });

            request.setBackendListener(new TextRequest.BackendListener() {
                @Override
                public void beforeLoad(String result) {

                }

                @Override
                public void onLoad(String response) {
                    // Replies arriving after the screen has started finishing are dropped.
                    if (VideoDetailsActivity.this != null && !VideoDetailsActivity.this.isFinishing()) {
                        if (noticeDialog != null) noticeDialog.dismiss();
                        // Sent before the reply is parsed, so it goes out even when the reply
                        // lacks historyid.
                        requestViewCount(videoCateId, 2, Integer.valueOf(videoID));
                        try {

                            JSONObject jo = new JSONObject(response);
                            // A reply without historyid, or one that is not JSON, throws here and
                            // lands in the catch below.
                            historyid = jo.getString("historyid");
                            Intent intent = new Intent(VideoDetailsActivity.this, PlayerActivity.class);

                            intent.putExtra("extra_video_id", videoID);
                            intent.putExtra("extra_video_url", videoUrl);
                            intent.putExtra("extra_timebar", mTimebar);
                            intent.putExtra("extra_history_id", historyid);
                            intent.putExtra("extra_quest_url", questionnaireUrl);
                            intent.putExtra("extra_cate_id", videoCateId);
                            intent.putExtra("extra_is_completed", isCompleted);

                            // Unfinished items are started with request code 150; completed items
                            // are started without a result.
                            if (!isCompleted) {
                                startActivityForResult(intent, 150);
                            } else {
                                startActivity(intent);
                            }

                            // This screen closes right after the player is launched.
                            finish();
                            isClicked = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessageDialog(VideoDetailsActivity.this, getString(R.string.no_internet_tryagain));
                            isClicked = false;
                        }
                    }
                }
            });
            VolleySingleton.getInstance(this).addQueue(request);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Exam Submitted and finish: requestCode: " + requestCode);

        // Checks the result code, not the request code, and closes this screen when it is 150.
        if (resultCode == 150) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        if (mDB != null) {
            mDB.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (check_first) {
            if (noticeDialog != null) {
                noticeDialog.dismiss();
            }
        }

        // A cateType of -1 skips both the label refresh and tracking.
        if (mCateId != -1) {

            String viewStr = mVideoViewCount + " " + getString(R.string.views);
            tvViewsCount.setText(viewStr);

            // Cases 10 and 1001 put videoCateId in the screen name where the others use mTitle;
            // any category not listed sends no event.
            switch (mCateId) {
                case 1:
                    // 即時通
                    sendTrackerEvent(getString(R.string.appcenter_screen_instant), videoName, videoID);
                    break;
                case 2:
                    sendTrackerEvent(getString(R.string.appcenter_screen_managment), mTitle + "/" + videoName, videoID);
                    break;
                case 4:
                    // 分享天地
                    sendTrackerEvent(getString(R.string.appcenter_screen_sharing), mTitle + "/" + videoName, videoID);
                    break;
                case 6:
                    sendTrackerEvent(getString(R.string.appcenter_screen_event), mTitle + "/" + videoName, videoID);
                    break;
                case 8:
                    sendTrackerEvent(getString(R.string.appcenter_screen_intellectual), mTitle + "/" + videoName, videoID);
                    break;

                case 10:
                    sendTrackerEvent(getString(R.string.appcenter_screen_history), videoCateId + "/" + videoName, videoID);
                    break;

                case 1001:
                    sendTrackerEvent(getString(R.string.appcenter_screen_search), videoCateId + "/" + videoName, videoID);
                    break;
            }
        }
    }

    private void requestSubmitFormToServer() {
        // Values are trimmed, so whitespace-only input counts as empty.
        final String name = etName.getText().toString().trim();
        final String phone = etContact.getText().toString().trim();
        final String opinion = etOpinion.getText().toString().trim();

        // Checks run in the order name, contact, opinion and stop at the first empty one, clearing
        // submitClick so the button works again.
        if (name.isEmpty()) {
            showErrDialog(R.string.please_enter_name);
            submitClick = false;
            return;
        }

        if (phone.isEmpty()) {
            showErrDialog(R.string.please_enter_contactNo);
            submitClick = false;
            return;
        }

        if (opinion.isEmpty()) {
            showErrDialog(R.string.please_enter_op_text);
            submitClick = false;
            return;
        }

        // Posts the credentials, video id and the three trimmed form values.
        TextRequest request = new TextRequest(Request.Method.POST, URL_SUBMIT_COMMENT, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("username", loginUsername);
                params.put("password", loginPassword);
                params.put("video_id", videoID);
                params.put("display_name", name);
                params.put("phone", phone);
                params.put("content", opinion);

                return params;
            }
        };

        // Retry reruns the whole method, which rereads and rechecks the fields; cancel leaves for
        // the main page.
        request.setErrorListener(error -> {
            if (!isFinishing()) {
                if (noticeDialog != null) noticeDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT
                );
                builder.setMessage(getString(R.string.timeout_tryagain))
                        .setPositiveButton(getString(R.string.again), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestSubmitFormToServer();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                reachMainPage();
                            }
                        });
                builder.create().show();
            }
        });

        request.setBackendListener(new TextRequest.BackendListener() {
            @Override
            public void beforeLoad(String result) {

            }

            @Override
            public void onLoad(String response) {
                if (VideoDetailsActivity.this != null && !VideoDetailsActivity.this.isFinishing()) {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        // Status 2 shows the login-failure dialog; any other status, or a reply
                        // that cannot be parsed, shows the thank-you dialog.
                        int status = json.getInt("status");
                        if (status == 2) {
                            showLoginFailDialog();
                        } else {
                            showThxDialog();
                        }
                    } catch (Exception e) {
                        showThxDialog();
                    }
                }
            }
        });
        VolleySingleton.getInstance(this).addQueue(request);
    }

    private void showErrDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        // An OK button with no handler; the form keeps what was entered.
        builder.setMessage(resId)
                .setPositiveButton(getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * Not cancelable, so the user must tap OK, which goes to the main page.
     */
    private void showThxDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(R.string.thx_for_your_comment))
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    reachMainPage();
                })
                .setCancelable(false);
        builder.create().show();
    }

    /**
     * Returns true only for the Done action, which it consumes after hiding the keyboard; other
     * actions return false and keep their default handling.
     */
    TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    VideoDetailsActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
            handled = true;
        }
        return handled;
    };
}
