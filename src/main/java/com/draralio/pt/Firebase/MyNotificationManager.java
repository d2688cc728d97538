/*
 * A lazily created singleton holds the application context. displayNotification puts the extras on
 * an Intent, wraps it in an immutable PendingIntent and posts the notification under a fixed id.
 */
package com.draralio.pt.Firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.R;

/**
 * Posts the app's notifications on Constent.CHANNEL_ID. A tap opens MainActivity with the
 * message's type and listing id as extras.
 */
public class MyNotificationManager {
    private static MyNotificationManager mInstance;
    private final Context mCtx;

    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept instead of the caller's, so the process-wide
            // instance does not hold on to an activity.
            mInstance = new MyNotificationManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void displayNotification(String title, String message, String message_types, String listing_id) {
        Intent intent = new Intent(mCtx, MainActivity.class);
        intent.putExtra("message_types", message_types);
        intent.putExtra("listing_id", listing_id);
        // Request code 0 and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent and
        // overwrite its extras, so any shown notification opens with the latest message_types and
        // listing_id.
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, Constent.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 1, each new notification replaces the one still shown instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }
}
