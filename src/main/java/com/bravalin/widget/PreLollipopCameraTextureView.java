/*
 * Shows the back camera's preview on a texture through the android.hardware.Camera API and scans
 * the frames for barcodes with ZXing. openCamera(Activity) enables an orientation listener and
 * either opens the camera at once or waits for the surface texture listener. The private
 * openCamera then starts a background HandlerThread, sizes the view, sets the display rotation and
 * starts the preview. While scanning, each preview frame is stored in decodeBuffer and decoded on
 * the background thread, and a newly read text is handed to the UI thread. closeCamera stops the
 * preview, releases the camera and ends the thread.
 */
package com.bravalin.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class PreLollipopCameraTextureView extends CameraTextureView {

    private static final String TAG = "BeforeCameraTextureView";

    private Activity activity;
    private Camera camera;

    private Camera.CameraInfo backCameraInfo;
    private Camera.Size previewSize;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    private OrientationEventListener orientationEventListener;

    /**
     * Last reported result. A repeat of its text is not reported again, and it is cleared whenever
     * a frame yields no code.
     */
    private Result prevResult;
    private byte[] previewBuffer;
    private byte[] decodeBuffer;
    /**
     * Divisor for the decoded crop. openCamera raises a reported zoom of 0 to 1.
     */
    private int zoom;
    private MultiFormatReader reader = new MultiFormatReader();
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            int width = previewSize.width;
            int height = previewSize.height;

            // Example: a 1280x720 preview with zoom 2 gives a 640x360 crop starting at (320, 180),
            // the centre quarter of the frame.
            int dataWidth = width / zoom;
            int dataHeight = height / zoom;

            byte[] data = decodeBuffer;

            // Decode only the centered region matching the current zoom
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    (width - dataWidth) / 2, (height - dataHeight) / 2, dataWidth, dataHeight, false);
            HybridBinarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap bitmap = new BinaryBitmap(binarizer);
            try {
                Result result = reader.decode(bitmap);
                if (result != null) {
                    // Only a text that differs from the last reported one is sent, so a code held
                    // in front of the camera fires once until a frame without a code resets
                    // prevResult.
                    if (prevResult == null || !result.getText().equals(prevResult.getText())) {
                        prevResult = result;
                        // This runnable runs on the background handler thread, so the result is
                        // passed to the UI thread for the callback.
                        activity.runOnUiThread(new CallbackRunnable(PreLollipopCameraTextureView.this, result));
                    }
                }
            } catch (NotFoundException | NullPointerException exception) {
                prevResult = null;
            }
        }
    };

    public PreLollipopCameraTextureView(Context context) {
        this(context, null);
    }

    public PreLollipopCameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreLollipopCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void openCamera(Activity activity) {
        this.activity = activity;
        // The listener is created only on the first call; each call enables it again, as
        // closeCamera disables it.
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                private int mOrientation;
                @Override
                public void onOrientationChanged(int orientation) {
                    final int currentOrientation = mOrientation;
                    // Sorts the angle into four 90-degree bands centred on 0, 90, 180 and 270
                    // degrees, stored as 0 to 3. For example, 320 gives 0 and 300 gives 3, and an
                    // unknown orientation (-1) falls to the last branch.
                    if (orientation >= 315 || orientation < 45) {
                        if (currentOrientation != 0) {
                            mOrientation = 0;
                        }
                    } else if (orientation >= 45 && orientation < 135) { // LANDSCAPE
                        if (currentOrientation != 1) {
                            mOrientation = 1;
                        }
                    } else if (orientation >= 135 && orientation < 225) {
                        if (currentOrientation != 2) {
                            mOrientation = 2;
                        }
                    } else { // LANDSCAPE INVERTED
                        if (currentOrientation != 3) {
                            mOrientation = 3;
                        }
                    }
                }
            };
        }
        // enable is skipped when the device has no sensor that can report orientation.
        if (orientationEventListener.canDetectOrientation())
            orientationEventListener.enable();
        // If the texture is ready, the camera opens now with the view's size; otherwise opening
        // waits for onSurfaceTextureAvailable.
        if (isAvailable()) {
            openCamera(getWidth(), getHeight());
        } else {
            setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Needs camera and backCameraInfo from the private openCamera and the activity from
     * openCamera(Activity).
     */
    public void cameraDisplayRotation() {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Sensor angle minus display angle, kept in 0..359. A sensor mounted at 90 gives 90 on a
        // ROTATION_0 display and 0 on ROTATION_90.
        int result = (backCameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            closeCamera();
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // camera is closed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private void openCamera(int width, int height) {
        // Started before the camera opens so the preview callback has a handler to post decode
        // work to.
        startBackgroundThread();
        try {
            // Any RuntimeException from the lookup or from Camera.open is caught here, including
            // the one raised when getBackCamera returns null.
            Pair<Camera.CameraInfo, Integer> backCamera = getBackCamera();
            int backCameraId = backCamera.second;
            backCameraInfo = backCamera.first;
            camera = Camera.open(backCameraId);
        } catch (RuntimeException exception) {
            // No usable back camera; reported below
        }

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            previewSize = parameters.getPreviewSize();
            zoom = parameters.getZoom();
            // The crop in decodeRunnable divides by zoom, so a reported zoom of 0 is treated as 1.
            if(zoom == 0) zoom = 1;

            previewBuffer = new byte[previewSize.width * previewSize.height * 3 / 2];

            // Preview sizes are landscape-shaped, so in portrait the width and height are swapped
            // to match the rotated picture.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setAspectRatio(previewSize.width, previewSize.height);
            } else {
                setAspectRatio(previewSize.height, previewSize.width);
            }
            cameraDisplayRotation();

            // The callback and texture are attached before startPreview. getSurfaceTexture is
            // available here because this method runs only once the texture is ready.
            try {
                camera.setPreviewCallback(previewCallback);
                camera.setPreviewTexture(getSurfaceTexture());
                camera.startPreview();
            } catch (IOException exception) {
                handleError(101);
            }
        } else {
            handleError(101);
        }
    }

    /**
     * Returns the first back-facing camera's info and id, scanning ids from 0, or null if none
     * faces back. The one CameraInfo object is refilled at each step and returned as is.
     */
    private Pair<Camera.CameraInfo, Integer> getBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraId = 0, count = Camera.getNumberOfCameras(); cameraId < count; cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return new Pair<>(info, cameraId);
            }
        }
        return null;
    }

    @Override
    public void closeCamera() {
        if (orientationEventListener != null) orientationEventListener.disable();
        // The preview and callback are stopped before release so no frames arrive for a released
        // camera. Nulling camera marks it closed for later calls.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            try {
                camera.setPreviewTexture(null);
            } catch (IOException exception) {
                Log.e(TAG, "IO Exception", exception);
            }
            camera.release();
            camera = null;
        }
        // Called even when no camera was opened; it does nothing if the thread was never started.
        stopBackgroundThread();
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped unless scanning is on and the background thread is running. Each
            // frame replaces decodeBuffer, so the runnable decodes whichever frame is newest when
            // it runs.
            if (isScanning && backgroundHandler != null) {
                decodeBuffer = data;
                backgroundHandler.post(decodeRunnable);
            }
        }
    };

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quit drops pending decode posts, and join waits for a running decode to end. The
            // fields are cleared only after join returns.
            backgroundThread.quit();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
