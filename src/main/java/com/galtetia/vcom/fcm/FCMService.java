/*
 * Turns each incoming Firebase data message into a high-priority notification. Tapping it restarts
 * the app at OpeningActivity, with optional type and id extras. onMessageReceived takes the title
 * and body from the data map, with fallbacks, builds a one-shot immutable PendingIntent, makes
 * sure the channel exists and posts the notification under the static sNotificationId, which
 * cycles through 0 to 9. onNewToken keeps the latest registration token in SharedPref under
 * "FcmToken".
 */
package com.galtetia.vcom.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.OpeningActivity;
import com.galtetia.vcom.constant.StringConstant;
import com.galtetia.vcom.sharedpref.SharedPref;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Calendar;
import java.util.Map;

public class FCMService extends FirebaseMessagingService implements StringConstant {

    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_ID = "id";
    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_MESSAGE = "message";
    public static final String EXTRA_KEY_TIME = "time";

    private NotificationManager mNotificationManager;
    /**
     * Shared by all instances and used as both the notification ID and the PendingIntent request
     * code. Values stay within 0 to 9, so the eleventh notification reuses the first one's ID and
     * replaces it if it is still shown.
     */
    public static int sNotificationId;
    /**
     * Used both by the builder and when creating the channel, so the posted notification always
     * lands on the channel created here.
     */
    public static final String CHANNEL_ID = "WECOM_channel_01";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> map = null;
        String title = "";
        String message = "";
        // No notification is posted when the data payload is null.
        if (remoteMessage.getData() != null) {
            map = remoteMessage.getData();
            if (map.containsKey(EXTRA_KEY_TITLE)) {
                title = map.get(EXTRA_KEY_TITLE);
            } else {
                // Without a "title" key, the app name is used as the title.
                title = getResources().getString(R.string.app_name);
            }

            if (map.containsKey(EXTRA_KEY_MESSAGE)) {
                message = map.get(EXTRA_KEY_MESSAGE);
            } else {

                // Without a "message" key, the body is the map's toString; a map holding only
                // title=Hi gives {title=Hi}.
                message = remoteMessage.getData().toString();
            }
            for (Map.Entry<String, String> e : remoteMessage.getData().entrySet()) {
                Log.d("WECOM LOG", "remoteMessage Key: " + e.getKey() + " Value: " + e.getValue());
            }
            Intent intent = new Intent(this, OpeningActivity.class);
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK drops
            // any existing task so that OpeningActivity starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Routing extras are attached only when "type" is present. "id" is read either way and
            // may be null.
            if (map.containsKey(EXTRA_KEY_TYPE)) {
                String type = map.get(EXTRA_KEY_TYPE);
                String id = map.get(EXTRA_KEY_ID);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_type", type);
                intent.putExtra("extra_notification", true);

            }
            // The request code follows sNotificationId, so pending intents for different slots
            // stay distinct. FLAG_ONE_SHOT lets each one fire a single time.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, sNotificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_48)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setAutoCancel(true);

            //Set the intent that will fire when the user taps the notification
            notificationBuilder.setContentIntent(pendingIntent);


            // Since android Oreo notification channel is needed.
            NotificationChannel channel;
            // Re-creating a channel that already exists does not reset its importance, so this
            // runs on every message and still leaves a single channel.
            CharSequence channelName = getString(R.string.default_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mNotificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(CHANNEL_ID);

            mNotificationManager.notify(sNotificationId /* ID of notification */, notificationBuilder.build());
            // Example: with sNotificationId at 9, the notification is posted as ID 9, the counter
            // becomes 10 and the modulo wraps it to 0.
            sNotificationId++;
            sNotificationId %= 10;
        }
    }

    @Override
    public void onNewToken(String token) {
        // Overwrites the stored token each time a new one is issued.
        SharedPref.getInstance(this).setValue("FcmToken", token);
    }
}
