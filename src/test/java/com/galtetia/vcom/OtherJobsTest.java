/*
 * Drives the remaining screens end to end: search and its history, approvals, HR pages, the homely
 * web page, an exam with a retry, a questionnaire, a video comment, logout and the password pages.
 * Web content is tested without rendering: get fetches the HTML the server serves, link picks an
 * address out of it, and tapLink hands that address to the web view's client, returning null when
 * the app took it or the page text otherwise. The list helpers poll the app in 100 ms settles
 * until rows appear, and comments reads the server's stored comments by reflection because no
 * address lists them.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtetia.vcom.activity.ApproveActivity;
import com.galtetia.vcom.activity.BrowserActivity;
import com.galtetia.vcom.activity.CommentActivity;
import com.galtetia.vcom.activity.FullScreenAdActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.HomelyDetailsActivity;
import com.galtetia.vcom.activity.QRCodeScanActivity;
import com.galtetia.vcom.activity.QuestionnaireActivity;
import com.galtetia.vcom.activity.SearchActivity;
import com.galtetia.vcom.activity.TrainingActivity;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.activity.WebDetailActivity;
import com.galtetia.vcom.activity.exam.ExamDetailActivity;
import com.galtetia.vcom.activity.exam.ExamPreviewActivity;
import com.galtetia.vcom.activity.hr.HRDetailActivity;
import com.galtetia.vcom.activity.hr.JobListActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.sharedpref.SharedPref;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's remaining jobs through its screens: search, approvals, HR, homely, exam, questionnaire, comment, logout, passwords. */
public class OtherJobsTest extends AppTest {

    /** What the server gives for url (a page, as a web view would load it, or an API answer). */
    static String get(String url) throws IOException {
        // Opens url and returns the whole body as UTF-8; the stream closes even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The address of the link with the given text on a page. */
    static String link(String html, String text) {
        // Matches only the exact form <a href="...">text</a>, with double quotes and no other
        // attribute; the text is quoted so regex characters in it match literally, and the first
        // match wins.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue("no link " + text + " in " + html, m.find());
        return m.group(1);
    }

    /** Taps a link on the page of a web view: the app's client takes it, or the page loads. */
    String tapLink(WebView view, String url) throws IOException {
        // A true answer means the app's client handled the address itself, so the test settles 500
        // ms for what it started and returns null.
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            phone.settle(500);
            return null;
        }
        // Otherwise the load is recorded on the web view, and since the shadowed web view fetches
        // nothing, the page text is fetched separately for the next link.
        view.loadUrl(url);
        return get(url);
    }

    /** The address the web view of the screen on view was told to load. */
    String page(int webViewId) {
        // Reads the last address given to the web view of the current activity, so that screen
        // must be on view.
        return shadowOf((WebView) phone.current().findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The texts of the rows of a list on view. */
    List<String> rows(String listId) {
        AdapterView<?> list = (AdapterView<?>) phone.find(listId);
        List<String> texts = new ArrayList<>();
        // Each row is built afresh with a null convert view and all its texts collected by
        // Phone.texts, so rows off screen count too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            Phone.texts(list.getAdapter().getView(i, null, list), sb);
            texts.add(sb.toString());
        }
        return texts;
    }

    /** Lets the app run until the condition holds, for at most ten seconds. */
    void until(BooleanSupplier condition) {
        // At most 100 passes of 100 ms; on timeout it returns quietly, so the caller's assertion
        // reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) phone.settle(100);
    }

    /** The rows of a list once it shows n of them. */
    List<String> rows(String listId, int n) {
        // Returns the rows even if the count never reached n; callers check the size or content
        // themselves.
        until(() -> rows(listId).size() == n);
        return rows(listId);
    }

    /** The row of a category list that shows the content with the given name, once it is there. */
    int rowOf(String listId, String name) {
        // Up to 100 passes, settling 100 ms after each pass that finds nothing; folder rows, whose
        // vn is null, never match.
        for (int t = 0; t < 100; t++, phone.settle(100)) {
            Adapter adapter = ((AdapterView<?>) phone.find(listId)).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                CombineObj obj = (CombineObj) adapter.getItem(i);
                if (obj.vn != null && name.equals(obj.vn.name)) return i;
            }
        }
        throw new AssertionError("no row " + name + " on view: " + phone.describe());
    }

    /** The comments the server holds, without dates (no address of the server lists them). */
    String comments() throws Exception {
        // Depends on the server holding a field named backend whose comments field is a list of
        // JsonObject.
        Field field = server.getClass().getDeclaredField("backend");
        field.setAccessible(true);
        Object backend = field.get(server);
        field = backend.getClass().getDeclaredField("comments");
        field.setAccessible(true);
        List<String> all = new ArrayList<>();
        for (Object o : (List<?>) field.get(backend)) {
            // The deep copy keeps the server's stored comment intact when its date, which differs
            // each run, is removed for an exact comparison.
            JsonObject comment = ((JsonObject) o).deepCopy();
            comment.remove("date");
            all.add(comment.toString());
        }
        // List.toString of the JSON strings gives the "[{...}]" form compared in
        // scannedVideoTakesAComment.
        return all.toString();
    }


    @Test
    public void searchFindsContentsAndKeepsHistory() {
        login();
        phone.tap("btn_search").waitFor(SearchActivity.class);
        phone.type("shv_search", "safety");
        // safety matches three contents and cleaning one; an empty query shows the search history,
        // newest first.
        assertEquals(3, rows("lv_vn_content", 3).size());
        phone.type("shv_search", "cleaning");
        assertTrue(rows("lv_vn_content", 1).get(0).contains("Cleaning tips"));
        phone.type("shv_search", "");
        assertEquals(View.VISIBLE, phone.find("lv_search_history").getVisibility());
        assertEquals("[ | cleaning,  | safety]", rows("lv_search_history").toString());
        // An old search from the history runs again and becomes the newest.
        phone.row("lv_search_history", 1);
        assertEquals(3, rows("lv_vn_content", 3).size());
        phone.type("shv_search", "");
        assertEquals("[ | safety,  | cleaning]", rows("lv_search_history").toString());
        phone.type("shv_search", "nothing like this");
        // A query with no match fills no rows, so the test waits for the no_record dialog instead.
        until(() -> phone.dialog() != null);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.no_record)));
    }

    @Test
    public void searchRowsReusedFromOtherItemsShowOnlyTheirOwn() {
        login();
        phone.tap("btn_search").waitFor(SearchActivity.class);
        // Each search reuses the rows of "safety" before it: a video and exams with marks and an office.
        for (String[] s : new String[][]{{"audio", "Book review"}, {"photo", "Team photo"}, {"month", "Idea of the month"}, {"survey", "Uniform survey"}}) {
            phone.type("shv_search", "safety");
            // Waiting for a text of the safety results makes sure those rows exist to be reused by
            // the next search.
            until(() -> phone.describe().contains("First aid learning"));
            phone.type("shv_search", s[0]);
            until(() -> phone.describe().contains(s[1]));
            // Neither Pass 1 nor Safety Office from the reused safety rows may linger, and the
            // first row must not show the video overlay.
            assertFalse(phone.describe(), phone.describe().contains("Pass 1") || phone.describe().contains("Safety Office"));
            assertFalse(((AdapterView<?>) phone.find("lv_vn_content")).getChildAt(0).findViewById(R.id.iv_video_thumbnail_overlay).isShown());
        }
        // And the exams reuse the surveys' rows, with their reference numbers.
        phone.type("shv_search", "safety");
        until(() -> phone.describe().contains("First aid learning"));
        // Q-50 from a survey row must not stay on the reused exam row.
        assertFalse(phone.describe(), phone.describe().contains("Q-50"));
    }

    @Test
    public void approvalsListByCategoryAndOpenTheirPage() {
        login();
        // Approvals ask for the password again: the login screen opens with the ID filled in and
        // locked.
        phone.tap("btn_approve").waitFor(LoginActivity.class);
        EditText id = (EditText) phone.find("editTextLoginID");
        assertEquals("staff01", id.getText().toString());
        assertFalse(id.isEnabled());
        phone.type("editTextLoginPassword", "pass01").tap("imageBtnSubmit");
        phone.waitFor(ApproveActivity.class);
        List<String> rows = rows("lv_category_folder", 2);
        assertTrue(rows.toString(), rows.get(0).contains("E-1001") && rows.get(1).contains("E-1002"));
        // Spinner index 1 narrows the list to the one leave request, whose row opens its web page
        // with the home button shown.
        phone.select("sp_approve_cat", 1);
        assertTrue(rows("lv_category_folder", 1).get(0).contains("Leave L-2001"));
        phone.row("lv_category_folder", 0).waitFor(WebDetailActivity.class);
        assertEquals("Leave L-2001", ((TextView) phone.find("titleBar")).getText().toString());
        assertEquals(View.VISIBLE, phone.find("btn_home").getVisibility());
        assertEquals(server.baseUrl() + "page/approval?id=3", page(R.id.webView1));
    }

    @Test
    public void hrDetailsOpenTheirPagesAndTheJobList() {
        login();
        HRDetailActivity hr = phone.tap("btn_hr_detail").waitFor(HRDetailActivity.class);
        // The icons are tapped only once the HR answer has been stored in mResponse.
        until(() -> hr.mResponse != null);
        phone.tap("iv_low_insurance").waitFor(BrowserActivity.class);
        // The topic's space reaches the address encoded as +.
        assertEquals(server.baseUrl() + "page/info?topic=Civilian+insurance", page(R.id.browser_webview));
        phone.tap("btn_action_close").waitFor(HRDetailActivity.class);
        phone.tap("iv_mpf").waitFor(BrowserActivity.class);
        assertEquals(server.baseUrl() + "page/info?topic=MPF", page(R.id.browser_webview));
        phone.tap("btn_action_close").waitFor(HRDetailActivity.class);
        // The insurer's app is not on the phone: its page opens in the phone's browser.
        phone.tap("iv_high_insurance");
        // The last entry of phone.outside holds the intent just sent.
        Intent browser = phone.outside.get(phone.outside.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "page/info?topic=Entry+insurance", browser.getDataString());
        phone.tap("iv_vacancy").waitFor(JobListActivity.class);
        assertEquals(2, ((ViewPager) phone.find("vp_joblist_content")).getAdapter().getCount());
        phone.tap("btn_close").waitFor(HRDetailActivity.class);
    }

    @Test
    public void homelyPageKeepsItsLinksInsideAndLeavesCalls() throws Exception {
        login();
        phone.tap("homelyContainer").waitFor(HomelyDetailsActivity.class);
        // The page opens with the address and the building the landing answer stored.
        assertEquals(server.baseUrl() + "page/homely", SharedPref.getInstance(phone.context).getValue("HomelyUrl", ""));
        assertEquals("B01", SharedPref.getInstance(phone.context).getValue("BuildingCode", ""));
        WebView web = (WebView) phone.find("webView1");
        String home = server.baseUrl() + "page/homely?SSO=staff01&buildingCode=B01";
        // The client claims the Repairs link, yet the web view's last address is that link, so the
        // app loads it into the same view itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(home), "Repairs")));
        assertEquals(link(get(home), "Repairs"), page(R.id.webView1));
        // The call link leaves the app as an ACTION_DIAL intent with the tel: address from the
        // page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(home), "Call the building office"));
        phone.settle(300);
        Intent call = phone.outside.get(phone.outside.size() - 1).intent;
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:21234567", call.getDataString());
        // Leaving for home asks for confirmation.
        phone.tap("btn_home").button("Confirm");
        home();
    }

    @Test
    public void examReplaysOnAWrongAnswerAndGoesBackWhenPassed() throws Exception {
        login();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter");
        phone.row("lv_main_folder", rowOf("lv_main_folder", "Safety exam")).waitFor(ExamPreviewActivity.class);
        // The preview shows the exam pages in a dialog; the test waits until that dialog holds the
        // pager.
        until(() -> phone.dialog() != null && phone.dialog().findViewById(R.id.vp_exam_content) != null);
        ViewPager pages = (ViewPager) phone.find("vp_exam_content");
        assertEquals(2, pages.getAdapter().getCount());
        // The start button's container is hidden while the first of the two pages shows; the test
        // moves to the last page before tapping start.
        assertEquals(View.GONE, phone.find("ll_start_exam").getVisibility());
        pages.setCurrentItem(1);
        phone.tap("btn_start_exam").waitFor(ExamDetailActivity.class);
        String url = page(R.id.webView1);
        assertEquals(server.baseUrl() + "page/quiz?id=302&Username=staff01", url);
        WebView web = (WebView) phone.find("webView1");
        // This wrong answer leads to a page whose Review and try again link the app takes,
        // toasting exam_not_pass and going back to the preview.
        String answer = tapLink(web, link(get(url), "On the roof"));
        assertNull(tapLink(web, link(answer, "Review and try again")));
        assertEquals(phone.context.getString(R.string.exam_not_pass), ShadowToast.getTextOfLatestToast());
        phone.waitFor(ExamPreviewActivity.class);
        pages.setCurrentItem(1);
        phone.tap("btn_start_exam").waitFor(ExamDetailActivity.class);
        url = page(R.id.webView1);
        // One failed attempt so far: following the quiz's links does not count as one.
        assertEquals(server.baseUrl() + "page/quiz?id=302&Username=staff01&currentAttemp=1", url);
        web = (WebView) phone.find("webView1");
        // This answer's Back link is also taken by the app, and the server then counts one
        // training record.
        answer = tapLink(web, link(get(url), "Next to the lift"));
        assertNull(tapLink(web, link(answer, "Back")));
        phone.waitFor(ExamPreviewActivity.class);
        // URL_GET_INBOX_FUNCTION_COUNT is used as a full address, with the query added here.
        String count = get(StringConstant.URL_GET_INBOX_FUNCTION_COUNT + "?username=staff01&password=pass01");
        assertTrue(count, count.contains("\"TrainingRecordCount\":1"));
    }

    @Test
    public void questionnaireAnswerEndsWithThanksAndLeavesTheCount() throws Exception {
        // The count view belongs to the HomeActivity login returned, so it is that screen's count
        // that must drop from 2 to 1 after the survey is answered.
        TextView count = login().findViewById(R.id.tv_questionnaire_count);
        until(() -> count.getText().toString().equals("2"));
        assertEquals("2", count.getText().toString());
        phone.tap("btn_questionnaire").waitFor(CommentActivity.class);
        phone.row("lv_comment", rowOf("lv_comment", "Canteen survey")).waitFor(QuestionnaireActivity.class);
        String url = page(R.id.webView1);
        // currentAttemp=0 on a first visit, where the exam test shows 1 after one failed try.
        assertEquals(server.baseUrl() + "page/quiz?id=501&Username=staff01&currentAttemp=0", url);
        WebView web = (WebView) phone.find("webView1");
        String done = tapLink(web, link(get(url), "Good"));
        // Finish is taken by the app, which shows the thanks message.
        assertNull(tapLink(web, link(done, "Finish")));
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.thx_for_your_comment)));
        phone.button("OK").waitFor(CommentActivity.class);
        phone.back();
        home();
        until(() -> count.getText().toString().equals("1"));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void scannedVideoTakesAComment() throws Exception {
        shadowOf((Application) phone.context).grantPermissions(Manifest.permission.CAMERA);
        login();
        phone.tap("btn_cattrain").waitFor(TrainingActivity.class);
        phone.tap("btn_tut_enter").tap("qrcode").waitFor(QRCodeScanActivity.class);
        phone.showQrCode("201").waitFor(VideoDetailsActivity.class);
        assertEquals(View.VISIBLE, phone.find("ll_opinion_container").getVisibility());
        phone.type("et_contact", "21234567").type("et_opinion", "Clear and short.").tap("btn_form_submit");
        // Submitting without a name is refused with please_enter_name, and nothing is stored for
        // that try.
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.please_enter_name)));
        phone.button("OK").type("et_name", "Alex").tap("btn_form_submit");
        until(() -> phone.dialog() != null);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.thx_for_your_comment)));
        phone.button("OK");
        home();
        // Exactly one comment, with the name, phone and text typed above.
        assertEquals("[{\"user\":\"staff01\",\"video_id\":201,\"display_name\":\"Alex\",\"phone\":\"21234567\",\"content\":\"Clear and short.\"}]", comments());
    }

    @Test
    public void logoutForgetsTheLoginAndTheDevice() throws Exception {
        login();
        String device = SharedPref.getInstance(phone.context).getValue("DeviceId", "");
        // login leaves a device id in SharedPref, checked here so the logout address below is
        // built from a non-empty id.
        assertFalse(device.isEmpty());
        phone.tap("imagebtnLogout").button("OK").waitFor(LoginActivity.class);
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
        assertEquals("", ((EditText) phone.find("editTextLoginID")).getText().toString());
        // The server no longer knows the device.
        String again = get(String.format(StringConstant.URL_LOGOUT_VCOM, device));
        assertTrue(again, again.contains("\"status\":3"));
    }

    @Test
    public void passwordPagesOpenInTheBrowser() {
        phone.launch().waitFor(LoginActivity.class);
        phone.tap("btn_question").waitFor(BrowserActivity.class);
        assertEquals(server.baseUrl() + "page/resetPw", page(R.id.browser_webview));
        phone.tap("btn_action_close").waitFor(LoginActivity.class);
        // A user who must change the password gets the reset page instead of the home screen.
        phone.type("editTextLoginID", "staff02").type("editTextLoginPassword", "pass02").tap("imageBtnSubmit");
        phone.waitFor(BrowserActivity.class);
        // staff02 must change its password, so the reset page opens with its user and no username
        // is stored.
        assertEquals(server.baseUrl() + "page/resetPw?user=staff02", page(R.id.browser_webview));
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
    }
}
