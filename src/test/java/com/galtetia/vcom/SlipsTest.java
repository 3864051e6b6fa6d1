/*
 * Drives the app under Robolectric against the test server to check three behaviours from start to
 * finish. The first resolves a relative request URL against the default domain and adds the
 * default login params. The second is the daily password-reset check, which logs a user out. The
 * third covers the home screen's new-item dots and counts. Each test changes shared state (request
 * defaults, stored preferences) and polls with phone.settle until the screen reaches the expected
 * state, so assertions run only after asynchronous loads finish.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bravalin.volley.Request;
import com.bravalin.volley.TextRequest;
import com.bravalin.volley.VolleySingleton;
import com.galtetia.vcom.activity.BrowserActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.NewsInstantActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.Test;

/** The three slips of issue 7, each through the job it spoils. */
public class SlipsTest extends AppTest {

    /** The resource a view's background was made from. */
    static int background(View v) {
        // Compares by resource id rather than by drawable object: the Robolectric shadow records
        // which resource the background was created from, so the polling loops below can wait for
        // one particular selector.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void relativeUrlGetsTheDefaultDomainAndItsParams() {
        // A path with no scheme, such as api/inboxCount, is expected to be prefixed with this
        // domain; the finally block resets it to empty because Request holds it statically and
        // later tests would otherwise inherit it.
        Request.setDefaultDomain(server.baseUrl());
        VolleySingleton queue = VolleySingleton.getInstance(phone.context);
        // The request below sets no credentials itself, so an answer with status 1 shows that the
        // queue's default params were added to it; the queue is a singleton, hence their removal
        // in finally.
        queue.putDefaultParam("username", "staff01");
        queue.putDefaultParam("password", "pass01");
        try {
            // A one-element array so the anonymous listener can hand the answer back; the loop
            // below polls it until it is non-null.
            String[] answer = new String[1];
            TextRequest request = new TextRequest("api/inboxCount");
            request.setBackendListener(new TextRequest.BackendListener() {
                public void beforeLoad(String s) { }
                public void onLoad(String s) { answer[0] = s; }
            });
            queue.addQueue(request);
            // Waits at most 50 rounds of settle(100), stopping early once onLoad has stored an
            // answer.
            for (int i = 0; i < 50 && answer[0] == null; i++) phone.settle(100);
            assertNotNull("no answer from " + request.getUrl(), answer[0]);
            assertTrue(answer[0], answer[0].contains("\"status\":1") && answer[0].contains("NonCompletedCount"));
        } finally {
            Request.setDefaultDomain("");
            queue.removeDefaultParam("username");
            queue.removeDefaultParam("password");
        }
    }

    @Test
    public void userWhoMustChangePasswordIsLoggedOutOncePerDay() {
        SharedPref pref = SharedPref.getInstance(phone.context);
        pref.setValue("username", "staff02");
        pref.setValue("password", "pass02");
        // Checked less than a day ago: the home screen stays.
        pref.setValue("checkResetTime", System.currentTimeMillis() - 60_000L);
        // The training count becoming visible marks that the home screen's data has loaded; the
        // extra settle(500) gives any reset redirect time to happen before asserting that none
        // did.
        TextView training = phone.launch().waitFor(HomeActivity.class).findViewById(R.id.tv_training_count);
        for (int i = 0; i < 100 && training.getVisibility() != View.VISIBLE; i++) phone.settle(100);
        phone.settle(500);
        assertTrue(phone.describe(), phone.current() instanceof HomeActivity);

        // A day later the server names the reset page: logged out, the page opens.
        pref.setValue("checkResetTime", System.currentTimeMillis() - 25 * 3600_000L);
        ((HomeActivity) phone.current()).onRefresh();
        // 25 hours back is 90,000,000 ms, more than the 86,400,000 ms of a day, so the refresh
        // runs the check again; the page opened is the server base plus page/resetPw with the
        // stored user as parameter.
        BrowserActivity page = phone.waitFor(BrowserActivity.class);
        assertEquals(server.baseUrl() + "page/resetPw?user=staff02",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        // Logging out clears the stored username, so the empty default comes back.
        assertEquals("", pref.getValue("username", ""));
        // Closing the reset page leads to login rather than home, because the user is no longer
        // logged in.
        phone.tap("btn_action_close").waitFor(LoginActivity.class);
    }

    @Test
    public void redDotsAndCountsComeFromLastUpdateAndClearWhenOpened() {
        HomeActivity home = login();
        View news = home.findViewById(R.id.btn_news);
        // Waits up to 100 rounds of settle(100) for the news button to switch to its new-item
        // selector once the last-update answer has been applied.
        for (int i = 0; i < 100 && background(news) != R.drawable.icon_instant_new_selector; i++) phone.settle(100);
        assertEquals(R.drawable.icon_instant_new_selector, background(home.findViewById(R.id.btn_news)));
        assertEquals(R.drawable.icon_train_new_selector, background(home.findViewById(R.id.btn_cattrain)));
        // The counts 4 and 2 are what the test server's seed data yields for this user.
        assertEquals("4", ((TextView) home.findViewById(R.id.tv_training_count)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_questionnaire_count)).getText().toString());
        // Opening News tells the server, so its dot is gone on the next refresh; the others stay.
        phone.tap("btn_news").waitFor(NewsInstantActivity.class);
        // Going back to the home screen leads to the next refresh; the loop below then waits up to
        // 50 rounds for the news selector to lose its dot.
        phone.settle(500).back();
        for (int i = 0; i < 50 && background(news) != R.drawable.icon_instant_selector; i++) phone.settle(100);
        assertEquals(R.drawable.icon_instant_selector, background(news));
        // The manager dot stays, since opening News marks only its own category as seen.
        assertEquals(R.drawable.icon_manager_new_selector, background(home.findViewById(R.id.btn_catmanager)));
    }
}
