/*
 * Lists the sharing category's folders and items in a ListView backed by the shared
 * CombineObjAdapter instance, using the inherited mBackList as a stack of opened folders. onResume
 * reloads the level at the top of that stack, or the root level when the stack is empty, and item
 * taps are passed to the inherited onItemCombineObjClick. Back presses pop one level before they
 * leave the screen. The upload button first posts the stored login credentials to a permission
 * endpoint, and the returned status decides whether the upload screen opens, a login-failure
 * dialog appears or a no-permission message is shown.
 */
package com.galtetia.vcom.activity.sharing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.BackObj;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharingActivity extends WeComActivity implements AdapterView.OnItemClickListener {

    public String TAG = "VideoByCatMultiActivity";
    private ListView lvCombineObj;
    private TextView tvTitle;
    /**
     * Gates the last back press: once mBackList is empty, onBackPressed calls super only while
     * this is true.
     */
    public boolean isFront = true; //for multiple time back pressed
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sharing;
    }

    @Override
    protected void onCreate(Bundle save) {
        // Assigned before super.onCreate, so any use of mCateId during the base class setup
        // already sees this value; a missing cateType extra gives -1.
        mCateId = getIntent().getExtras().getInt("cateType", -1);
        super.onCreate(save);

        tvTitle = findViewById(R.id.titleBar);
        setViewed("timeCate4");
        lvCombineObj = findViewById(R.id.lv_category_folder);
        lvCombineObj.setAdapter(CombineObjAdapter.getInstance(this));
        lvCombineObj.setOnItemClickListener(this);
        // The adapter is a shared instance, so it is given an empty list here before the first
        // request for this screen is made.
        CombineObjAdapter.getInstance(this).updateAdapter(this, new ArrayList<>(), 1);

        // Back and home taps are routed to this activity's inherited click handling.
        setOnClickListenerContainer(R.id.btn_back, R.id.btn_home);

        findViewById(R.id.btn_ul_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCheckPermission();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the upload screen closes, so the
        // shown level is cleared and fetched again each time.
        CombineObjAdapter.getInstance(this).clear();
        loadingDialogShow();
        if (mBackList.size() > 0){
            // The top of the stack is the folder currently open; for example, with two entries the
            // second one's folderId and title are requested and tracked.
            BackObj backObj = mBackList.get(mBackList.size() - 1);

            sendTrackerEvent(getString(R.string.appcenter_screen_sharing), backObj.title, null);
            requestVNList(tvTitle, false, backObj.folderId, backObj.title, getString(R.string.category_resource_sharing), mCateId);
        } else {
            sendTrackerEvent(getString(R.string.appcenter_screen_sharing), getString(R.string.appcenter_screen_sharing), null);
            requestVNList(tvTitle, false, -1, null, getString(R.string.category_resource_sharing), mCateId);
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackList.size() > 0) {
            // Pops the folder being left, then reloads with the flag set and folder -1, leaving
            // requestVNList to decide which level to show.
            mBackList.remove(mBackList.size() - 1);
            requestVNList(tvTitle, true, -1, null, getString(R.string.category_resource_sharing), mCateId);
            // If the pop emptied the stack, the root screen name is tracked; otherwise the title
            // of the new top folder is tracked.
            if (mBackList.size() == 0){
                isFront = true;
                sendTrackerEvent(getString(R.string.appcenter_screen_sharing), getString(R.string.appcenter_screen_sharing), null);
            } else {
                BackObj backObj = mBackList.get(mBackList.size() - 1);
                sendTrackerEvent(getString(R.string.appcenter_screen_sharing), backObj.title, null);
            }
        } else if (isFront){
            super.onBackPressed();
        }
    }

    /**
     * Registers this activity as the click listener for each given view id.
     */
    private void setOnClickListenerContainer(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }
    /**
     * Gson target for the permission reply: status selects the outcome in onLoad, and error is
     * only logged.
     */
    private class PermissionResponse{
        public int status;
        public String error;
    }

    /**
     * Posts the login username and password as form parameters; a network error shows a retry
     * message, and a parsed reply is handled in onLoad.
     */
    private void requestCheckPermission(){
        Map<String, String> map = new HashMap<>();
        map.put("username",loginUsername);
        map.put("password",loginPassword);
        GsonRequest request = new GsonRequest(Request.Method.POST, URL_CHECK_PERMISSION, new TypeToken<PermissionResponse>() {
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Callbacks can arrive after the user has left, so no dialog is shown once
                        // the activity is finishing.
                        if (null == SharingActivity.this || SharingActivity.this.isFinishing())
                            return;
                        showMessageDialog(SharingActivity.this, getString(R.string.conn_fail_tryagain));
                    }
                });
        request.setBackendListener(new GsonRequest.BackendListener<PermissionResponse>() {
            @Override
            public void beforeLoad(PermissionResponse response) {

            }

            @Override
            public void onLoad(PermissionResponse response) {
                if (null == SharingActivity.this || SharingActivity.this.isFinishing())
                    return;
                if (response != null) {
                    //status = 1: allow to upload
                    if(response.status == 1){
                        Intent intent = new Intent(SharingActivity.this, SharingUploadVideoActivity.class);
                        SharingActivity.this.startActivity(intent);
                    }
                    //status = 2: invalid user
                    else if (response.status == 2){
                        Log.e("SharingActivity","response error = " + response.error);
                        showLoginFailDialog();
                    }
                    //any other status: no permission to upload
                    else{
                        showMessageDialog(SharingActivity.this,getString(R.string.no_permission_upload));
                    }
                } else {
                    // A null parsed reply is treated as a timeout, and the user may retry or go
                    // home.
                    showTimeoutDialog();
                }
            }
        });
        request.setParams(map);
        // Parameters are set before the request is queued, because they must be in place when the
        // queue sends it.
        VolleySingleton.getInstance(this).addQueue(request);
    }

    /**
     * Again runs the permission check once more; Cancel opens HomeActivity with extra_check_adv
     * set to false and finishes this screen.
     */
    private void showTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this
                , AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(R.string.timeout_tryagain));
        builder.setPositiveButton(getString(R.string.again),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        requestCheckPermission();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(
                                SharingActivity.this, HomeActivity.class);
                        intent.putExtra("extra_check_adv", false);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped row to the shared handler, which may open a subfolder and push it onto
        // mBackList.
        onItemCombineObjClick(getString(R.string.appcenter_screen_sharing), tvTitle, view, position, getString(R.string.category_resource_sharing));
    }

}
