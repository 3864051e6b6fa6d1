/*
 * Login tests against the seeded server: staff01 reaches home showing its name and an approval
 * count of 3, a password full of URL-reserved characters still logs in and loads the lists, and a
 * wrong password is refused without remembering the user.
 */
package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.adapter.CombineObjAdapter;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.Test;

import java.net.URL;
import java.net.URLEncoder;

public class LoginTest extends AppTest {

    @Test
    public void seededUserReachesHomeWithCounts() {
        HomeActivity home = login();
        // login() returns the HomeActivity it reached, so its views are read directly.
        assertEquals("staff01", ((TextView) home.findViewById(R.id.username)).getText().toString());
        TextView approvals = home.findViewById(R.id.tv_approve_count);
        assertEquals(View.VISIBLE, approvals.getVisibility());
        assertEquals("3", approvals.getText().toString());
    }

    @Test
    public void passwordWithReservedCharactersLogsInAndLoadsTheLists() throws Exception {
        // &, +, space, = and % each change a query string unless encoded; the reset call encodes
        // with URLEncoder, so login and the later list requests only work if the app encodes the
        // password too.
        String password = "a&b+c d=1%";
        new URL(server.baseUrl() + "page/resetPw?user=staff01&old=pass01&new=" + URLEncoder.encode(password, "UTF-8")).openStream().close();
        phone.launch().waitFor(LoginActivity.class);
        phone.type("editTextLoginID", "staff01").type("editTextLoginPassword", password).tap("imageBtnSubmit");
        HomeActivity home = phone.waitFor(HomeActivity.class);
        phone.settle(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_history_count).getVisibility());
        phone.tap("btn_news").settle(500);
        assertTrue(phone.describe(), CombineObjAdapter.getInstance(phone.context).getCount() > 0);
    }

    @Test
    public void wrongPasswordIsRefused() {
        phone.launch().waitFor(LoginActivity.class);
        phone.type("editTextLoginID", "staff01").type("editTextLoginPassword", "nope").tap("imageBtnSubmit");
        phone.settle(1000);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.login_data_fail_tryagain)));
        // The empty default coming back means no username was stored in SharedPref.
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
    }
}
