/*
 * Previews an exam's images in a full-screen dialog from which the user starts the exam itself.
 * onCreate looks up the exam at "extra_pos" in CombineObjAdapter and calls requestExamDetailList,
 * which posts the login credentials through Volley. Status 1 with at least one image builds the
 * dialog, status 2 shows the login-failure dialog, and anything else a connection-failure message.
 * The start button launches ExamDetailActivity for a result, passing mCurrentAttemp;
 * onActivityResult stores the returned count, shows or hides the close button in force-review mode
 * and rewinds the pager. Cancelling the dialog finishes this activity.
 */
package com.galtetia.vcom.activity.exam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.adapter.TouchImgPageAdapter;
import com.galtetia.vcom.model.VNModel;
import com.galtetia.vcom.response.ExamDetailResponse;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

public class ExamPreviewActivity extends WeComActivity implements DialogInterface.OnCancelListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_exam_preview;
    }

    private int mPosition = 0;
    private VNModel mVN;
    private String[] mImages;
    private ProgressBar mLoadingBar;

    private Dialog mDialogExam;
    /**
     * Carried between attempts: sent to ExamDetailActivity on each start and replaced by the count
     * it returns.
     */
    private int mCurrentAttemp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getIntent().getExtras().getInt("extra_pos", 0);

        findViewById(R.id.btn_back).setOnClickListener(this);

        mLoadingBar = findViewById(R.id.loadingbar);

        if (CombineObjAdapter.getInstance(this).getCount() <= mPosition) {
            Toast.makeText(this, R.string.loading_err, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVN = CombineObjAdapter.getInstance(this).getItem(mPosition).vn;
            ((TextView) findViewById(R.id.titleBar)).setText(mVN.name);
            requestExamDetailList(mVN.id);

            this.requestViewCount(mVN.cateId, 4, mVN.id);
        }
    }

    public void requestExamDetailList(int examId) {
        // Hidden again in both the error and the load callback.
        mLoadingBar.setVisibility(View.VISIBLE);
        // The exam id is substituted into the inherited URL_GET_EXAM_DETAIL_LIST format pattern.
        String url = String.format(URL_GET_EXAM_DETAIL_LIST, examId);
        GsonRequest<ExamDetailResponse> gsonObjRequest = new GsonRequest<ExamDetailResponse>(Request.Method.POST, url,
                // parse class
                new TypeToken<ExamDetailResponse>() {
                },
                // add listener
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The response can arrive after the user has left, so views and dialogs
                        // are only touched while the activity isn't finishing.
                        if (ExamPreviewActivity.this != null && !ExamPreviewActivity.this.isFinishing()) {
                            mLoadingBar.setVisibility(View.GONE);
                            ExamPreviewActivity.this.showMessageDialog(ExamPreviewActivity.this, getString(R.string.timeout_tryagain));
                        }
                    }
                }
        ).setBackendListener(new GsonRequest.BackendListener<ExamDetailResponse>() {
            @Override
            public void beforeLoad(ExamDetailResponse response) {
            }
            @Override
            public void onLoad(final ExamDetailResponse response) {
                if (ExamPreviewActivity.this != null && !ExamPreviewActivity.this.isFinishing()) {
                    mLoadingBar.setVisibility(View.GONE);

                    if (response != null) {
                        if (response.status == 1) {
                            // With an empty image list no dialog or message is shown; only the
                            // loading bar is hidden.
                            if (response.data.image.size() > 0) {
                                // Translucent, title-less theme so the preview covers the screen
                                // over this activity.
                                mDialogExam = new Dialog(ExamPreviewActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                                mDialogExam.setContentView(R.layout.activity_exam_content);

                                TextView tvExamTitleBar = mDialogExam.findViewById(R.id.tvExamTitleBar);
                                ViewPager vgExamPager = mDialogExam.findViewById(R.id.vp_exam_content);
                                // The title shows the exam name followed by its passing rate.
                                tvExamTitleBar.setText(mVN.name + " " + mVN.passingRate);

                                final LinearLayout llStartExam = mDialogExam.findViewById(R.id.ll_start_exam);

                                mDialogExam.findViewById(R.id.btn_start_exam).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(ExamPreviewActivity.this, ExamDetailActivity.class);
                                        intent.putExtra("extra_pos", mPosition);
                                        intent.putExtra("extra_current_attemp", mCurrentAttemp);
                                        Log.d("TAG", "getCurrent set: " + mCurrentAttemp);

                                        // Request code 200; onActivityResult checks only the
                                        // result code, not this value.
                                        startActivityForResult(intent, 200);
                                    }
                                });

                                vgExamPager.setAdapter(new TouchImgPageAdapter(ExamPreviewActivity.this, response.data.image));

                                Button btnClose = mDialogExam.findViewById(R.id.btn_close);
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialogExam.cancel();
                                    }
                                });

                                // For a completed exam the start row stays hidden and no page
                                // listener is added, so the images are review only.
                                if (mVN.isCompleted)
                                    llStartExam.setVisibility(View.GONE);
                                else {
                                    vgExamPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // The start row is shown only on the last image; with
                                            // 3 images it appears at position 2 and hides on 0 or
                                            // 1.
                                            llStartExam.setVisibility(response.data.image.size() - 1 == position ? View.VISIBLE : View.GONE);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });

                                    // ViewPager doesn't call onPageSelected for the page shown
                                    // first, so a single image would otherwise never reveal the
                                    // start row.
                                    if (response.data.image.size() == 1) {
                                        llStartExam.setVisibility(View.VISIBLE);
                                    }
                                }

                                // Back and outside touches can't cancel the dialog; only
                                // btn_close's cancel() reaches onCancel, which finishes the
                                // activity.
                                mDialogExam.setCancelable(false);
                                mDialogExam.setOnCancelListener(ExamPreviewActivity.this); //trap cancel event

                                mDialogExam.show();


                            }
                        } else if (response.status == 2) {
                            showLoginFailDialog();
                        } else {
                            ExamPreviewActivity.this.showMessageDialog(ExamPreviewActivity.this, ExamPreviewActivity.this.getString(R.string.conn_fail_tryagain));
                        }
                    } else {
                        ExamPreviewActivity.this.showMessageDialog(ExamPreviewActivity.this, ExamPreviewActivity.this.getString(R.string.conn_fail_tryagain));
                    }
                }
            }
        });
        // Credentials are sent as POST parameters with the request.
        gsonObjRequest.addParam("username", loginUsername).addParam("password", loginPassword);

        // Adding request to request queue
        VolleySingleton.getInstance(this).addQueue(gsonObjRequest);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destruction so its window isn't left attached to a
        // destroyed activity.
        if (mDialogExam != null) {
            mDialogExam.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Skips the dismiss and finish when the activity is already finishing.
        if (!this.isFinishing()) {
            dialog.dismiss();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as ExamDetailActivity finishing at once for an
        // out-of-range position without setting a result, go to the superclass.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                boolean isForceReview = data.getExtras().getBoolean("isForceReview", false);
                // Replay after attempt 1 brings back 2; Back brings back -1.
                mCurrentAttemp = data.getExtras().getInt("currentAttemp", 0);
                Log.d("TAG", "getCurrent get: " + mCurrentAttemp);

                if (isForceReview) {
                    // In force-review mode the close button stays hidden while the count is below
                    // 3; e.g. 2 or -1 keep it hidden and 3 shows it.
                    if (mDialogExam != null && mCurrentAttemp < 3) {
                        Button btnClose = mDialogExam.findViewById(R.id.btn_close);
                        btnClose.setVisibility(View.GONE);
                    } else if (mDialogExam != null) {
                        Button btnClose = mDialogExam.findViewById(R.id.btn_close);
                        btnClose.setVisibility(View.VISIBLE);
                    }
                }

                // Rewinds to the first image; moving off the last page fires onPageSelected, which
                // hides the start row until the end is reached again.
                if (mDialogExam != null) {
                    ViewPager vgExamPager = mDialogExam.findViewById(R.id.vp_exam_content);
                    vgExamPager.setCurrentItem(0);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button simply closes the preview; every other click is left to WeComActivity.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            super.onClick(v);
        }
    }
}
