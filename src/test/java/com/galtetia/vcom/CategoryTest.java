/*
 * Drives the home menu's category screens through the test phone, against the backend replacement
 * and its seed data. For each category, CATEGORIES holds the home button, the screen class, the
 * list view id, the title string and three seeded names. The tests open a screen, read its rows by
 * name, tap rows and check the screen, title or message that follows. The helpers open, item, row,
 * rows, backTo and title wrap the phone's waits and settles, so each check sees a list only after
 * its answer has arrived. Each test starts from login() in the base class, against a fresh server.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravalin.widget.TouchImageView;
import com.galtetia.vcom.activity.CommentActivity;
import com.galtetia.vcom.activity.FullScreenAdActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.IntellectualActivity;
import com.galtetia.vcom.activity.ManagerActivity;
import com.galtetia.vcom.activity.NewsInstantActivity;
import com.galtetia.vcom.activity.NoticeDetailsActivity;
import com.galtetia.vcom.activity.QuestionnaireActivity;
import com.galtetia.vcom.activity.TrainingActivity;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.activity.album.AlbumActivity;
import com.galtetia.vcom.activity.exam.ExamPreviewActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.activity.sharing.SharingActivity;
import com.galtetia.vcom.model.CombineObj;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The category screens of the home menu: folders, back, the screen of each content type, and their errors. */
public class CategoryTest extends AppTest {

    /** Home button, screen, list, root title, then from the seed: the sub-folder, a root item, a sub-folder item. */
    private static final Object[][] CATEGORIES = {
            {"btn_news", NewsInstantActivity.class, "lv_vn_content", R.string.category_news, "Company notices", "Office move notice", "Holiday arrangement"},
            {"btn_catmanager", ManagerActivity.class, "lv_category_folder", R.string.category_managers, "Team leading", "Manager podcast 1", "Roster guideline"},
            {"btn_cattrain", TrainingActivity.class, "lv_main_folder", R.string.category_training, "Safety course", "Safety exam", "First aid learning"},
            {"btn_staffsharing", SharingActivity.class, "lv_category_folder", R.string.category_resource_sharing, "Staff videos", "Our team at work", "Cleaning tips"},
            {"btn_questionnaire", CommentActivity.class, "lv_comment", R.string.category_questionnaire, "Staff surveys", "Canteen survey", "Uniform survey"},
            {"btn_album", AlbumActivity.class, "lv_main_folder", R.string.category_album, "Annual dinner", "Team photo", "Dinner stage"},
            {"btn_intellectual", IntellectualActivity.class, "lv_category_folder", R.string.category_intellectual, "Book club", "Idea of the month", "Book review: habits"},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void everyCategoryListsItsRootOpensASubFolderAndGoesBack() {
        login();
        for (Object[] c : CATEGORIES) {
            // Columns: c[0] is the button, c[1] the screen, c[2] the list id, c[3] the root title,
            // c[4] the sub-folder (which must be the first root row), c[5] an item found only at
            // the root and c[6] an item found only inside the sub-folder.
            String list = (String) c[2], folder = (String) c[4];
            open((String) c[0], (Class<? extends Activity>) c[1]);
            List<String> root = rows(list);
            // The sub-folder must be the root's first row because the next step opens row 0.
            assertTrue(c[1] + " " + root, root.get(0).equals(folder) && root.contains(c[5]));

            phone.row(list, 0);
            // Opening a folder puts the folder's name in the title bar.
            assertEquals(folder, title());
            List<String> sub = rows(list);
            // The root item must be absent from the folder's rows, which shows that the list was
            // replaced rather than added to.
            assertTrue(c[1] + " " + sub, sub.contains(c[6]) && !sub.contains(c[5]));

            // Back from the folder: the root again, with no rows left over from the folder or piled up.
            phone.tap("btn_back");
            assertEquals(phone.context.getString((Integer) c[3]), title());
            assertEquals(root, rows(list));
            // A recycled row shows its own item: News' image row, not the folder's video before it.
            assertTrue(phone.describe(), c[1] != NewsInstantActivity.class
                    || phone.describe().contains("New lobby photo") && !phone.describe().contains("Message from the director"));
            // Leaves the category screen; home() then waits for the home screen before the next
            // category starts.
            phone.back();
            home();
        }
    }

    @Test
    public void eachContentTypeOpensItsScreen() {
        login();
        open("btn_news", NewsInstantActivity.class);
        // 1 notice: its images (text page + 2 image pages) and its links come through the stored list.
        NoticeDetailsActivity notice = item("lv_vn_content", "Office move notice", NoticeDetailsActivity.class);
        // Three bullet views: the text page and the two image pages of the seeded notice.
        assertEquals(3, ((ViewGroup) notice.findViewById(R.id.ll_notice_detail_bullet)).getChildCount());
        assertTrue(phone.describe(), phone.describe().contains("Floor plan"));
        backTo(NewsInstantActivity.class);
        // 5 image: shown full size in a dialog.
        phone.row("lv_vn_content", row("lv_vn_content", "New lobby photo"));
        View image = phone.settle(500).find("tiv_content_image");
        assertTrue(image instanceof TouchImageView && image.isShown());
        assertNotNull("the full-size picture arrived", ((ImageView) image).getDrawable());
        phone.tap("btn_close");
        // 2 video, in the sub-folder; back on the list, the database the video screen closed is opened again.
        phone.row("lv_vn_content", 0);
        List<String> sub = rows("lv_vn_content");
        item("lv_vn_content", "Message from the director", VideoDetailsActivity.class);
        backTo(NewsInstantActivity.class);
        // The folder's rows must be the same after coming back from the video screen.
        assertEquals(sub, rows("lv_vn_content"));
        // btn_back leaves the folder, and back then leaves the News screen.
        phone.tap("btn_back").back();
        home();

        open("btn_catmanager", ManagerActivity.class);
        item("lv_category_folder", "Manager podcast 1", VideoDetailsActivity.class);   // 3 audio
        backTo(ManagerActivity.class);
        phone.back();
        home();

        open("btn_cattrain", TrainingActivity.class);
        item("lv_main_folder", "Safety exam", ExamPreviewActivity.class);               // 4 exam
        backTo(TrainingActivity.class);
        item("lv_main_folder", "Customer service talk", VideoDetailsActivity.class);    // 8 audio/video
        backTo(TrainingActivity.class);
        phone.back();
        home();

        open("btn_questionnaire", CommentActivity.class);
        QuestionnaireActivity q = item("lv_comment", "Canteen survey", QuestionnaireActivity.class);   // 6
        String url = shadowOf((WebView) q.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The quiz page comes from the server with the item's id and the logged-in user;
        // startsWith lets further query parameters follow.
        assertTrue(url, url.startsWith(server.baseUrl() + "page/quiz?id=501&Username=staff01"));
    }

    @Test
    public void passcodeGuardsAnExam() {
        login();
        open("btn_cattrain", TrainingActivity.class);
        // Row 0 opens the training sub-folder, where the exam guarded by a passcode is listed.
        phone.row("lv_main_folder", 0);
        int exam = row("lv_main_folder", "First aid learning");
        // A wrong passcode shows a toast, keeps the list on view and closes the passcode dialog,
        // so the row must be tapped again.
        phone.row("lv_main_folder", exam).type("et_pw", "1111").tap("btn_pw_confirm");
        assertEquals(phone.context.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof TrainingActivity);
        assertNull(phone.dialog());

        // The seeded passcode opens the exam preview, titled with the item's name.
        phone.row("lv_main_folder", exam).type("et_pw", "2468").tap("btn_pw_confirm");
        assertEquals("First aid learning", ((TextView) phone.waitFor(ExamPreviewActivity.class).findViewById(R.id.titleBar)).getText().toString());
    }

    @Test
    public void wrongStoredPasswordEndsAtTheLoginScreen() {
        login();
        // Changing only the stored password makes the server refuse the login sent with the next
        // list request.
        SharedPref.getInstance(phone.context).setValue("password", "changed-elsewhere");
        open("btn_news", NewsInstantActivity.class);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.login_data_fail_tryagain)));
        // Confirming the message leads to the login screen, with the stored username cleared and
        // only that screen left on the stack.
        phone.button("ok").waitFor(LoginActivity.class);
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void homeButtonLeavesAFolderForTheHomeScreen() {
        login();
        open("btn_staffsharing", SharingActivity.class);
        // Home from inside a folder must return to the home screen and remove the category screen,
        // leaving a single activity.
        phone.row("lv_category_folder", 0).tap("btn_home");
        home();
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void listWithoutTheServerShowsAConnectionError() {
        login();
        // The server is stopped after login, so the failure comes from the album list request
        // itself.
        server.stop();
        open("btn_album", AlbumActivity.class);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.conn_fail_tryagain)));
        // No rows appear when the list request fails.
        assertEquals(0, ((AdapterView<?>) phone.find("lv_main_folder")).getCount());
    }

    /** Taps a home button and waits for the category screen and its list. */
    private void open(String button, Class<? extends Activity> screen) {
        phone.tap(button).waitFor(screen);
        phone.settle(500);
        // The training screen needs btn_tut_enter tapped before its list can be used.
        if (screen == TrainingActivity.class) phone.tap("btn_tut_enter");
    }

    /** Taps the row that shows name and waits for the screen it opens, which shows the name too. */
    private <T extends Activity> T item(String list, String name, Class<T> screen) {
        phone.row(list, row(list, name));
        T shown = phone.waitFor(screen);
        phone.settle(300);
        // The opened screen must show the tapped name; the questionnaire screen is exempt from
        // this check.
        assertTrue(phone.describe(), screen == QuestionnaireActivity.class || phone.describe().contains(name));
        return shown;
    }

    /** The row of the item or folder of that name. */
    private int row(String list, String name) {
        int i = rows(list).indexOf(name);
        // Fails with the list's names in the message, so a missing seed item is easy to trace.
        if (i < 0) throw new AssertionError(name + " not in " + rows(list));
        return i;
    }

    /** The folder or item name of each row of a list. */
    private List<String> rows(String list) {
        // A short settle lets pending answers reach the adapter before its rows are read.
        phone.settle(200);
        Adapter adapter = ((AdapterView<?>) phone.find(list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CombineObj o = (CombineObj) adapter.getItem(i);
            // A row holds either an item (vn) or a folder; when vn is set, its name is used.
            rows.add(o.vn != null ? o.vn.name : o.folder.folderName);
        }
        return rows;
    }

    /** Goes back until the given screen is on view. */
    private void backTo(Class<? extends Activity> screen) {
        // Presses back at most three times and stops as soon as the screen is current, then waits
        // for it.
        for (int i = 0; i < 3 && !screen.isInstance(phone.current()); i++) phone.back();
        phone.waitFor(screen);
    }

    private String title() {
        // Settles first, so the title set after a folder change or a back press is in place.
        phone.settle(300);
        return ((TextView) phone.find("titleBar")).getText().toString();
    }

}
