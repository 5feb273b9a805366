/*
 * Handles incoming Firebase messages by reading title and body from the data payload. It flags new
 * operator information in preferences and broadcasts a NEW_NOTIFICATION event on the default
 * EventBus. When no activity is counted as in the foreground, it also posts a status-bar
 * notification that opens InformationActivity. The in-app event is posted for every titled
 * message, whatever the foreground state.
 */
package com.dorletro.standard.dorletro.passenger.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.activities.InformationActivity;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.message.NotifyMessageType;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class PromotionFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugLog.e("firebase message");

        if (remoteMessage != null) {
            // Only the data map is read; a missing key yields null, so a message without a title
            // key is dropped by showMessage.
            showMessage(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        } else DebugLog.e("remoteMessage null");
    }

    private void showMessage(String title, String content) {
        if (TextUtils.isEmpty(title))
            return;
        DebugLog.e("FirebaseMessage : " + title + " ; content : " + content);
        // Set before the event is posted, so the flag is already true when subscribers receive it.
        TaxiApp.getInstance().getAppPreferences().putBoolean("is_new_info_from_operator", true);
        EventMessage eventMessage = new EventMessage();
        eventMessage.setNotifyType(NotifyMessageType.NEW_NOTIFICATION);
        EventBus.getDefault().post(eventMessage);

        // Only notify in the status bar when no activity is in the foreground
        if (TaxiApp.ACTIVITY_FOREGROUND_NUMBER <= 0) {
            Intent resultIntent = new Intent(this, InformationActivity.class);

            resultIntent.setAction("OPEN_ACTIVITY");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message,
            // replacing its intent data rather than creating a new one each time.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notify)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(resultPendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel to be shown. Creating the channel
            // again with the same id on later messages does not change its importance, so
            // repeating the call on each message keeps the first settings.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(getString(R.string.firebase_channel_id_notification));

                NotificationChannel notificationChannel = new NotificationChannel(
                        getString(R.string.firebase_channel_id_notification), getString(R.string.firebase_channel_name_notification),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Notification id 0 is fixed, so each new message replaces the previous one in the
            // status bar instead of stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
