/*
 * Robolectric tests that drive the app screen by screen through the phone and server helpers of
 * AppTest, for the QR scanner, bookmarks, staff video upload and pinch zoom on notice and exam
 * images. Every test logs in, directly or through openScanner, then moves by view id names and
 * waits for the expected activity. Checks read the phone's screen description, Robolectric shadows
 * (permissions, sensor listeners, dialogs) or the server's own answers fetched with ask, so a
 * change made in the app is confirmed where it landed. The helpers find rows by title, return home
 * and synthesise a two-finger spread.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravalin.widget.TouchImageView;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.NoticeDetailsActivity;
import com.galtetia.vcom.activity.QRCodeScanActivity;
import com.galtetia.vcom.activity.TrainingActivity;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.activity.exam.ExamPreviewActivity;
import com.galtetia.vcom.activity.history.HistoryListActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.activity.sharing.SharingActivity;
import com.galtetia.vcom.activity.sharing.SharingUploadVideoActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.CombineObj;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The jobs that rest on the device parts and the utilities: the QR scanner, bookmarks, video upload
 * and zoomable images.
 */
public class DeviceJobsTest extends AppTest {

    /** Position of the row with the given title in the list on view. */
    private int row(String title) {
        // Reads the shared adapter from CombineObjAdapter.getInstance rather than the ListView, so
        // it only matches what is on view while that adapter backs the list shown. A folder row
        // matches on its folder name, any other row on vn.name; the first match wins.
        CombineObjAdapter adapter = CombineObjAdapter.getInstance(phone.context);
        for (int i = 0; i < adapter.getCount(); i++) {
            CombineObj o = adapter.getItem(i);
            if (title.equals(o.folder != null ? o.folder.folderName : o.vn.name)) return i;
        }
        // Callers such as uploadedVideoIsListedInItsFolder rely on this throw as their assertion
        // that a title is listed.
        throw new AssertionError("no row " + title + " on view: " + phone.describe());
    }

    /**
     * Fetches server.baseUrl() plus path and returns the whole body as UTF-8; the stream closes
     * even when reading fails. Tests use it both to read answers and, ignoring the result, to
     * change server state such as a password.
     */
    private String ask(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private boolean shows(int string) {
        return phone.describe().contains(phone.context.getString(string));
    }

    /** Goes back to the home screen, past the weekly banner it may show on resume. */
    private void backHome() {
        // Each pass settles 300 ms and stops as soon as HomeActivity is current; otherwise it
        // presses back, at most five times. The closing waitFor fails the test if five presses
        // were not enough.
        for (int i = 0; i < 5 && !(phone.settle(300).current() instanceof HomeActivity); i++) phone.back();
        phone.waitFor(HomeActivity.class);
    }

    /**
     * Callers grant CAMERA first: without it the qrcode tap only requests the permission and stays
     * on TrainingActivity, as scannerNeedsTheCameraAndRefusesOtherCodes shows, so the waitFor here
     * would not get the scanner.
     */
    private QRCodeScanActivity openScanner() {
        login();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter").tap("qrcode");
        return phone.waitFor(QRCodeScanActivity.class);
    }

    @Test
    public void qrCodeOpensThatVideo() throws Exception {
        shadowOf((Application) phone.context).grantPermissions(Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) phone.context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must exist before the scanner opens, so that exactly one listener can
        // be counted while it is on view.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openScanner();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        phone.showQrCode("201");
        phone.waitFor(VideoDetailsActivity.class);
        assertTrue(phone.describe(), phone.describe().contains("Leading a morning briefing"));
        // The scanner, once left, no longer follows the phone's turns.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void scannerNeedsTheCameraAndRefusesOtherCodes() throws Exception {
        login();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter").tap("qrcode");
        assertEquals(Manifest.permission.CAMERA, shadowOf(phone.current()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(phone.current() instanceof TrainingActivity);

        // After the grant, a second tap on qrcode opens the scanner, and an unknown code shows
        // qrcode_incorrect without leaving it.
        shadowOf((Application) phone.context).grantPermissions(Manifest.permission.CAMERA);
        phone.tap("qrcode").waitFor(QRCodeScanActivity.class);
        phone.showQrCode("no such video");
        assertTrue(phone.describe(), shows(R.string.qrcode_incorrect));
        assertTrue(phone.current() instanceof QRCodeScanActivity);
    }

    @Test
    public void scanWithoutConnectionAsksToTryAgain() throws Exception {
        shadowOf((Application) phone.context).grantPermissions(Manifest.permission.CAMERA);
        openScanner();
        // Connectivity is cut only after the scanner is open, so only the lookup of the scanned
        // code meets a Wi-Fi network reported as disconnected.
        shadowOf((ConnectivityManager) phone.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        phone.showQrCode("201");
        assertTrue(phone.describe(), shows(R.string.timeout_tryagain));
    }

    @Test
    public void scannerWithoutBackCameraSaysSoAndCloses() {
        // Removes every camera Robolectric reports, so no back camera can be found.
        ShadowCamera.clearCameraInfo();
        shadowOf((Application) phone.context).grantPermissions(Manifest.permission.CAMERA);
        openScanner();
        // The preview surface comes up and the view looks for a back camera.
        ((TextureView) phone.find("preview_view")).getSurfaceTextureListener().onSurfaceTextureAvailable(null, 480, 640);
        phone.settle(500);
        assertTrue(phone.describe(), shows(R.string.camera_can_not_be_used));
        phone.back().waitFor(TrainingActivity.class);
    }

    @Test
    public void bookmarkToggleReachesTheServer() throws Exception {
        login();
        phone.tap("btn_news").settle(500);
        // Opening the notice first puts it in the viewed history that the bookmark is toggled
        // from.
        phone.row("lv_vn_content", row("Office move notice")).waitFor(NoticeDetailsActivity.class);
        backHome();
        phone.tap("btn_history").waitFor(HistoryListActivity.class);
        phone.tap("btn_viewed").settle(500);
        ListView list = (ListView) phone.find("lv_vn_content");
        // The row is built afresh with a null convert view and never attached; clicking its
        // bookmark icon still runs the listener the adapter set, and the server is then expected
        // to hold the bookmark.
        list.getAdapter().getView(row("Office move notice"), null, list).findViewById(R.id.iv_notice_bookmark).performClick();
        phone.settle(1000);
        boolean bookmarked = false;
        // Asks the server for staff01's history and ORs over every entry, so the test passes if
        // any entry with id 101, expected to be the notice opened above, is bookmarked.
        for (JsonElement e : JsonParser.parseString(ask("api/myHistory?username=staff01&password=pass01"))
                .getAsJsonObject().getAsJsonArray("data")) {
            bookmarked |= e.getAsJsonObject().get("id").getAsInt() == 101 && e.getAsJsonObject().get("isBookmark").getAsBoolean();
        }
        assertTrue(bookmarked);
    }

    @Test
    public void uploadedVideoIsListedInItsFolder() throws Exception {
        login();
        phone.tap("btn_staffsharing").waitFor(SharingActivity.class);
        // From inside a folder, whose list holds videos: the upload goes to that folder, the first choice.
        phone.settle(500).row("lv_category_folder", row("Staff videos")).settle(500);
        phone.tap("btn_ul_video").waitFor(SharingUploadVideoActivity.class);
        phone.tap("btn_browse").pickVideo();
        phone.type("et_Name", "Lift safety").type("et_description", "Two minutes on lifts");
        // Index 0 of the folder spinner is the current folder; the ok press that follows answers
        // the dialog submit shows.
        phone.select("sp_select_folder", 0).tap("btn_submit");
        phone.button("ok").settle(1500);
        assertTrue(phone.describe(), shows(R.string.upload_success));
        // The progress bar followed the bytes written, up to the whole body.
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog shown; if none was shown, progress stays null and the next
        // line fails with a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        // 100 is ProgressDialog's default maximum, so the bar reached its end.
        assertEquals(100, progress.getProgress());
        phone.button("ok").waitFor(SharingActivity.class);
        phone.settle(500);
        row("Lift safety");
    }

    @Test
    public void uploadsOfUnknownOrRefusedUsersFail() throws Exception {
        login();
        phone.tap("btn_staffsharing").waitFor(SharingActivity.class);
        phone.settle(500).tap("btn_ul_video").waitFor(SharingUploadVideoActivity.class);
        phone.tap("btn_browse").pickVideo();
        phone.type("et_Name", "Lift safety").type("et_description", "Two minutes on lifts");
        // A second pick of another format is refused, and leaves no video to send.
        phone.tap("btn_browse").pickVideo("video/3gpp").button("ok").tap("btn_submit").settle(300);
        assertTrue(phone.describe(), shows(R.string.plz_select_video));
        // A fresh pick of the default format gives the form a video again before the password
        // changes.
        phone.button("ok").tap("btn_browse").pickVideo();
        // The password is changed elsewhere while the form is open.
        ask("page/resetPw?user=staff01&old=pass01&new=other01");
        // Submit now sends the old password: the server refuses, the app shows
        // login_data_fail_tryagain, and a search with the new password must not find the title, so
        // nothing was stored.
        phone.tap("btn_submit").button("ok").settle(1500);
        assertTrue(phone.describe(), shows(R.string.login_data_fail_tryagain));
        assertFalse(ask("api/search?username=staff01&password=other01&searchVal=Lift").contains("Lift safety"));
        phone.button("ok").waitFor(LoginActivity.class);

        // staff02's password is reset on the server before logging in with the new one; backHome
        // then clears anything shown before the home screen.
        ask("page/resetPw?user=staff02&old=pass02&new=other02");
        phone.type("editTextLoginID", "staff02").type("editTextLoginPassword", "other02").tap("imageBtnSubmit");
        backHome();
        phone.tap("btn_staffsharing").waitFor(SharingActivity.class);
        phone.settle(500).tap("btn_ul_video").settle(500);
        // staff02 may not upload: the button shows no_permission_upload and the upload form does
        // not open.
        assertTrue(phone.describe(), shows(R.string.no_permission_upload));
        assertTrue(phone.current() instanceof SharingActivity);
    }

    /** Spreads two fingers apart on the view and gives the zoom of its image matrix before and after. */
    private float[] pinch(ImageView view) {
        float[] before = new float[9];
        float[] after = new float[9];
        view.getImageMatrix().getValues(before);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
        }
        // Eight events: first finger down, second finger down (pointer index 1 shifted into the
        // action), four moves, second finger up, first finger up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int k = 0; k < actions.length; k++) {
            // Half the gap between the fingers is 100 + 60 × clamp(k − 1, 0, 4): 100 px for both
            // downs, then 160, 220, 280 and 340 px, held at 340 for both ups, so the gap grows
            // from 200 to 680 px, 3.4 times.
            float half = 100 + 60 * Math.max(0, Math.min(k - 1, 4));
            coords[0].x = cx - half;
            coords[1].x = cx + half;
            coords[0].y = coords[1].y = cy;
            // The single-finger DOWN and UP carry one pointer; every other event carries both,
            // matching the pointers down at that moment.
            int count = k == 0 || k == actions.length - 1 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, actions[k], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.getImageMatrix().getValues(after);
        return new float[]{before[Matrix.MSCALE_X], after[Matrix.MSCALE_X]};
    }

    @Test
    public void noticeImageOpensZoomable() {
        login();
        phone.tap("btn_news").settle(500);
        phone.row("lv_vn_content", row("Office move notice")).waitFor(NoticeDetailsActivity.class);
        phone.tap("iv_pager_content").settle(1000);
        TouchImageView image = (TouchImageView) phone.find("tiv_content_image");
        assertNotNull(image.getDrawable());
        float[] zoom = pinch(image);
        // The spread must raise the scale by more than half; the message shows both values.
        assertTrue(zoom[0] + " -> " + zoom[1], zoom[1] > zoom[0] * 1.5f);
    }

    @Test
    public void examPagesOpenZoomable() {
        login();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter").row("lv_main_folder", row("Safety exam")).waitFor(ExamPreviewActivity.class);
        phone.settle(1000);
        TouchImageView page = (TouchImageView) phone.find("tiv_content");
        assertNotNull(page.getDrawable());
        float[] zoom = pinch(page);
        assertTrue(zoom[0] + " -> " + zoom[1], zoom[1] > zoom[0] * 1.5f);
    }
}
