package com.galtetia.vcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.galtetia.vcom.fcm.FCMService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's part for the start runner and the tests, on Robolectric: launches the app
 * through its manifest, runs the activities it starts, types, taps, goes back, and holds the
 * phone's own parts (a back camera, a gallery with one video, push messages and their
 * notifications). It prints the screen on view and can save it as a PNG.
 */
public class Phone {

    /** One running screen, and where its result goes. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        Screen resultTo;
        int requestCode = -1;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    final Context context = ApplicationProvider.getApplicationContext();
    final List<Screen> stack = new ArrayList<>();
    /** Intents for screens outside the app (gallery, browser ...), with their request codes. */
    final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    final PrintStream out;

    public Phone(PrintStream out) {
        this.out = out;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Taps the app's icon: the launcher activity of the manifest. */
    public Phone launch() {
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), null, -1);
        return settle(300);
    }

    /** Lets the app run for a while: the main looper, its timers, the network and background work. */
    public Phone settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // While a progress dialog shows (a request on its way), it waits up to five seconds more.
        long limit = end + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end
                || (dialog() instanceof android.app.ProgressDialog && System.currentTimeMillis() < limit));
        return this;
    }

    /** Waits until the screen on view is of the given class, for at most ten seconds. */
    public <T extends Activity> T waitFor(Class<T> screen) {
        for (int i = 0; i < 100 && !screen.isInstance(current()); i++) settle(100);
        if (!screen.isInstance(current())) throw new AssertionError("expected " + screen.getSimpleName() + ", on view: " + describe());
        return screen.cast(current());
    }

    /** Starts what the app asked for and closes what it finished. */
    void follow() {
        Activity top = current();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        if (top != null) {
            ShadowActivity shadow = shadowOf(top);
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            while (shadow.getNextStartedActivity() != null) ;
        }
        Screen from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (ShadowActivity.IntentForResult s : started) {
            if (s.intent.getComponent() == null || !s.intent.getComponent().getPackageName().equals(context.getPackageName())) {
                outside.add(s);
                if (out != null) out.println("  (opens outside the app: " + s.intent + ")");
            } else {
                start(s.intent, from, s.requestCode);
            }
        }
        if (!started.isEmpty()) {
            // A screen may start the next one and finish in its onCreate: follow that first.
            follow();
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) close(i);
        }
    }

    void start(Intent intent, Screen from, int requestCode) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) destroy(stack.remove(stack.size() - 1));
                    break;
                }
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Screen screen = new Screen(Robolectric.buildActivity(cls, intent));
            if ((flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && from != null) {
                screen.resultTo = from.resultTo;
                screen.requestCode = from.requestCode;
            } else if (requestCode >= 0) {
                screen.resultTo = from;
                screen.requestCode = requestCode;
            }
            stack.add(screen);
            screen.controller.setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (below != null && stack.contains(below)) below.controller.stop();
    }

    void close(int index) {
        Screen screen = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
        destroy(screen);
        if (screen.resultTo != null && stack.contains(screen.resultTo)) {
            ShadowActivity finished = shadowOf(screen.controller.get());
            shadowOf(screen.resultTo.controller.get()).callOnActivityResult(
                    screen.requestCode, finished.getResultCode(), finished.getResultIntent());
        }
    }

    void destroy(Screen screen) {
        try {
            screen.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            if (out != null) out.println("  (" + e + ")");
        }
    }

    /** The dialog on view, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public View find(String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        Dialog d = dialog();
        View v = d != null ? d.findViewById(id) : null;
        if (v == null && current() != null) v = current().findViewById(id);
        if (v == null) throw new AssertionError("no view " + idName + " on view: " + describe());
        return v;
    }

    public Phone type(String idName, String text) {
        View v = find(idName);
        if (v instanceof SearchView) ((SearchView) v).setQuery(text, true);
        else ((EditText) v).setText(text);
        return settle(100);
    }

    public Phone tap(String idName) {
        find(idName).performClick();
        return settle(500);
    }

    /** Taps row pos of a list or grid. */
    public Phone row(String idName, int pos) {
        AdapterView<?> list = (AdapterView<?>) find(idName);
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
        return settle(500);
    }

    /** Picks entry pos of a spinner. */
    public Phone select(String idName, int pos) {
        ((AdapterView<?>) find(idName)).setSelection(pos);
        return settle(500);
    }

    /** Taps the button of the dialog on view that shows the given word (ok, cancel, ...). */
    public Phone button(String word) {
        Dialog d = dialog();
        if (d == null) throw new AssertionError("no dialog on view: " + describe());
        View v = findText(d.getWindow().getDecorView(), word);
        if (v == null) throw new AssertionError("no button " + word + " in the dialog: " + describe());
        v.performClick();
        return settle(500);
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    public Phone back() {
        Dialog d = dialog();
        if (d != null) d.cancel();
        else current().onBackPressed();
        return settle(500);
    }

    /** Holds a QR code with the given text before the back camera of the screen on view. */
    public Phone showQrCode(String text) throws Exception {
        TextureView view = (TextureView) find("preview_view");
        Field field = view.getClass().getDeclaredField("camera");
        field.setAccessible(true);
        if (field.get(view) == null && view.getSurfaceTextureListener() != null) {
            // The preview surface comes up, as the display would do on a phone.
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 480, 640);
        }
        Camera camera = (Camera) field.get(view);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // One NV21 frame: the luminance plane of the code, then neutral chroma.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = i >= size.width * size.height ? (byte) 128
                    : matrix.get(i % size.width, i / size.width) ? (byte) 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return settle(1500);
    }

    /** The user allows what the app asked for last (a permission request). */
    public Phone allow() {
        ShadowActivity.IntentForResult ask = outside.remove(outside.size() - 1);
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf((android.app.Application) context).grantPermissions(names);
        return settle(100);
    }

    /** Answers the gallery the app opened with one video of the phone. */
    public Phone pickVideo() throws IOException {
        return pickVideo("video/mp4");
    }

    public Phone pickVideo(String type) throws IOException {
        ShadowActivity.IntentForResult pick = outside.remove(outside.size() - 1);
        File video = new File(context.getCacheDir(), "clip.mp4");
        try (FileOutputStream os = new FileOutputStream(video)) {
            os.write(new byte[64 * 1024]);
        }
        ContentProvider gallery = new ContentProvider() {
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return type; }
            public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
                return ParcelFileDescriptor.open(video, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media.phone";
        gallery.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal("media.phone", gallery);
        Intent data = new Intent().setData(Uri.parse("content://media.phone/video/1"));
        shadowOf(current()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, data);
        return settle(500);
    }

    /** A push message with the given data arrives at the app's messaging service. */
    public Phone push(Bundle data) {
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return settle(100);
    }

    /** Taps the newest notification. */
    public Phone tapNotification() throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        start(intent, null, -1);
        return settle(500);
    }

    /** The screen on view: the activity, the texts it shows, and an open dialog. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append(a == null ? "(no screen)" : a.getClass().getSimpleName());
        if (a != null) texts(a.getWindow().getDecorView(), sb.append("\n  texts:"));
        Dialog d = dialog();
        if (d != null) texts(d.getWindow().getDecorView(), sb.append("\n  dialog:"));
        return sb.toString();
    }

    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Saves the screen on view, with its dialog, as a PNG (needs Robolectric's native graphics). */
    public void shoot(File png) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
