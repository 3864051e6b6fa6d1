package com.galtetia.vcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galtetia.vcom.activity.HomeActivity;
import com.galtetia.vcom.activity.login.LoginActivity;
import com.galtetia.vcom.sharedpref.SharedPref;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void seededUserReachesHomeWithCounts() {
        HomeActivity home = login();
        assertEquals("staff01", ((TextView) home.findViewById(R.id.username)).getText().toString());
        TextView approvals = home.findViewById(R.id.tv_approve_count);
        assertEquals(View.VISIBLE, approvals.getVisibility());
        assertEquals("3", approvals.getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        phone.launch().waitFor(LoginActivity.class);
        phone.type("editTextLoginID", "staff01").type("editTextLoginPassword", "nope").tap("imageBtnSubmit");
        phone.settle(1000);
        assertTrue(phone.describe(), phone.describe().contains(phone.context.getString(R.string.login_data_fail_tryagain)));
        assertEquals("", SharedPref.getInstance(phone.context).getValue("username", ""));
    }
}
