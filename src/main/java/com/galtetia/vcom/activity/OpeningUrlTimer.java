/*
 * Counts down and, when the time runs out, opens the in-app notification web screen with the
 * stored address, then closes the opening screen. Ticks are ignored, so only the delay given to
 * the constructor matters.
 */
package com.galtetia.vcom.activity;

import android.content.Intent;
import android.os.CountDownTimer;

import com.galtetia.vcom.activity.web.NotificationInAppActivity;

class OpeningUrlTimer extends CountDownTimer {
    final String url;
    final OpeningActivity openingActivity;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    OpeningUrlTimer(OpeningActivity openingActivity, long millisInFuture, long countDownInterval, String url) {
        super(millisInFuture, countDownInterval);
        this.openingActivity=openingActivity;
        this.url=url;
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent(openingActivity, NotificationInAppActivity.class);
        intent.putExtra("extra_url", url);
        openingActivity.startActivity(intent);
        openingActivity.finish();
    }
}
