package com.galtetia.vcom.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;

import com.android.volley.Request;
import com.galtetia.vcom.R;
import com.bravalin.volley.TextRequest;
import com.bravalin.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/*
 * Intent (from VideoDetailsActivity, and from QuestionnaireActivity to watch again):
 * 1) extra_video_id, extra_video_url, extra_history_id, extra_quest_url, extra_cate_id
 * 2) extra_timebar -- the user may seek; else the time bar is locked (PlayerScrubListener)
 * 3) extra_is_completed -- no questionnaire after the play
 * 4) extra_current_attemp -- handed on to the questionnaire
 */
public class PlayerActivity extends WeComActivity implements Player.Listener {

    ExoPlayer exoPlayer;
    long currentTime;
    private Bundle extras;
    private boolean isEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();

        PlayerView playerView = findViewById(R.id.player_view);
        exoPlayer = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(exoPlayer);
        if (!extras.getBoolean("extra_timebar", false)) {
            // Scrubbing seeks back to where it started; skipping buttons are hidden.
            ((TimeBar) playerView.findViewById(R.id.exo_progress)).addListener(new PlayerScrubListener(this));
            playerView.setShowFastForwardButton(false);
            playerView.setShowRewindButton(false);
        }
        exoPlayer.addListener(this);
        exoPlayer.setMediaItem(MediaItem.fromUri(extras.getString("extra_video_url", "")));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * At the end of the play the server is told, then the questionnaire opens when the item has
     * one and is not completed. It answers (result 150) whoever started this player.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState != Player.STATE_ENDED || isEnded) {
            return;
        }
        isEnded = true;
        requestEndVideo();

        String questUrl = extras.getString("extra_quest_url", "");
        if (!questUrl.isEmpty() && !extras.getBoolean("extra_is_completed", false)) {
            int cateId = extras.getInt("extra_cate_id", 0);
            Intent intent = new Intent(this, QuestionnaireActivity.class);
            intent.putExtra("cateType", 1002);
            intent.putExtra("extra_url", questUrl);
            intent.putExtra("extra_title", getCateById(cateId));
            intent.putExtra("extra_cate_id", cateId);
            intent.putExtra("extra_video_id", extras.getString("extra_video_id"));
            intent.putExtra("extra_video_url", extras.getString("extra_video_url"));
            intent.putExtra("extra_history_id", extras.getString("extra_history_id"));
            intent.putExtra("extra_timebar", extras.getBoolean("extra_timebar", false));
            intent.putExtra("extra_current_attemp", extras.getInt("extra_current_attemp", 0));
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }
        finish();
    }

    private void requestEndVideo() {
        TextRequest request = new TextRequest(Request.Method.POST, URL_SET_END_VIDEO, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", loginUsername);
                params.put("password", loginPassword);
                params.put("history_id", extras.getString("extra_history_id", ""));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addQueue(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        exoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        exoPlayer.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_player;
    }
}
