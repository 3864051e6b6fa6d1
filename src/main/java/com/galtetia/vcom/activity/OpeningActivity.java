package com.galtetia.vcom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.login.LoginActivity;

/**
 * Launcher splash. Shown for SPLASH_TIME, then the login screen (which goes on to the home screen
 * when a login is stored). A tapped push notification (FCMService) opens its web page when its id
 * is a web address, else the history list.
 */
public class OpeningActivity extends WeComActivity {

    private static final long SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("extra_notification", false)) {
            String id = extras.getString("extra_id");
            if (id != null && id.toLowerCase().matches("^https?://.*")) {
                new OpeningUrlTimer(this, SPLASH_TIME, SPLASH_TIME, id).start();
            } else {
                new OpeningHistoryTimer(this, SPLASH_TIME, SPLASH_TIME).start();
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(OpeningActivity.this, LoginActivity.class);
                intent.putExtra("isApproval", false);
                intent.putExtra("resetPW", "");
                startActivity(intent);
                finish();
            }, SPLASH_TIME);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_opening;
    }
}
