/*
 * Drives the home menu: each resume (unless opened from a notification) and each pull-to-refresh
 * fetch landing settings and per-category "new" flags and counts, save settings into SharedPref,
 * and redraw buttons and badges from them. requestGetLanding stores the settings and then chains
 * requestGetInBoxFunctionCount, which closes the loading dialog and the refresh spinner and may
 * prompt an update through needUpdate. requestGetLastUpdate runs alongside it and sets icons,
 * badges and possibly an automatic logout. Opening a category starts its screen and sends the
 * category number through requestSetLastUpdate. A full-screen banner opens either from the landing
 * response or on a seven-day interval, and isSendTracker stops the main-menu tracker event when a
 * banner page opens.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.album.AlbumActivity;
import com.galtetia.vcom.activity.history.HistoryListActivity;
import com.galtetia.vcom.activity.hr.HRDetailActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.activity.sharing.SharingActivity;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.permission.PermissionManager;
import com.galtetia.vcom.response.InboxCountResponse;
import com.galtetia.vcom.response.LandingResponse;
import com.galtetia.vcom.response.LastUpdateResponse;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.TextRequest;
import com.bravalin.volley.VolleySingleton;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 首頁 Screen
 */
public class HomeActivity extends WeComActivity implements View.OnClickListener, StringConstant, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Overlay shown while a logout request is in flight; it is hidden again on every resume and
     * when the logout request fails.
     */
    private FrameLayout logoutView;
    /**
     * Backgrounds of these buttons are switched between "new" and normal drawables by
     * requestGetLastUpdate.
     */
    private Button btnNews, btnManager, btnAlbum, btnIntellectual;
    /**
     * Typed as plain View because only their backgrounds and click listeners are used here.
     */
    private View btnTraining, btnSharing, btnQuestionnaire;
    /**
     * Badge labels filled by setCountValue; each is hidden when its count is zero or less.
     */
    private TextView tvHistoryCount, tvApproveCount, tvTrainingCount, tvQuestionnaireCount;
    private SwipeRefreshLayout srHome;
    /**
     * Timestamp taken when requestGetLastUpdate is sent; the response handler reuses it so the
     * saved checkResetTime matches the moment the checkResetPW flag was computed.
     */
    private long now = 0;
    /**
     * Cleared when the landing handler opens the banner page, so the next resume skips the
     * main-menu tracker event once; onResume then sets it back to true.
     */
    private boolean isSendTracker = true;
    /**
     * Limits the landing-driven banner check to once per activity instance, although landing is
     * requested on every resume and refresh.
     */
    private boolean isBannerShowed = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logoutView = findViewById(R.id.logout_view);
        btnNews = findViewById(R.id.btn_news);
        btnManager = findViewById(R.id.btn_catmanager);
        btnTraining = findViewById(R.id.btn_cattrain);
        btnSharing = findViewById(R.id.btn_staffsharing);
        btnQuestionnaire = findViewById(R.id.btn_questionnaire);
        btnAlbum = findViewById(R.id.btn_album);
        btnIntellectual = findViewById(R.id.btn_intellectual);
        tvHistoryCount = findViewById(R.id.tv_history_count);
        tvApproveCount = findViewById(R.id.tv_approve_count);
        tvTrainingCount = findViewById(R.id.tv_training_count);
        tvQuestionnaireCount = findViewById(R.id.tv_questionnaire_count);
        srHome = findViewById(R.id.sr_home_container);
        final TextView tvUsername = findViewById(R.id.username);
        tvUsername.setText(loginUsername);

        // Every id listed here is routed into onClick; an id that is absent from the layout makes
        // findViewById return null and this loop throw.
        setOnClickListenerContainer(
                R.id.btn_news,
                R.id.btn_catmanager,
                R.id.btn_cattrain,
                R.id.btn_album,
                R.id.btn_staffsharing,
                R.id.btn_questionnaire,
                R.id.imagebtnLogout,
                R.id.btn_approve,
                R.id.btn_hr_detail,
                R.id.btn_intellectual,
                R.id.btn_search,
                R.id.btn_history,
                R.id.btn_hr_info,
                R.id.homelyContainer
        );

        //check permission
        PermissionManager.checkStoragePermission(this);

        //setup refresh view
        srHome.setColorSchemeColors(
                getResources().getColor(R.color.action_bar, null));
        // Pull-to-refresh calls onRefresh; the spinner is stopped later by the landing and inbox
        // handlers, not here.
        srHome.setOnRefreshListener(this);

        //Check entry
        Boolean isHRInfo = SharedPref.getInstance(this).getValue("IsHRInfo", false);
        // Initial visibility comes from values saved by the last landing response; with the false
        // defaults both entries stay hidden until a landing response arrives and the handler shows
        // them.
        Boolean isHomely = SharedPref.getInstance(this).getValue("IsHomely", false);
        findViewById(R.id.btn_hr_info).setVisibility(isHRInfo ? View.VISIBLE : View.GONE);
        if (!isHomely) {
            findViewById(R.id.homelyContainer).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops any loading dialog left from before the pause, so the one shown below is the only
        // one.
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        logoutView.setVisibility(View.GONE);

        Bundle data = getIntent().getExtras();
        // Notification launch: the extra is removed before the click so later resumes load
        // normally instead of jumping to news again; on this path no requests are sent and no
        // tracker event fires.
        if (data != null && data.getBoolean("extra_notification", false)) {
            //removeExtra
            getIntent().removeExtra("extra_notification");
            findViewById(R.id.btn_news).performClick();
        }
        else {

            noticeDialogShow(getString(R.string.download_record));
            requestGetLanding();
            requestGetLastUpdate();

            // isShowBannerPage is evaluated before reachBannerPage saves a new BannerDaily time,
            // so the tracker is skipped exactly when reachBannerPage is about to open the banner;
            // the skip branch also restores the flag for the next resume.
            if (isSendTracker && !isShowBannerPage()) {
                sendTrackerEvent(
                        getString(R.string.appcenter_screen_main_menu),
                        getString(R.string.appcenter_screen_main_menu),
                        null
                );
            }
            else
                isSendTracker = true; //reset!
        }

        // Runs on both branches, including the notification path.
        reachBannerPage();

    }

    private void setOnClickListenerContainer(int... resIDs) {
        for (int resID : resIDs) {
            findViewById(resID).setOnClickListener(this);
        }
    }

    private void setBtnIsLatest(View view, Boolean isLatest, int latestIconResId, int originIconResId) {
        // isLatest is unboxed here, so a null flag would throw NullPointerException.
        view.setBackgroundResource(isLatest ? latestIconResId : originIconResId);
    }

    @Override
    public void onRefresh() {
        // Same requests as onResume's loading path, without the tracker event or the banner
        // checks.
        noticeDialogShow(getString(R.string.download_record));
        requestGetLanding();
        requestGetLastUpdate();
    }

    /**
     * Compares the saved latestVer, parsed as a float, with the installed versionCode. Example:
     * latestVer "12" and versionCode 11 give 12 > 11, so true. If nothing is saved yet, the empty
     * default makes parseFloat throw and the catch returns false.
     */
    private boolean needUpdate() {
        try {
            // The initial "0" is always overwritten by the stored value on the next line.
            String latest = "0";
            boolean shouldUpdate = false;

            latest = SharedPref.getInstance(this).getValue("latestVer", "");
            float version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // A versionCode of zero or less is treated as 1 before comparing.
            if (version <= 0) {
                version = 1;
            }

            shouldUpdate = (Float.parseFloat(latest) > version);
            return shouldUpdate;
        }
        catch(Exception ex) {
            return false;
        }

    }

    //显示物理红点 Gson request
    private void requestGetLastUpdate() {
        //request ResetPW endpoint when last check is > 1 day
        long checkResetTime = SharedPref.getInstance(this).getValue("checkResetTime", 0L);
        // Stored in the field so onLoad can save this same moment as the new checkResetTime.
        now = System.currentTimeMillis();
        // Example: with checkResetTime at its default 0 the flag is "true"; after a save it
        // becomes "true" again only once more than 86,400,000 ms (24 h) have passed.
        String checkResetPW = now > checkResetTime + 24 * 60 * 60 * 1000 ? "true" : "false";

        Map<String, String> map = new HashMap<>();
        map.put("username", loginUsername);
        map.put("password", loginPassword);
        map.put("sessionId", "");
        map.put("checkResetPW", checkResetPW);

        Request request = new GsonRequest<>(
                Request.Method.POST,
                URL_GET_LAST_UPDATE,
                new TypeToken<LastUpdateResponse>(){},
                error -> {
                    // Only a retry message is shown here; the loading dialog and spinner are
                    // closed by the landing and inbox handlers.
                    if (!isFinishing())
                        showMessageDialog(HomeActivity.this,getString(R.string.conn_fail_tryagain));
                }
        )
        .setBackendListener(new GsonRequest.BackendListener<Object>() {
            @Override
            public void onLoad(Object result) {
                // The listener is typed Object, so the result is checked by type before the cast.
                if(isFinishing() || result == null || !(result instanceof LastUpdateResponse)) {
                    return;
                }
                LastUpdateResponse response = (LastUpdateResponse) result;

                // Status 1 updates the UI, status 2 shows the login-failure dialog, and any other
                // status shows the connection-failure message.
                if(response.status == 1) {
                    // Each cateN flag picks the "new" or normal selector for its button; the flags
                    // map to the category numbers that onClick passes to startIntent.
                    setBtnIsLatest(btnNews, response.data.cate1, R.drawable.icon_instant_new_selector, R.drawable.icon_instant_selector);
                    setBtnIsLatest(btnManager, response.data.cate2, R.drawable.icon_manager_new_selector, R.drawable.icon_manager_selector);
                    setBtnIsLatest(btnTraining, response.data.cate3, R.drawable.icon_train_new_selector, R.drawable.icon_train_selector);
                    setBtnIsLatest(btnSharing, response.data.cate4, R.drawable.icon_share_res_new_selector, R.drawable.icon_share_res_selector);
                    setBtnIsLatest(btnQuestionnaire, response.data.cate5, R.drawable.icon_collect_new_selector, R.drawable.icon_collect_selector);
                    setBtnIsLatest(btnAlbum, response.data.cate6, R.drawable.icon_photo_new_selector, R.drawable.icon_photo_selector);
                    setBtnIsLatest(btnIntellectual, response.data.cate8, R.drawable.icon_intellectual_new_selector, R.drawable.icon_intellectual_selector);

                    //display the pending count as UI
                    setCountValue(response.data.cate7, tvApproveCount);
                    setCountValue(response.data.cat3count, tvTrainingCount);
                    setCountValue(response.data.cat5count, tvQuestionnaireCount);

                    //if over lastCheck (1 day), save the new check time
                    long checkResetTime = SharedPref.getInstance(HomeActivity.this).getValue("checkResetTime", 0L);
                    // Uses the same 24-hour test as the request, so checkResetTime only advances
                    // after a status-1 reply to a request that actually sent checkResetPW "true".
                    if (now > checkResetTime + 24 * 60 * 60 * 1000) {

                        //save new lastCheck time
                        SharedPref.getInstance(HomeActivity.this).setValue("checkResetTime", now);
                        Log.d("WECOM LOG", "Date store: saved.");
                    }

                    //Check pwURL need logout(auto) to reset the password?
                    if (response.pwURL != null && !response.pwURL.isEmpty()) {
                        //call on logout method!
                        logout(response.pwURL);
                    }



                }
                else if (response.status == 2) {
                    showLoginFailDialog();
                }
                else {
                    showMessageDialog(HomeActivity.this, getString(R.string.conn_fail_tryagain));
                }
            }

            @Override
            public void beforeLoad(Object result) {

            }
        })
        .setParams(map);

        // 60-second timeout with 0 retries, so a slow POST is not sent a second time.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        VolleySingleton.getInstance(this).addQueue(request);
    }

    /**
     * Example: 150 shows "99+", 5 shows "5", and 0 or a negative count hides the badge.
     */
    private void setCountValue(int data, TextView tvView) {
        if (data > 0) {
            tvView.setVisibility(View.VISIBLE);
            tvView.setText(data > 99 ? "99+" : String.valueOf(data) );
        }
        else
            tvView.setVisibility(View.GONE);
    }

    //消减物理红点 Volley request
    private void requestSetLastUpdate(final int cateId) {

        TextRequest request = new TextRequest(
                Request.Method.POST,
                URL_SET_LAST_UPDATE,
                null) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters are built when the request asks for them, reading the credentials
                // current at that time.
                Map<String, String> map = new HashMap<>();
                map.put("username", loginUsername);
                map.put("password", loginPassword);
                // Sent as a decimal string, e.g. "3" for training or "10" for history.
                map.put("cate", String.valueOf(cateId));
                return map;
            }
        };

        request.setBackendListener(new TextRequest.BackendListener() {
            @Override
            public void onLoad(String result) {
                Log.d("WECOM LOG", "SetLastUpdate result: " + result);
            }

            @Override
            public void beforeLoad(String result) {

            }
        });

        VolleySingleton.getInstance(this).addQueue(request);
    }

    private void requestLogout() {
        // DeviceId is read from preferences, where the landing response stores it, and formatted
        // into the logout URL.
        String deviceId = SharedPref.getInstance(this).getValue("DeviceId", "");
        SharedPref pref = SharedPref.getInstance(this);
        // Search history is cleared before the request is sent, so it stays cleared even if logout
        // fails.
        pref.setListValue("searchHistory", null);
        String url = String.format(URL_LOGOUT_VCOM, deviceId);

        GsonRequest<Object> request = new GsonRequest<>(
                url,
                new TypeToken<Object>(){},
                error -> {
                    if (!isFinishing()) {
                        logoutView.setVisibility(View.GONE);
                        Toast.makeText(HomeActivity.this, getString(R.string.cannot_logout), Toast.LENGTH_SHORT).show();
                    }
                }
        )
        .setBackendListener(new GsonRequest.BackendListener<Object>() {
            @Override
            public void onLoad(Object response) {
                // On success the inherited logout runs with no URL; on failure the overlay is
                // hidden and a toast is shown so the user can stay on this screen.
                if (!isFinishing()) {
                    logout(null);
                }
            }

            @Override
            public void beforeLoad(Object response) {

            }
        });

        VolleySingleton.getInstance(this).addQueue(request);

    }

    private void requestGetLanding() {

        // Token, device id, OS release, model and stored username are formatted into
        // URL_GET_LANDING_INFO in that order.
        String fcmToken = SharedPref.getInstance(this).getValue("FcmToken", "");
        String deviceId = SharedPref.getInstance(this).getValue("DeviceId", "");

        String sdkVersion = "";
        String model = "";

        try {
            // Release and model strings can contain spaces or other characters that must be
            // URL-encoded; if encoding throws, both stay empty.
            sdkVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            model = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (Exception ex) {
            //keep empty values when encoding fails
        }

        //username
        String username = SharedPref.getInstance(this).getValue("username", "");


        String url = String.format(URL_GET_LANDING_INFO, fcmToken, deviceId, sdkVersion, model, username);

        Request request = new GsonRequest<>(
            url,
            new TypeToken<LandingResponse>(){},
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (HomeActivity.this == null || HomeActivity.this.isFinishing())
                        return;

                    // Uses the deviceId read before the request was sent.
                    WeComApp.setupAppCenter(getApplication(), deviceId);

                    //cancel dialog
                    try {
                        if (noticeDialog != null)
                            noticeDialog.dismiss();

                        if (srHome != null && srHome.isRefreshing())
                            srHome.setRefreshing(false);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            })
                .setBackendListener(new GsonRequest.BackendListener<LandingResponse>() {
                    @Override
                    public void onLoad(LandingResponse response) {

                        if (HomeActivity.this == null || HomeActivity.this.isFinishing())
                            return;

                        if (response != null) {
                            if (response.status == 1) {
                                //save values
                                SharedPref.getInstance(HomeActivity.this).setValue("DeviceId", response.DeviceId);
                                SharedPref.getInstance(HomeActivity.this).setValue("latestVer", response.latestVer);
                                SharedPref.getInstance(HomeActivity.this).setValue("appLink", response.appLink);

                                if (response.data != null) {
                                    // Office hours and the approval category list are saved as
                                    // JSON strings built with the shared Gson instance.
                                    SharedPref.getInstance(HomeActivity.this).setValue("hours", GsonRequest.getGson().toJson(response.data.office_hours));

                                    SharedPref.getInstance(HomeActivity.this).setValue("approveCategory", GsonRequest.getGson().toJson(response.data.approvalCategoryList));

                                    //Banner Adv
                                    SharedPref.getInstance(HomeActivity.this).setValue("BannerAlwaysOn", response.data.bannerAlwaysOn);

                                    //check img is previous?
                                    String lastImg = SharedPref.getInstance(HomeActivity.this).getValue("BannerImg", "");
                                    // BannerChange is set when the image differs, including the
                                    // first time against the empty default; it is not cleared
                                    // here.
                                    if (!lastImg.equals(response.data.bannerImg)) {
                                        //set change
                                        SharedPref.getInstance(HomeActivity.this).setValue("BannerChange", true);
                                    }
                                    SharedPref.getInstance(HomeActivity.this).setValue("BannerImg", response.data.bannerImg);

                                    SharedPref.getInstance(HomeActivity.this).setValue("IsHRInfo", response.data.isHRInfo);

                                    //HOMELY Module
                                    SharedPref.getInstance(HomeActivity.this).setValue("IsHomely", response.data.isHomely);
                                    SharedPref.getInstance(HomeActivity.this).setValue("HomelyUrl", response.data.homelyURL);

                                    //refresh the stored employee profile
                                    if (response.employee != null) {
                                        response.employee.save(HomeActivity.this);
                                    }

                                    // Passes the deviceId read at request time, not
                                    // response.DeviceId.
                                    WeComApp.setupAppCenter(getApplication(), deviceId);
                                }

                                try {
                                    //Check is used in App
                                    findViewById(R.id.btn_hr_info).setVisibility(response.data.isHRInfo ? View.VISIBLE : View.GONE);
                                    findViewById(R.id.homelyContainer).setVisibility(response.data.isHomely ? View.VISIBLE : View.GONE);

                                    //call Inbox function count
                                    requestGetInBoxFunctionCount(response.appLink);
                                } catch (Exception ex) {
                                    if (srHome != null && srHome.isRefreshing())
                                        srHome.setRefreshing(false);

                                    if (noticeDialog != null)
                                        noticeDialog.dismiss();

                                    showMessageDialog(HomeActivity.this, getString(R.string.conn_fail_tryagain));
                                }
                            } else {
                                if (srHome != null && srHome.isRefreshing())
                                    srHome.setRefreshing(false);

                                if (noticeDialog != null)
                                    noticeDialog.dismiss();

                                showMessageDialog(HomeActivity.this, getString(R.string.conn_fail_tryagain));

                            }

                            //after done, check from landing data is "true".
                            if (!isBannerShowed) {
                                isBannerShowed = true;

                                //Check Data
                                Bundle dataBundle = getIntent().getExtras();
                                boolean isTrigger = SharedPref.getInstance(HomeActivity.this).getValue("BannerAlwaysOn", false);
                                //no img? simply no show by trigger
                                String bannerImg = SharedPref.getInstance(HomeActivity.this).getValue("BannerImg", "");

                                //get value
                                if (dataBundle != null && dataBundle.getBoolean("extra_check_adv", false) && isTrigger && !bannerImg.isEmpty()) {
                                    //show banner page, and cancel trackEvent (@bannerpage Activity)
                                    isSendTracker = false;
                                    // Clearing isSendTracker first makes the next onResume skip
                                    // the main-menu event once, while the banner page is showing.
                                    startActivity(new Intent(HomeActivity.this, FullScreenAdActivity.class));
                                }
                            }
                        }
                    }

                    @Override
            public void beforeLoad(LandingResponse response) {}
        });

        // Same single-attempt 60-second policy as the other home requests.
        request.setRetryPolicy(
            new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        VolleySingleton.getInstance(this).addQueue(request);
    }

    /**
     * appLink comes from the landing response just received, not from preferences.
     */
    private void requestGetInBoxFunctionCount(final String appLink) {
        //check the function count is real

        GsonRequest<InboxCountResponse> request = new GsonRequest<InboxCountResponse>(
                Request.Method.POST,
                URL_GET_INBOX_FUNCTION_COUNT,
                new TypeToken<InboxCountResponse>(){},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (HomeActivity.this == null || HomeActivity.this.isFinishing())
                            return;

                        if (srHome != null && srHome.isRefreshing())
                            srHome.setRefreshing(false);

                        if (noticeDialog != null)
                            noticeDialog.dismiss();


                        //check update too!
                        String link = SharedPref.getInstance(HomeActivity.this).getValue("appLink", "");
                        // On error the stored appLink is used, and the update prompt is the
                        // cancellable update_vcom dialog.
                        if (needUpdate()) {
                            showUpdateDialog(R.string.update_vcom, true, link);
                        }



                    }
                })
                .setBackendListener(new GsonRequest.BackendListener<InboxCountResponse>() {
                    @Override
                    public void onLoad(InboxCountResponse response) {
                        try {
                            if (HomeActivity.this == null || HomeActivity.this.isFinishing())
                                return;

                            //Inbox function count
                            if (srHome != null && srHome.isRefreshing())
                                srHome.setRefreshing(false);

                            if (noticeDialog != null)
                                noticeDialog.dismiss();

                            // A null response or data throws here and the catch shows the
                            // connection-failure message.
                            InboxCountResponse.CountItem item = response.data;
                            setCountValue(item.getCount(), tvHistoryCount);


                            //check has new action first?, show dialog
                            if (needUpdate()) {
                                // On success the prompt is need_update with no cancel option.
                                showUpdateDialog(R.string.need_update, false, appLink);
                            }
                        }
                        catch(Exception ex) {
                            showMessageDialog(HomeActivity.this, getString(R.string.conn_fail_tryagain));
                        }
                    }

                    @Override
                    public void beforeLoad(InboxCountResponse response) {

                    }
                });
        // Parameters are attached via addParam instead of a params map.
        request.addParam("username", loginUsername).addParam("password", loginPassword);

        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        VolleySingleton.getInstance(this).addQueue(request);

    }

    /**
     * The category is put in the intent as cateType and then reported to the server after the
     * screen is started.
     */
    private void startIntent(Class<?> cls, int cate) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("cateType", cate);
        startActivity(intent);
        requestSetLastUpdate(cate);
    }

    private void showUpdateDialog(int msgRes, boolean isCancel, final String appLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(msgRes))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = appLink;
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "https://" + url;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });

        // A cancellable dialog gets a Cancel button; otherwise back presses and outside touches
        // cannot close it, leaving OK as the only way out.
        if (isCancel) {
            builder.setNegativeButton(getString(R.string.cancel), null);
        }
        else {
            //No cancel
            builder.setCancelable(false);
        }

        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Categories 1–6 and 8 go through startIntent, history uses 10 with its own intent, and no
        // case sends 7.
        switch (v.getId()) {
            case R.id.btn_news:
                startIntent(NewsInstantActivity.class, 1);
                break;
            case R.id.btn_catmanager:
                startIntent(ManagerActivity.class, 2);
                break;

            case R.id.btn_cattrain:
                startIntent(TrainingActivity.class, 3);
                break;
            case R.id.btn_staffsharing:
                startIntent(SharingActivity.class, 4);
                break;
            case R.id.btn_questionnaire:
                startIntent(CommentActivity.class, 5);
                break;
            case R.id.btn_album:
                startIntent(AlbumActivity.class, 6);
                break;
            case R.id.imagebtnLogout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                if(loginUsername != null){
                    builder.setTitle(loginUsername);
                }

                builder.setMessage(getString(R.string.logout_vcom))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The overlay is shown before the request; requestLogout hides it
                            // again if the request fails.
                            logoutView.setVisibility(View.VISIBLE);
                            requestLogout();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                builder.create().show();
                break;
            case R.id.btn_approve:
                // The approve button opens LoginActivity, passing the status, resetPW and
                // isApproval extras.
                Intent approveIntent = new Intent(this, LoginActivity.class);
                approveIntent.putExtra("status", "ok");
                approveIntent.putExtra("resetPW", "");
                approveIntent.putExtra("isApproval", true); //only use to check
                startActivity(approveIntent);
                break;
            case R.id.btn_hr_detail:
                startActivity(new Intent(this, HRDetailActivity.class));
                break;
            case R.id.btn_hr_info:
                //send Tracker first
                sendTrackerEvent(
                        getString(R.string.appcenter_screen_hr_info),
                        getString(R.string.appcenter_screen_hr_info),
                        null
                );

                //Open WebDetailActivity
                Intent intent = new Intent(this, WebDetailActivity.class);
                String shortUsername = loginUsername;
                // loginUsername is formatted into the HR details URL unchanged.
                intent.putExtra("extra_url", String.format(URL_HR_DETAILS_USER, shortUsername));
                intent.putExtra("extra_is_hide", true);
                intent.putExtra("extra_pos", -1);
                startActivity(intent);
                break;

            case R.id.btn_intellectual:
                startIntent(IntellectualActivity.class, 8);
                break;
            case R.id.btn_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.btn_history:
                // Mirrors startIntent with cateType 10, and also passes extra_notification false.
                Intent historyList = new Intent(this, HistoryListActivity.class);
                historyList.putExtra("cateType", 10);
                historyList.putExtra("extra_notification", false);
                startActivity(historyList);
                requestSetLastUpdate(10);
                break;

            case R.id.homelyContainer:
                startActivity(new Intent(this, HomelyDetailsActivity.class));
                break;
        }
    }

    /**
     * Interval banners apply only when BannerAlwaysOn is false and an image name is stored; the
     * always-on case is handled by the landing handler, so at most one of these two conditions
     * holds for the stored values.
     */
    private boolean isShowBannerPage() {
        boolean isTrigger = SharedPref.getInstance(this).getValue("BannerAlwaysOn", false);
        String bannerImg = SharedPref.getInstance(this).getValue("BannerImg", "");
        if(!isTrigger && !bannerImg.isEmpty()) {
            // Example: with BannerDaily at its default 0 the check passes at once; after a save it
            // passes again once more than 604,800,000 ms (7 days) have passed, a product that
            // still fits in an int.
            Long lastBannerCheck = SharedPref.getInstance(this).getValue("BannerDaily", 0L);
            //showtime = 7 days!
            if (System.currentTimeMillis() > lastBannerCheck + (7 * 24 * 60 * 60 * 1000))
                return true;
        }

        return false;
    }

    //Full Screen advert page
    private void reachBannerPage() {
        //BannerDaily - save the time the banner page was shown
        if (isShowBannerPage()) {
            // The time is saved before the activity starts, so resumes within the next seven days
            // return false here.
            SharedPref.getInstance(this).setValue("BannerDaily", System.currentTimeMillis());
            startActivity(new Intent(this, FullScreenAdActivity.class));
        }
    }

    /**
     * Reaches the notification service through reflection: it calls NotificationManager's
     * non-public getService and then areNotificationsEnabledForPackage with this package and uid.
     * Any exception, such as a missing or blocked method, gives false.
     */
    public boolean isNotificationEnabled() {

        ApplicationInfo appInfo = getApplicationInfo();
        String pkg = getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Method m = notificationManager.getClass().getDeclaredMethod("getService");
            m.setAccessible(true);
            Object iNotificationManager = m.invoke(notificationManager);


            Method mAreNotificationsEnabled =
                    iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            mAreNotificationsEnabled.setAccessible(true);

            boolean areEnabled = (boolean) mAreNotificationsEnabled.invoke(iNotificationManager, pkg, uid);
            return areEnabled;
        } catch (Exception e) {
            return false;
        }
    }
}
