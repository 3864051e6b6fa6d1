package com.bravalin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.google.zxing.Result;

/**
 * A camera preview that scans for QR codes. It keeps the preview's aspect ratio and reports
 * decoded codes and camera errors to its QrCodeEventListener on the UI thread.
 */
public abstract class CameraTextureView extends TextureView {

    protected boolean isScanning;
    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private QrCodeEventListener qrCodeEventListener;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void openCamera(Activity activity);

    public abstract void closeCamera();

    /**
     * Takes effect on the next layout; a zero in either size fills the space given.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    public void setScanning(boolean scanning) {
        isScanning = scanning;
    }

    public void setQrCodeEventListener(QrCodeEventListener listener) {
        qrCodeEventListener = listener;
    }

    protected void handleError(final int cause) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                qrCodeEventListener.onError(cause);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }

    public interface QrCodeEventListener {
        void onError(int cause);

        void qrcodeFound(Result result);
    }

    /**
     * Hands a decoded code to the view's listener; posted to the UI thread by the subclasses.
     */
    protected static class CallbackRunnable implements Runnable {

        private final CameraTextureView view;
        private final Result result;

        public CallbackRunnable(CameraTextureView view, Result result) {
            this.view = view;
            this.result = result;
        }

        @Override
        public void run() {
            view.qrCodeEventListener.qrcodeFound(result);
        }
    }
}
