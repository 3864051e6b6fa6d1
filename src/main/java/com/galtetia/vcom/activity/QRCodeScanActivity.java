/*
 * Scans QR codes from a camera preview while keeping the screen on. The camera opens and scanning
 * starts in onResume, and the camera closes in onPause, so each pause needs a matching resume to
 * scan again. A found code stops scanning and starts a GetVideoInfo task with the stored username,
 * password, and code text. A camera error shows a dialog that closes the screen when dismissed.
 */
package com.galtetia.vcom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.galtetia.vcom.R;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.galtetia.vcom.utils.GetVideoInfo;
import com.bravalin.widget.CameraTextureView;
import com.bravalin.widget.PreLollipopCameraTextureView;

public final class QRCodeScanActivity extends WeComActivity implements CameraTextureView.QrCodeEventListener {

    private static final String TAG = "QRCodeScanActivity";
    private String unitId;
    private String passId;
    private String facilityId;
    private Result result;

    private PreLollipopCameraTextureView cameraTextureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout is set directly here, not through getLayoutResId.
        setContentView(R.layout.activity_qrcode_scan_lollipop);

        cameraTextureView = findViewById(R.id.preview_view);
        cameraTextureView.setQrCodeEventListener(this);

        View cancelBtn = findViewById(R.id.btn_qrcode_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTrackerEvent(getString(R.string.appcenter_screen_training), getString(R.string.appcenter_scan_qrcode), null);
        // The camera is reopened on every resume because onPause closes it.
        cameraTextureView.openCamera(this);
        cameraTextureView.setScanning(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        cameraTextureView.closeCamera();
    }


    @Override
    public void onError(int cause) {
        // Any error cause gets the same message; dismissing the dialog in any way finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.camera_can_not_be_used));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }


    @Override
    public void qrcodeFound(Result result) {
        // Scanning stops first, so each scan session reports only the first code it finds.
        cameraTextureView.setScanning(false);
        Log.d(TAG,result.getText());
        if(result != null){
            GetVideoInfo getVideoInfo = new GetVideoInfo(this);
            // Argument order is username, password, then the scanned text; empty strings are sent
            // when no credentials are stored.
            String[] cmd = new String[3];
            cmd[0] = SharedPref.getInstance(this).getValue("username", "");
            cmd[1] = SharedPref.getInstance(this).getValue("password", "");
            cmd[2] = result.getText();
            getVideoInfo.execute(cmd);
        }
    }

}
