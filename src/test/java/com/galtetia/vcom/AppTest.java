package com.galtetia.vcom;

import com.bravalin.volley.VolleySingleton;
import com.galtetia.vcom.activity.FullScreenAdActivity;
import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.adapter.ApproveAdapter;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.adapter.FolderAdapter;
import com.galtetia.vcom.adapter.NoticeListAdapter;
import com.galtetia.vcom.adapter.QuestionnaireAdapter;
import com.galtetia.vcom.adapter.VideoAlbumAdapter;
import com.galtetia.vcom.db.VComDB;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stub.backend.BackendServer;

/**
 * Base of the job tests: a fresh backend replacement and a fresh phone for each test. The app's
 * singletons keep the first test's context, so they are dropped between tests.
 */
@RunWith(WeComTestRunner.class)
public abstract class AppTest {

    static {
        // A free port of this machine, so that test runs side by side do not meet.
        if (System.getProperty("wecom.server") == null) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                System.setProperty("wecom.server", "http://localhost:" + socket.getLocalPort() + "/");
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected BackendServer server;
    protected Phone phone;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedPref.class, VolleySingleton.class, VComDB.class, CombineObjAdapter.class,
                ApproveAdapter.class, QuestionnaireAdapter.class, VideoAlbumAdapter.class, NoticeListAdapter.class, FolderAdapter.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server = BackendServer.start();
        phone = new Phone(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app and logs in as the seeded staff user, up to the home screen. */
    protected HomeActivity login() {
        phone.launch().waitFor(com.galtetia.vcom.activity.login.LoginActivity.class);
        phone.type("editTextLoginID", "staff01").type("editTextLoginPassword", "pass01").tap("imageBtnSubmit");
        HomeActivity home = phone.waitFor(HomeActivity.class);
        phone.settle(1000);
        return home;
    }

    /** Waits for the home screen, closing the app's own once-a-week banner when it comes. */
    protected HomeActivity home() {
        phone.settle(300);
        for (int i = 0; i < 50 && !(phone.current() instanceof HomeActivity); i++) {
            if (phone.current() instanceof FullScreenAdActivity) phone.tap("btn_close");
            else phone.settle(100);
        }
        return phone.waitFor(HomeActivity.class);
    }
}
