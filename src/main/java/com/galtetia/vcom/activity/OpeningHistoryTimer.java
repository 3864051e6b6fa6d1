/*
 * Counts down and, when the time runs out, opens the history list with the notification flag and
 * category type 10, then closes the opening screen. onTick does nothing, so only the total delay
 * matters.
 */
package com.galtetia.vcom.activity;

import android.content.Intent;
import android.os.CountDownTimer;

import com.galtetia.vcom.activity.history.HistoryListActivity;

class OpeningHistoryTimer extends CountDownTimer {
    final OpeningActivity openingActivity;

    @Override
    public void onTick(long millisUntilFinished) {
    }

    OpeningHistoryTimer(OpeningActivity openingActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.openingActivity=openingActivity;
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent(openingActivity, HistoryListActivity.class);
        intent.putExtra("extra_notification", true);
        // Category 10 is the history category, as in NoticeDetailsActivity's tracker switch.
        intent.putExtra("cateType", 10);
        openingActivity.startActivity(intent);
        // Finishing the opening screen keeps it from staying in the back stack.
        openingActivity.finish();
    }
}
