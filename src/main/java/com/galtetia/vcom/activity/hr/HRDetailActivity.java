/*
 * Shows the HR screen: on creation it posts the login credentials to fetch an HRCategoryResponse
 * and keeps it in mResponse. Each tapped image then reads the link or list for its category from
 * that response. The high-insurance tile launches an installed app by package id or falls back to
 * a web address. The low-insurance and MPF tiles open their addresses through reachBrowser, and
 * the vacancy tile hands the job image list to JobListActivity. Taps before the response arrives,
 * or with missing fields, do nothing, because every branch checks mResponse and its data first.
 */
package com.galtetia.vcom.activity.hr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.response.HRCategoryResponse;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

import java.util.ArrayList;

public class HRDetailActivity extends WeComActivity {
    /**
     * Null until onLoad runs, and onClick treats null as no data yet. It is also assigned when
     * status is not 1, but the activity finishes in that case.
     */
    public HRCategoryResponse mResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnClickListenerContainer(R.id.btn_back, R.id.iv_high_insurance, R.id.iv_low_insurance, R.id.iv_mpf, R.id.iv_vacancy);
        requestHRCategoryDetail();
    }

    private void setOnClickListenerContainer(int... resIdContainers) {
        for (int resId : resIdContainers) {
            findViewById(resId).setOnClickListener(this);
        }
    }

    /**
     * Get HR data
     */

    private void requestHRCategoryDetail() {
        // The dialog is dismissed in whichever listener fires, the error one or onLoad, provided
        // the activity is not already finishing.
        loadingDialogShow();

        GsonRequest<HRCategoryResponse> request = new GsonRequest<>(Request.Method.POST, URL_GET_HR_CATEGORY_DETAIL,
                new TypeToken<HRCategoryResponse>() {}, error -> {
            // A network or parse error shows the timeout message and closes the screen; the guard
            // skips this UI work when the activity is already finishing.
            if (!isFinishing()) {
                loadingDialogDismiss();
                showMessageDialog(HRDetailActivity.this, getString(R.string.timeout_tryagain));
                finish();
            }
        }).setBackendListener(new GsonRequest.BackendListener<HRCategoryResponse>() {
            @Override
            public void beforeLoad(HRCategoryResponse extResponse) {
            }

            @Override
            public void onLoad(HRCategoryResponse extResponse) {
                if (HRDetailActivity.this != null && !HRDetailActivity.this.isFinishing()) {
                    loadingDialogDismiss();
                    mResponse = extResponse;
                    // Any status other than 1 is a failure: status 2 and every other code both
                    // show the connection-failed message and close the screen.
                    if (!(extResponse.status == 1)) {
                        if (extResponse.status == 2) {
                            showMessageDialog(HRDetailActivity.this, getString(R.string.conn_fail_tryagain));
                            finish();
                        } else {
                            showMessageDialog(HRDetailActivity.this, getString(R.string.conn_fail_tryagain));
                            finish();
                        }
                    }

                }
            }
        });
        request.addParam("username", loginUsername).addParam("password", loginPassword);
        VolleySingleton.getInstance(HRDetailActivity.this).addQueue(request);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so catching
     * it gives the false answer.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = getPackageManager();
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                super.onClick(v);
                break;
            case R.id.iv_high_insurance:
                // Needs a non-empty EntryInsurance_AppId; if that is missing nothing opens, even
                // when an EntryInsurance address exists.
                if (mResponse != null && mResponse.data != null) {
                    //EntryInsurance
                    if (mResponse.data.EntryInsurance_AppId != null && !mResponse.data.EntryInsurance_AppId.isEmpty()) {
                        if (isPackageInstalled(mResponse.data.EntryInsurance_AppId)) {
                            startActivity(getPackageManager().getLaunchIntentForPackage(mResponse.data.EntryInsurance_AppId));
                        } else {
                            if (mResponse.data.EntryInsurance == null || mResponse.data.EntryInsurance.isEmpty()) {
                                break;
                            }
                            String url = mResponse.data.EntryInsurance;
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.iv_low_insurance:
                if (mResponse != null && mResponse.data != null && mResponse.data.CivilianInsurance != null && !mResponse.data.CivilianInsurance.isEmpty()) {
                    reachBrowser(mResponse.data.CivilianInsurance);
                }
                break;
            case R.id.iv_mpf:
                if (mResponse != null && mResponse.data != null && mResponse.data.MPF != null && !mResponse.data.MPF.isEmpty()) {
                    reachBrowser(mResponse.data.MPF);
                }
                break;
            case R.id.iv_vacancy:
                // An empty JobList opens nothing, so from here JobListActivity only ever receives
                // a non-empty list.
                if (mResponse != null && mResponse.data != null && mResponse.data.JobList != null) {
                    if (mResponse.data.JobList.size() > 0) {
                        // Copied into an ArrayList, which is the type JobListActivity reads back
                        // with getStringArrayList under the same key.
                        ArrayList<String> lstJob = new ArrayList<>();
                        lstJob.addAll(mResponse.data.JobList);
                        Intent intent = new Intent(this, JobListActivity.class);
                        intent.putExtra("extra_job_list_img", lstJob);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hr_detail;
    }
}
