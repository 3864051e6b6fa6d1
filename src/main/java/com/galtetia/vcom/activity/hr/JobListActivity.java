/*
 * Shows the job image list passed in the "extra_job_list_img" extra as swipeable pages inside a
 * full-screen translucent dialog, and finishes the activity when that dialog is cancelled. With a
 * null or empty list no dialog appears.
 */
package com.galtetia.vcom.activity.hr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.TouchImgPageAdapter;

import java.util.ArrayList;

public class JobListActivity extends WeComActivity implements DialogInterface.OnCancelListener {
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = this.getIntent().getExtras();
        ArrayList<String> lstPic = extras.getStringArrayList("extra_job_list_img");

        if (lstPic != null && lstPic.size() > 0) {

            final Dialog dialogJobList = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialogJobList.setContentView(R.layout.dialog_job_list);

            ViewPager vp = dialogJobList.findViewById(R.id.vp_joblist_content);
            vp.setAdapter(new TouchImgPageAdapter(JobListActivity.this, lstPic));

            Button btnClose = dialogJobList.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogJobList.cancel();
                }
            });

            // Back key and outside taps cannot cancel the dialog. Only the close button can, and
            // it calls cancel(), which still reaches onCancel and so ends the screen.
            dialogJobList.setCancelable(false);
            dialogJobList.setOnCancelListener(this);
            dialogJobList.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismisses the dialog before finishing so that it is not left attached to an activity
        // that is going away.
        if (!isFinishing()) {
            dialog.dismiss();
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_job_list;
    }
}
