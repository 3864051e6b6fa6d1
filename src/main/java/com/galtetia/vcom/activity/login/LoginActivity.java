/*
 * Signs a user in, in one of two modes chosen by the "isApproval" extra. In normal mode a stored
 * username sends the user straight to HomeActivity. Otherwise the user types credentials,
 * registerFCM fetches and stores a fresh messaging token in the background, and requestLogin posts
 * the credentials with that token and any stored device id. On success the credentials and device
 * id are saved so later launches skip this screen, unless the server returns a password-change
 * address, which is opened instead. Approval mode locks the stored username, skips the token
 * refresh and, on success, forwards the credentials to ApproveActivity.
 */
package com.galtetia.vcom.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.ApproveActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.WeComActivity;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.LoginData;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.GsonRequest;
import com.bravalin.volley.Request;
import com.bravalin.volley.VolleySingleton;

import java.io.File;
import java.io.IOException;

public class LoginActivity extends WeComActivity implements View.OnClickListener {
    /**
     * Resolved once when the class loads; filepath is the folder whose files are deleted when no
     * account is stored.
     */
    private static final String sdcard = Environment.getExternalStorageDirectory() + "/";
    private static final String filepath = sdcard + "ExampleCo/";

    //Components
    private EditText etLoginID, etLoginPassword;
    /**
     * Read from the launching intent in onCreate. It then decides both the submit path,
     * requestLogin directly or through registerFCM, and where a successful login leads.
     */
    private boolean isApproval = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        etLoginID = findViewById(R.id.editTextLoginID);
        etLoginPassword = findViewById(R.id.editTextLoginPassword);

        //login by approval
        String oldAccount = SharedPref.getInstance(this).getValue("username", "");
        Bundle bundle = this.getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras in
        // both modes.
        isApproval = bundle.getBoolean("isApproval", false);

        if (isApproval) {
            sendTrackerEvent(getString(R.string.appcenter_screen_approval),
                    getString(R.string.appcenter_screen_login), null);

            // Prefills and locks the saved username so approval signs in again as that account;
            // with no saved account the field stays editable.
            if (!oldAccount.isEmpty()) {
                etLoginID.setText(oldAccount);
                etLoginID.setEnabled(false);
            }

            findViewById(R.id.ll_menubar_container).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_question).setVisibility(View.INVISIBLE);

            this.findViewById(R.id.btn_back).setOnClickListener(this);
            this.findViewById(R.id.imageBtnSubmit).setOnClickListener(this);
        } else {
            // resetPW holds an address that is opened in the browser once the form is set up, and
            // only when no account is stored.
            String url = bundle.getString("resetPW", "");

            //login by username and password
            if (!oldAccount.isEmpty()) {
                //goto home
                Intent intent = new Intent(this, HomeActivity.class);
                // A stored username means an earlier login succeeded, because requestLogin saves
                // it, so the form is skipped and this screen finishes.
                intent.putExtra("extra_notification", false);
                intent.putExtra("extra_check_adv", true);
                reachIntent(intent);
            } else {
                // With no stored account, the entries directly inside filepath are deleted;
                // File.delete fails on a subfolder that still holds files, so such a subfolder
                // stays.
                File dir = new File(filepath);
                if (dir.exists()) {
                    //remove cache log
                    String[] children = dir.list();
                    for (int i = 0; children != null && i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                //register listener
                this.findViewById(R.id.imageBtnSubmit).setOnClickListener(this);
                findViewById(R.id.btn_question).setOnClickListener(this);

                if (!url.isEmpty()) {
                    reachBrowser(url);
                }

            }
        }
        // Sent in every mode, including when the screen has already handed off to HomeActivity.
        sendTrackerEvent(getString(R.string.appcenter_screen_login),
                getString(R.string.appcenter_screen_login), null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_question:
                sendTrackerEvent(getString(R.string.appcenter_screen_forget_pw),
                        getString(R.string.appcenter_screen_forget_pw), null);
                reachBrowser(StringConstant.Domain.getResetPwUrl());
                break;
            case R.id.imageBtnSubmit:
                //close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etLoginPassword.getWindowToken(), 0);

                //go next
                String username = etLoginID.getText().toString();
                String password = etLoginPassword.getText().toString();

                // Each empty field gets its own prompt; only when both fields are filled does the
                // notice dialog show and the request begin.
                if (username.isEmpty()) {
                    showMessageDialog(this, getString(R.string.plz_enter_account));

                } else if (password.isEmpty()) {
                    showMessageDialog(this, getString(R.string.plz_enter_pw));

                } else if (username.isEmpty() || password.isEmpty()) {
                    //fail
                } else {
                    noticeDialogShow(getString(R.string.logining));
                    // Approval skips the token refresh and reuses the FcmToken already stored.
                    if (isApproval) {
                        requestLogin(username, password);
                    } else {
                        registerFCM(username, password);
                    }
                }
                break;
        }
    }

    /**
     * Runs the token refresh off the main thread and reports a code to onPostExecute on the main
     * thread: 0 when the token is stored, 1 for any other IO failure, 2 for
     * "AUTHENTICATION_FAILED", 3 for a SecurityException.
     */
    private void registerFCM(final String username, final String password) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // Deleting the instance id first makes getToken issue a new token instead of
                    // returning the cached one.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    String token = FirebaseInstanceId.getInstance().getToken(
                            getString(R.string.gcm_defaultSenderId), FirebaseMessaging.INSTANCE_ID_SCOPE);
                    // Stored before requestLogin runs, because requestLogin reads FcmToken back to
                    // build the login URL.
                    SharedPref.getInstance(LoginActivity.this).setValue(
                            "FcmToken", token);

                } catch (final IOException ex) {

                    String err = ex.getMessage();
                    if (err != null && err.equals("AUTHENTICATION_FAILED")) {
                        return 2;
                    } else {
                        return 1;
                    }

                } catch (SecurityException seEx) {
                    return 3;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // On success the notice dialog stays up through requestLogin, whose listeners
                // dismiss it when the response arrives.
                if (result != 0 && noticeDialog != null) {
                    noticeDialog.dismiss();
                }
                switch (result) {
                    case 0:
                        requestLogin(username, password);
                        break;
                    case 1:
                        showMessageTitleDialog(LoginActivity.this,
                                getString(R.string.app_name), getString(R.string.service_error));
                        break;
                    case 2:
                        showMessageTitleDialog(LoginActivity.this,
                                getString(R.string.app_name), getString(R.string.service_need_update)
                                        + ": " + getResources().getString(R.string.app_name));
                        break;
                    case 3:
                        showMessageTitleDialog(LoginActivity.this,
                                getString(R.string.app_name), getString(R.string.need_fcm_permission));
                        break;
                }
            }
        };
        task.execute(null, null, null);
    }

    /**
     * Finishing right after the start keeps LoginActivity off the back stack, so Back from the
     * next screen does not return here.
     */
    private void reachIntent(Intent intent) {
        startActivity(intent);
        this.finish();
    }

    final void requestLogin(final String userName, final String password) {
        // An empty stored DeviceId, on a first login or after the server returned none, selects
        // the URL without a device id; otherwise both the token and the id are formatted into it.
        String storedDeviceId = SharedPref.getInstance(LoginActivity.this).getValue("DeviceId", "");
        String fcmToken = SharedPref.getInstance(LoginActivity.this).getValue("FcmToken", "");

        String requestURL = storedDeviceId.isEmpty() ?
                String.format(URL_LOGIN_VCOM, fcmToken) :
                String.format(URL_LOGIN_VCOM_HAS_DEVICEID, fcmToken, storedDeviceId);

        GsonRequest<LoginResponse> request = new GsonRequest<LoginResponse>(
                Request.Method.POST,
                requestURL,
                new TypeToken<LoginResponse>() {
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the logging-in dialog and shows a timeout message; the user stays
                        // on the form and can retry.
                        if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                            if (noticeDialog != null) {
                                noticeDialog.dismiss();
                            }
                            showMessageDialog(LoginActivity.this,
                                    getString(R.string.timeout_tryagain));
                        }
                    }
                }).setBackendListener(new GsonRequest.BackendListener<LoginResponse>() {
            @Override
            public void beforeLoad(LoginResponse extResponse) {
            }

            @Override
            public void onLoad(LoginResponse extResponse) {
                if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                    }

                    if (extResponse != null) {
                        // Only status 1 counts as success; any other status, or a null response,
                        // shows the login-failed message.
                        if (extResponse.status == LoginResponse.STATUS_SUCCESS) {
                            boolean isNeedLink;
                            if (isApproval) {
                                isNeedLink = true;
                            } else {
                                // Outside approval mode, a non-empty pwURL sends the user to that
                                // address, tracked as a password change, and nothing is saved. A
                                // pwURL of null or "" gives isNeedLink true, so the normal sign-in
                                // continues.
                                isNeedLink = !(extResponse.pwURL != null && !extResponse.pwURL.isEmpty());
                            }
                            if (isNeedLink) {
                                if (isApproval) {
                                    Intent intent = new Intent(LoginActivity.this, ApproveActivity.class);
                                    // Approval passes the credentials it just sent, with cateType
                                    // 7, on to ApproveActivity instead of storing them.
                                    intent.putExtra("cateType", 7);
                                    intent.putExtra("username", userName);
                                    intent.putExtra("password", password);
                                    reachIntent(intent);
                                } else {
                                    //save fcm id and user id
                                    String deviceId = extResponse.data.deviceId;
                                    // A null device id is saved as an empty string, so the next
                                    // requestLogin picks the URL without a device id.
                                    String storedId = "";

                                    if (deviceId != null) {
                                        storedId = deviceId;
                                        FirebaseCrashlytics.getInstance().setUserId(deviceId);
                                    }
                                    // Saving the username is what makes onCreate jump straight to
                                    // HomeActivity on later launches.
                                    SharedPref.getInstance(LoginActivity.this).setValue("username", userName);
                                    SharedPref.getInstance(LoginActivity.this).setValue("password", password);
                                    SharedPref.getInstance(LoginActivity.this).setValue("DeviceId", storedId);

                                    //goto home
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    intent.putExtra("extra_check_adv", true);
                                    intent.putExtra("extra_notification", false);
                                    reachIntent(intent);
                                }

                            } else {
                                sendTrackerEvent(getString(R.string.appcenter_screen_language_selection),
                                        getString(R.string.appcenter_change_pw), null);
                                reachBrowser(extResponse.pwURL);
                            }
                        } else {
                            showMessageDialog(LoginActivity.this,
                                    getString(R.string.login_data_fail_tryagain));
                        }
                    } else {
                        showMessageDialog(LoginActivity.this,
                                getString(R.string.login_data_fail_tryagain));
                    }
                }
            }
        });
        request.addParam("username", userName).addParam("password", password);
        VolleySingleton.getInstance(LoginActivity.this).addQueue(request);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.login2;
    }

    /**
     * Filled by Gson from the login response through the TypeToken in requestLogin; onLoad
     * compares its status with STATUS_SUCCESS.
     */
    private class LoginResponse {
        private static final int STATUS_SUCCESS = 1;
        public LoginData data;
        public int status;
        public String pwURL;
        public String error;
    }


}
