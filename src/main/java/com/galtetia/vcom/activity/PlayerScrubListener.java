/*
 * Saves the player's position in the activity's shared currentTime when the user starts dragging
 * the time bar. When the drag stops, it seeks back to that saved position instead of the released
 * one.
 */
package com.galtetia.vcom.activity;

import androidx.media3.ui.TimeBar;

class PlayerScrubListener implements TimeBar.OnScrubListener {
    final PlayerActivity playerActivity;

    @Override
    public void onScrubMove(TimeBar timeBar, long position) {
    }

    PlayerScrubListener(PlayerActivity playerActivity) {
        this.playerActivity=playerActivity;
    }

    @Override
    public void onScrubStart(TimeBar timeBar, long position) {
        playerActivity.currentTime=playerActivity.exoPlayer.getCurrentPosition();
    }

    @Override
    public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
        // The seek uses the stored start position; the position argument is ignored.
        playerActivity.exoPlayer.seekTo(playerActivity.currentTime);
    }
}
