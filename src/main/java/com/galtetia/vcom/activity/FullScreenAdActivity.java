package com.galtetia.vcom.activity;

import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.galtetia.vcom.R;
import com.galtetia.vcom.sharedpref.SharedPref;
import com.bravalin.volley.VolleySingleton;

/**
 * Full screen advert: the banner image stored by HomeActivity ("BannerImg") with a close button.
 * HomeActivity skips its own tracker event while this page shows, so this page sends one.
 */
public class FullScreenAdActivity extends WeComActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bannerImg = SharedPref.getInstance(this).getValue("BannerImg", "");
        ((NetworkImageView) findViewById(R.id.iv_banner))
                .setImageUrl(bannerImg, VolleySingleton.getInstance(this).getImageLoader());
        findViewById(R.id.btn_close).setOnClickListener(this);

        sendTrackerEvent(getString(R.string.appcenter_screen_banner), getString(R.string.appcenter_screen_banner), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_full_screen_ad;
    }
}
