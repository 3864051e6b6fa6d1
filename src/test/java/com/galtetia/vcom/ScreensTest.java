/*
 * Drives the app's launcher, push, history, player, banner and web screens through a Phone, much
 * as a user would, then checks the activity stack, the texts on view and the URLs the WebViews
 * loaded. It also reads the server's own answers through ask, so a test can see what the app
 * changed there. Most tests call login() first. The helpers ids and folders read the list shared
 * by the CombineObjAdapter instance, and tap positions for rows are computed from that list. Waits
 * are loops of settle calls with an upper bound, so a screen that never shows fails an assertion
 * instead of hanging.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import com.android.volley.toolbox.NetworkImageView;
import com.galtetia.vcom.activity.FullScreenAdActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.OpeningActivity;
import com.galtetia.vcom.activity.PlayerActivity;
import com.galtetia.vcom.activity.QuestionnaireActivity;
import com.galtetia.vcom.activity.TrainingActivity;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.activity.WebDetailActivity;
import com.galtetia.vcom.activity.history.HistoryListActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.activity.web.NotificationInAppActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/**
 * The launcher, push-notification, history, player, banner and web-page screens, driven as a user
 * would from launch or from the home screen, checked against what they show and what the server
 * now holds.
 */
public class ScreensTest extends AppTest {

    // ---- the jobs ----

    @Test
    public void launchShowsSplashThenLogin() {
        // launch settles for only 300 ms, so the splash screen is still the one on view when it is
        // checked.
        phone.launch();
        assertTrue(phone.describe(), phone.current() instanceof OpeningActivity);
        // waitFor settles in 100 ms steps up to 100 times, which gives the splash about ten
        // seconds to hand over to the login screen.
        phone.waitFor(LoginActivity.class);
        assertEquals(View.VISIBLE, phone.find("editTextLoginID").getVisibility());
    }

    @Test
    public void storedLoginGoesHomeWhereBannerAndHrInfoOpen() {
        login();
        // The new Phone starts with an empty stack, so this launch can only reach home through
        // what login() left stored.
        relaunch();
        FullScreenAdActivity banner = phone.waitFor(FullScreenAdActivity.class);
        // The banner is started on top of the home screen, which stays at the bottom of the stack.
        assertTrue(phone.stack.get(0).controller.get() instanceof HomeActivity);
        NetworkImageView image = banner.findViewById(R.id.iv_banner);
        // The image loads while settle runs, so this polls up to 50 times before reading it. The
        // ratio is height over width: 640 / 360 is about 1.778, and the 0.02 tolerance accepts
        // 1.758 to 1.798.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) phone.settle(100);
        // The seed's banner is 360 x 640.
        assertEquals(640 / 360f, image.getDrawable().getIntrinsicHeight() / (float) image.getDrawable().getIntrinsicWidth(), 0.02);
        phone.tap("btn_close").waitFor(HomeActivity.class);
        phone.tap("btn_hr_info");
        WebDetailActivity hr = phone.waitFor(WebDetailActivity.class);
        // The address carries the logged-in user, staff01, as its query.
        assertEquals(server.baseUrl() + "page/hrInfo?user=staff01", shadowOf((WebView) hr.findViewById(R.id.webView1)).getLastLoadedUrl());
        // find looks in an open dialog first and then in the activity, so this checks the web
        // screen's own button.
        assertEquals(View.GONE, phone.find("btn_home").getVisibility());
    }

    @Test
    public void notificationOpensHistoryAndBackGoesHome() throws Exception {
        login();
        // push delivers the bundle straight to a freshly built messaging service. tapNotification
        // starts the newest notification's saved intent with no screen to return a result to.
        phone.push(message("1", "104")).tapNotification().waitFor(HistoryListActivity.class);
        // ids first waits for any progress dialog to close, so the list has been filled before it
        // is read.
        assertTrue(ids().contains(301));
        phone.back();
        home();
        // A message with no type still notifies, and its tap opens the app.
        Bundle plain = message("1", "104");
        // Only the type key is dropped; id, title and message stay as message() built them.
        plain.remove("type");
        phone.push(plain).tapNotification();
        home();
    }

    @Test
    public void notificationWithWebAddressOpensItsPage() throws Exception {
        login();
        // The query is compared character for character below, so the app must load it without
        // re-encoding the plus sign.
        String url = server.baseUrl() + "page/info?topic=Pay+day";
        phone.push(message("2", url)).tapNotification();
        NotificationInAppActivity page = phone.waitFor(NotificationInAppActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl());
        // The user's name and password are filled in for the company's server only.
        phone.back();
        // The previous page was closed by back, so waitFor has to find a new page started by the
        // second tap.
        phone.push(message("2", "https://news.example/pay?user=[username]&pw=[password]")).tapNotification().settle(500);
        page = phone.waitFor(NotificationInAppActivity.class);
        // Both placeholders come out empty for this outside host, while the rest of the address is
        // kept.
        assertEquals("https://news.example/pay?user=&pw=", shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }

    @Test
    public void historyListsInboxAndViewedAndStoresBookmark() throws Exception {
        login();
        phone.tap("btn_history").waitFor(HistoryListActivity.class);
        // The inbox items come before the viewed ones, in the order the list holds them.
        assertEquals(List.of(301, 302, 303, 304, 501, 502, 101, 102, 203, 801), ids());
        // The row position is the item's index in ids(); row builds that row's view and performs
        // the item click on it.
        phone.row("lv_vn_content", ids().indexOf(501));
        QuestionnaireActivity survey = phone.waitFor(QuestionnaireActivity.class);
        assertEquals(phone.context.getString(R.string.category_questionnaire), ((TextView) survey.findViewById(R.id.titleBar)).getText().toString());
        phone.back().waitFor(HistoryListActivity.class);
        phone.tap("btn_viewed");
        // After the switch, only item 501, the one just opened, is listed.
        assertEquals(List.of(501), ids());
        ListView list = (ListView) phone.find("lv_vn_content");
        View row = list.getAdapter().getView(0, null, list);
        // Each icon is clicked only if it has a listener, so the test does not depend on which of
        // the two the row uses.
        for (int id : new int[]{R.id.iv_video_bookmark, R.id.iv_notice_bookmark}) {
            if (row.findViewById(id).hasOnClickListeners()) row.findViewById(id).performClick();
        }
        // Each ask is a new HTTP request, so this polls the server up to 50 times until the
        // bookmark is stored.
        for (int i = 0; i < 50 && !ask("api/myHistory").contains("\"isBookmark\":true"); i++) phone.settle(100);
        assertTrue(ask("api/myHistory").contains("\"id\":501") && ask("api/myHistory").contains("\"isBookmark\":true"));
    }

    @Test
    public void videoFromCategoryPlaysToTheEndThenClosesOrOpensItsQuestionnaire() throws Exception {
        login();
        openTraining();
        play(303);
        // No questionnaire: the player closes, and the server, told of the end, drops the item from the inbox.
        phone.waitFor(TrainingActivity.class);
        assertTrue(ask("api/inbox").contains("\"id\":301") && !ask("api/inbox").contains("\"id\":303"));
        // Now on a wifi-only device, which has no mobile network at all.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) phone.context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Setting the mobile entry to null leaves the device with no mobile network, and wifi is
        // made the active one.
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setActiveNetworkInfo(wifi);
        play(301);
        QuestionnaireActivity quiz = phone.waitFor(QuestionnaireActivity.class);
        // startsWith leaves room for any further parameters after currentAttemp.
        assertTrue(shadowOf((WebView) quiz.findViewById(R.id.webView1)).getLastLoadedUrl()
                .startsWith(server.baseUrl() + "page/quiz?id=301&Username=staff01&currentAttemp=0"));
    }

    // ---- the rules and branches they rest on ----

    @Test
    public void playerTimeBarIsLockedUnlessTheItemAllowsSeeking() throws Exception {
        // The same player is checked twice, first with seeking locked and then with it allowed.
        for (boolean allowed : new boolean[]{false, true}) {
            PlayerView view = player(allowed, "", false).findViewById(R.id.player_view);
            DefaultTimeBar bar = view.findViewById(R.id.exo_progress);
            // Under Robolectric the clip may play through at once: scrub whenever the bar can seek.
            for (int i = 0; i < 100 && (view.getPlayer().getDuration() <= 0 || bar.getWidth() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            long before = view.getPlayer().getCurrentPosition(), duration = view.getPlayer().getDuration();
            // The touch lands on the far side of the current position. For example, with a width
            // of 400 it is x = 20 when past half the clip, otherwise x = 380, so any seek moves
            // more than half the duration.
            int x = before > duration / 2 ? bar.getWidth() / 20 : bar.getWidth() * 19 / 20, y = bar.getHeight() / 2;
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            // A jump of more than half the duration counts as a seek, and one is expected only
            // when allowed.
            assertEquals(allowed, Math.abs(view.getPlayer().getCurrentPosition() - before) > duration / 2);
            // The test waits for the player to close, so the next round starts on an empty stack.
            for (int i = 0; i < 50 && !phone.stack.isEmpty(); i++) phone.settle(100);
        }
    }

    @Test
    public void completedItemClosesThePlayerWithoutItsQuestionnaire() {
        // The player is started straight onto an empty stack, so an empty stack afterwards means
        // it closed without starting the questionnaire.
        player(false, server.baseUrl() + "page/quiz?id=301", true);
        for (int i = 0; i < 100 && !phone.stack.isEmpty(); i++) phone.settle(100);
        assertTrue(phone.describe(), phone.stack.isEmpty());
    }

    @Test
    public void historyListAnswersNoServerAndLoginFailure() throws Exception {
        login();
        // With the server stopped, the history request fails and the screen should show the
        // connection error.
        server.stop();
        phone.tap("btn_history").waitFor(HistoryListActivity.class);
        phone.settle(1000);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.conn_fail_tryagain)));
        // A fresh server replaces the stopped one before the later requests.
        server = BackendServer.start();
        // The first back cancels the error dialog, because back cancels any dialog on view, and
        // the second closes the history screen.
        phone.back().back();
        home();
        // The password was changed elsewhere: the server now refuses the stored one.
        SharedPref.getInstance(phone.context).setValue("password", "changed elsewhere");
        phone.tap("btn_history").waitFor(HistoryListActivity.class);
        phone.settle(1000);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.login_data_fail_tryagain)));
        // Tapping ok leads back to login, and the stored username is expected to be cleared.
        phone.button(phone.context.getString(R.string.ok)).waitFor(LoginActivity.class);
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
    }

    // ---- helpers ----

    private void relaunch() {
        // With a null stream, the Phone prints no notes about outside intents or teardown errors.
        phone = new Phone(null);
        phone.launch();
        assertTrue(phone.describe(), phone.current() instanceof OpeningActivity);
    }


    private void openTraining() {
        home();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter");
        // The training list fills after a request, so this polls until it holds items.
        for (int i = 0; i < 50 && ids().isEmpty(); i++) phone.settle(100);
    }

    /** Opens the item of the training list and taps play, accepting the office-hours and data questions, till the player has started. */
    private void play(int id) {
        // Folder entries are counted by folders() and added to the item's index among items, so
        // the click lands on that item's row in the list.
        phone.row("lv_main_folder", ids().indexOf(id) + folders());
        phone.waitFor(VideoDetailsActivity.class);
        phone.tap("fl_playvideo");
        // Any positive button of an alert dialog is tapped, for up to 100 rounds, until the
        // details screen is no longer on top.
        for (int i = 0; i < 100 && phone.current() instanceof VideoDetailsActivity; i++) {
            Dialog d = phone.dialog();
            Button ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (ok != null && ok.getVisibility() == View.VISIBLE) {
                ok.performClick();
            }
            phone.settle(100);
        }
    }

    /** Starts the player as the video screen does, for a clip of the server. */
    private PlayerActivity player(boolean timebar, String questUrl, boolean completed) {
        Intent intent = new Intent(phone.context, PlayerActivity.class);
        intent.putExtra("extra_video_id", "401");
        intent.putExtra("extra_video_url", server.baseUrl() + "media/clip/v401.wav");
        intent.putExtra("extra_history_id", "1");
        intent.putExtra("extra_quest_url", questUrl);
        intent.putExtra("extra_cate_id", 4);
        intent.putExtra("extra_timebar", timebar);
        intent.putExtra("extra_is_completed", completed);
        // With no source screen and a request code of -1, the player's result goes nowhere. The
        // player is then the screen on view, and it is returned.
        phone.start(intent, null, -1);
        return (PlayerActivity) phone.current();
    }

    private int folders() {
        int n = 0;
        // This counts the entries that carry a folder.
        for (CombineObj o : CombineObjAdapter.getInstance(phone.context).getList()) if (o.folder != null) n++;
        return n;
    }

    /** The item ids of the list on view, in order. */
    private List<Integer> ids() {
        // The wait is up to five seconds for the dialog to close; after that the list is read as
        // it is.
        for (int i = 0; i < 50 && phone.dialog() != null; i++) phone.settle(100);
        List<Integer> ids = new ArrayList<>();
        for (CombineObj o : CombineObjAdapter.getInstance(phone.context).getList()) if (o.vn != null) ids.add(o.vn.id);
        return ids;
    }

    private Bundle message(String type, String id) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("id", id);
        data.putString("title", "News");
        data.putString("message", "Something new");
        return data;
    }

    private String ask(String api) throws Exception {
        // The seed user's name and password go in the query, and the whole response is read as
        // UTF-8 text.
        try (InputStream in = new URL(server.baseUrl() + api + "?username=staff01&password=pass01").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
