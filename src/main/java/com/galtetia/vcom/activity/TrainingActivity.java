/*
 * Browses the training folders with a back stack of folders held in mBackList. onResume reloads
 * the list for the last folder in mBackList, or for the root (folder id -1) when the stack is
 * empty. onBackPressed pops one level and reloads, leaving the activity only when the stack is
 * empty and isFront is true. A first-run tutorial overlay stays visible until its enter button
 * stores train_first_in as 1; until then, back, QR code and list item clicks are ignored.
 */
package com.galtetia.vcom.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetia.vcom.R;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.BackObj;
import com.galtetia.vcom.sharedpref.SharedPref;

import java.util.ArrayList;

public class TrainingActivity extends WeComActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    public String TAG = "VideoByCatMultiActivity";
    public boolean isFront = true;
    private TextView tvTitle;
    private ListView lvCombineObj;
    private FrameLayout flTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mCateId is set before super.onCreate from the cateType extra (default -1) and is passed
        // to every requestVNList call.
        mCateId = getIntent().getExtras().getInt("cateType", -1);
        super.onCreate(savedInstanceState);
        tvTitle = findViewById(R.id.titleBar);

        flTutorial = findViewById(R.id.fl_tutorial);
        // The overlay shows while train_first_in is still 0, its default when it was never stored.
        flTutorial.setVisibility(SharedPref.getInstance(this).getValue("train_first_in", 0) == 0 ? View.VISIBLE : View.GONE);
        setViewed("timeCate3");

        lvCombineObj = findViewById(R.id.lv_main_folder);
        lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
        // The adapter starts empty; onResume fills it through requestVNList.
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), CombineObjAdapter.NORMAL);
        lvCombineObj.setOnItemClickListener(this);
        setOnClickListenerContainer(R.id.qrcode, R.id.btn_tut_enter, R.id.btn_back, R.id.btn_home);
        loadingDialogShow();
        findViewById(R.id.btn_home).setVisibility(View.INVISIBLE);
    }

    /**
     * Makes this activity the click listener of each given view id; each id must exist in the
     * layout, or findViewById returns null.
     */
    private void setOnClickListenerContainer(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the list and shows the loading dialog before each reload, so coming back from
        // another screen fetches the current folder again.
        CombineObjAdapter.getInstance(this).clear();
        loadingDialogShow();
        // With a non-empty stack, the last BackObj is the folder being viewed, and its id and
        // title are requested and reported.
        if (mBackList.size() > 0) {
            BackObj obj = mBackList.get(mBackList.size() - 1);
            sendTrackerEvent(getString(R.string.appcenter_screen_training), obj.title, null);
            requestVNList(tvTitle, false, obj.folderId, obj.title, getString(R.string.category_training),
                    mCateId);
        } else {
            sendTrackerEvent(getString(R.string.appcenter_screen_training),
                    getString(R.string.appcenter_screen_training), null);
            requestVNList(tvTitle, false, -1,
                    null, getString(R.string.category_training),
                    mCateId);
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackList.size() > 0) {
            // Pops the current folder. Example: stack [A, B] becomes [A] and tracking reports A's
            // title; an emptied stack reports the training screen and sets isFront.
            mBackList.remove(mBackList.size() - 1);
            requestVNList(tvTitle, true, -1,
                    null, getString(R.string.category_training),
                    mCateId);
            if (mBackList.size() == 0) {
                isFront = true;
                sendTrackerEvent(getString(R.string.appcenter_screen_training),
                        getString(R.string.appcenter_screen_training), null);
            } else {
                BackObj obj = mBackList.get(mBackList.size() - 1);
                sendTrackerEvent(getString(R.string.appcenter_screen_training), obj.title, null);
            }
        } else if (isFront) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                Intent i = new Intent(this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("extra_check_adv", false);
                startActivity(i);
                finish();
                break;
            case R.id.btn_tut_enter:
                flTutorial.setVisibility(View.GONE);
                // Storing 1 keeps the overlay hidden on later visits and turns on the guarded
                // clicks.
                SharedPref.getInstance(this).setValue("train_first_in", 1);
                break;

            case R.id.btn_back:
                // Back, QR code and list clicks do nothing until the tutorial has been dismissed
                // once.
                if (SharedPref.getInstance(this).getValue("train_first_in", 0) != 0) {
                    onBackPressed();
                }
                break;

            case R.id.qrcode:
                if (SharedPref.getInstance(this).getValue("train_first_in", 0) != 0) {
                    // Without the camera permission this branch only requests it with request code
                    // 0 and doesn't open the scanner.
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                    } else {
                        Intent qrCodeIntent = new Intent(this, QRCodeScanActivity.class);
                        startActivity(qrCodeIntent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (SharedPref.getInstance(this).getValue("train_first_in", 0) != 0) {
            // Passes the training screen and category names and tvTitle to the shared
            // onItemCombineObjClick handler.
            onItemCombineObjClick(
                    getString(R.string.appcenter_screen_training),
                    tvTitle, view, position,
                    getString(R.string.category_training)
            );
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_training;
    }
}
